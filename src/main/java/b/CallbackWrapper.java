/*
 * Opens the store page of the package chosen by the clicked view's tag.
 */
package b;

import android.view.View;

import g3.AppListAdapter;

import promo.LetterIndex;

import util.AppUtils;

/** Click on an entry of the other-games list (kind 6): opens that game's store page. */
public final class CallbackWrapper implements View.OnClickListener {
    public final int kind;
    public final AppListAdapter adapter;

    public CallbackWrapper(int kind, AppListAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer index into appPackages; anything else makes the cast or the
        // array lookup throw.
        AppUtils.openMarket(adapter.activity, LetterIndex.appPackages[(Integer) view.getTag()]);
    }
}
