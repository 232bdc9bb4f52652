/*
 * One listener class serves every button. Each view gets its own instance with a fixed kind, and
 * onClick forwards the click, with the clicked view, to the matching StartPage handler.
 */
package menus;

import android.content.Intent;
import android.view.View;

import com.solmevel.telbelix.StartPage;
import com.solmevel.telbelix.about_settings.AboutPageV2;

/**
 * The start screen's header and drawer buttons. kind picks the entry: 0 opens the drawer, 1 the
 * autorotate dialog, 2 the about and privacy page, 3 rate, 4 contact us, 5 share, 6 other games,
 * 7 dark theme, 8 clear progress, 9 send progress, 10 about the game.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final StartPage page;
    public final int kind;

    public MenuClickListener(StartPage page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // A kind outside 0 to 10 matches no case, so the click is ignored.
        switch (kind) {
            case 0: page.OpenDrawer(view); break;
            case 1: page.OnOpenAutorotateDialog(view); break;
            // Unlike the other entries, entry 2 starts the about page itself instead of calling a
            // page handler, so the clicked view is not passed on.
            case 2: page.startActivity(new Intent(page, AboutPageV2.class)); break;
            case 3: page.OnRateMe(view); break;
            case 4: page.OnContactUs(view); break;
            case 5: page.OnShareApp(view); break;
            case 6: page.OnOpenOtherApps(view); break;
            case 7: page.OnToggleDarkTheme(view); break;
            case 8: page.OnClearProgress(view); break;
            case 9: page.OnSendProgress(view); break;
            case 10: page.OnOpenAboutGame(view); break;
        }
    }
}
