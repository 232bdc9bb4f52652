// Stand-in for the form launcher of the publisher's in-house consent module (see s2.AdState): it
// shows a plain panel over the page saying the consent settings can't be had; back or a tap closes it.
package t4;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import d3.AdResult;

public final class DialogLauncher {
    static View shown;

    public static void show(Context context, OnBackPressedCallback back, ConstraintLayout parent, int mode,
                            AdResult result) {
        dismiss();
        TextView form = new TextView(context);
        form.setText("Настройки рекламного контента сейчас недоступны. Персонализированную рекламу можно отключить переключателем на предыдущем экране.");
        form.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        form.setBackgroundColor(background.data);
        form.setOnClickListener(view -> back.handleOnBackPressed());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.topToTop = params.bottomToBottom = params.startToStart = params.endToEnd =
                ConstraintLayout.LayoutParams.PARENT_ID;
        parent.addView(form, params);
        shown = form;
        back.setEnabled(true);
    }

    public static void dismiss() {
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
            shown = null;
        }
    }
}
