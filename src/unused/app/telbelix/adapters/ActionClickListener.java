/*
 * Handles one view click, with the behaviour fixed by type when the listener is built. Type 1
 * takes an h.f_2 holder and sends messages from its fields. Type 2 calls b() on a k.a_2. Every
 * other type, including 0 and negative values, treats target as a Toolbar and collapses its
 * expanded action view.
 */
package app.telbelix.adapters;

import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * The click behaviour is chosen by type, and target is cast to match it. Type 0 needs a
 * StartLevelAdapter, and any type above 2 needs a Toolbar, so every type must be created with its
 * matching target.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ActionClickListener(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 1: {
                // A target of the wrong type is not caught when the listener is built. It fails
                // with ClassCastException on the first click.
                h.f_2 holder = (h.f_2) target;
                Message msg = null;
                if (v == holder.i && holder.k != null)
                    msg = Message.obtain(holder.k);
                else if (v == holder.l && holder.n != null)
                    msg = Message.obtain(holder.n);
                else if (v == holder.o && holder.q != null)
                    msg = Message.obtain(holder.q);
                // A message goes out only if the clicked view matches a view whose handler is set.
                // The message below is sent on every click.
                if (msg != null) msg.sendToTarget();
                holder.E.obtainMessage(1, holder.b)
                        .sendToTarget();
                break;
            }

            case 2:
                ((k.a_2) target).b();
                break;

            default: {
                // When M is null, or its c is null, the click does nothing.
                if (((Toolbar) target).M != null) {
                    l.n_2 expandValue = ((Toolbar) target).M.c;
                    if (expandValue != null) expandValue.collapseActionView();
                }
                break;
            }
        }
    }
}
