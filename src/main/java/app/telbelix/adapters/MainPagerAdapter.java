package app.telbelix.adapters;

import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import config.AdConfigHolder;

import fragments.ScanwordListFragment;
import fragments.StatsFragment;

/**
 * A two-page pager (list, then stats). Attach and detach operations pile up in one transaction
 * until b() commits it. Each page is tagged "android:switcher:<pager id>:<position>" so f() can
 * find it again.
 */
public final class MainPagerAdapter extends w1.a_2 {
    public ScanwordListFragment firstPage;
    public final FragmentManager fragmentManager;
    public BackStackRecord currentTransaction;
    public Fragment currentPrimary;
    public boolean committing;
    public final AdConfigHolder levelData;
    public final int levelMode;

    public MainPagerAdapter(FragmentManager fm, AdConfigHolder data, int mode) {
        currentTransaction = null;
        currentPrimary = null;
        fragmentManager = fm;
        firstPage = null;
        levelData = data;
        levelMode = mode;
    }

    /**
     * Detaching keeps the fragment in the manager, so f() can re-attach it under the same tag.
     */
    @Override
    public void a(ViewPager container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = new BackStackRecord(fragmentManager);
        }
        BackStackRecord transaction = currentTransaction;
        // Throws before the detach operation is queued.
        if (fragment.t != null && fragment.t != transaction.p) {
            throw new IllegalStateException(
                    "Cannot detach Fragment attached to a different FragmentManager. Fragment " +
                            fragment.toString() + " is already attached to a FragmentManager.");
        }
        // 6: detach
        transaction.addOp(new FragmentTransaction.Op(6, fragment));

        // Cleared so that the next j() call does not reset the detached fragment.
        if (fragment.equals(currentPrimary)) currentPrimary = null;
    }

    @Override
    public int c() {
        // Always two pages; e() and f() handle only positions 0 and 1.
        return 2;
    }

    @Override
    public CharSequence e(int position) {
        switch (position) {
            case 0:
                return "Список";

            case 1:
                return "Статистика";
        }
        return null;
    }

    @Override
    public Object f(ViewPager container, int position) {
        if (currentTransaction == null) currentTransaction = new BackStackRecord(fragmentManager);

        long itemId = position;
        String name = "android:switcher:" + container.getId() + ":" + itemId;
        Fragment fragment;

        // A fragment found under this tag is re-attached instead of being created again.
        if ((fragment = fragmentManager.B(name)) != null) {
            BackStackRecord tx = currentTransaction;
            // 7: attach
            tx.addOp(new FragmentTransaction.Op(7, fragment));
        } else {
            switch (position) {
                case 0:
                    // firstPage is updated only when a new list fragment is created here, never on
                    // re-attach.
                    firstPage = new ScanwordListFragment();
                    // Level data and mode are set only on new instances.
                    firstPage.levelData = levelData;
                    firstPage.levelMode = levelMode;
                    fragment = firstPage;
                    break;

                case 1:
                    fragment = new StatsFragment();
                    break;

                default:
                    fragment = null;
                    break;
            }

            currentTransaction.e(container.getId(), fragment,
                    "android:switcher:" + container.getId() + ":" + itemId);
        }
        if (fragment != currentPrimary) {
            if (fragment.D) fragment.D = false;
            fragment.H(false);
        }
        return fragment;
    }

    @Override
    public boolean g(View view, Object object) {
        return ((Fragment) object).G == view;
    }

    @Override
    public Parcelable i() {
        // No pager state is saved, and h() ignores restore.
        return null;
    }

    // commits the pending transaction immediately
    @Override
    public void b() {
        if (currentTransaction != null) {
            // The flag blocks re-entry: a nested b() during a commit skips committing but still
            // clears the transaction. The finally block resets the flag even if the commit throws.
            if (!committing) {
                try {
                    committing = true;
                    if (currentTransaction.g) {
                        throw new IllegalStateException("This transaction is already being added to the back stack");
                    }
                    currentTransaction.p.y(currentTransaction, true);
                } finally {
                    committing = false;
                }
            }
            currentTransaction = null;
        }
    }

    @Override
    public void h(Parcelable state) {}

    @Override
    public void j(Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page actually changes: the old primary gets H(false) and the
        // new one gets H(true).
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                if (currentPrimary.D) currentPrimary.D = false;
                currentPrimary.H(false);
            }
            if (!fragment.D) fragment.D = true;
            fragment.H(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public void k(ViewPager container) {
        // Page tags embed the pager id, so without an id they would not be unique to this pager.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException(
                    "ViewPager with adapter " + this + " requires a view id");
        }
    }
}
