/*
 * Three callbacks a loaded page supplies: its layout id, its host activity, and the data delivery.
 */
package loading;

import base.BaseActivity;

/**
 * A page that androidx.emoji2.text.PageLoader loads: its layout is set and onDataLoaded called
 * once the app's data is ready.
 */
public interface DataActivity {
    void onDataLoaded(LoadedData data);

    BaseActivity getHostActivity();

    int getLayoutId();
}
