package app.ads;

import android.content.Context;

import com.solmevel.telbelix.AlvoliaPage;

/**
 * Единый интерфейс рекламных провайдеров.
 * AdScheduler работает только с этим интерфейсом.
 */
public interface AdSlotProvider {

    /** Обновляет счётчик раунда у провайдера */
    void setSequence(int sequence);

    /** Пытается показать рекламу. true = показано. */
    boolean tryShow(AlvoliaPage page, int sequence);

    /** Запрашивает загрузку рекламы */
    void load(Context context, AdUnitConfig config, int sequence);

    /** Проверяет, стало ли объявление устаревшим */
    boolean isStale(long now);

    /** Проверяет, нужна ли переподгрузка под новый экран */
    boolean shouldReload(int sequence, int configId);
}
