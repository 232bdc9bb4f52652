/*
 * Dispatches a tap on the about page by the kind fixed at construction. It either forwards back,
 * contacts support, shows one of two request dialogs, or opens the privacy form on the layout.
 */
package h3;

import android.view.View;

import com.solmevel.telbelix.about_settings.AboutPageV2Layout;

import dialogs.DeleteDataDialog;
import dialogs.OtherRequestDialog;

import util.AppUtils;

/**
 * Clicks on the about page by kind: 0 back, 1 contact us, 2 delete data, 3 other request,
 * 4 the ad-content (consent) form.
 */
public final class ClickHandler implements View.OnClickListener {
    public final AboutPageV2Layout layout;
    public final int kind;

    public ClickHandler(AboutPageV2Layout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // The press goes through the dispatcher, so an enabled callback such as
                // BackCallback gets it before the page's default back handling.
                layout.page.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                AppUtils.contactUs(layout.getContext());
                break;
            case 2:
                // The dialog is shown with the page's support fragment manager, so it belongs to
                // the page's activity.
                new DeleteDataDialog().show(layout.page.getSupportFragmentManager(), "AboutDeleteData");
                break;
            case 3:
                new OtherRequestDialog().show(layout.page.getSupportFragmentManager(), "AboutOtherReq");
                break;
            default:
                // Any kind outside 0..3 ends up here.
                layout.showPrivacyForm();
                break;
        }
    }
}
