/*
 * Holds one load request's slot, its index, the owning AdController and the time it was made. It
 * implements ResultCallback but declares no methods of its own.
 */
package app.ads;

import callback.ResultCallback;
import consent.AdsSettings;
import consent.RoleConfig;
import util.AppUtils;

/**
 * Контекст запроса загрузки рекламы.
 * Сохраняет слот, его индекс и время создания.
 */
public final class TimedLoad implements ResultCallback {

    public final RoleConfig slot;
    public final int index;
    public final AdController owner;
    public final long createdAt;

    public TimedLoad(final RoleConfig slotData, final int index,
            final AdsSettings consent, final AdController owner) {

        this.slot = slotData;
        this.index = index;
        this.owner = owner;
        // createdAt is taken from AppUtils.now once, at construction.
        this.createdAt = AppUtils.now();
    }
}
