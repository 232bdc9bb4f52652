package app.telbelix.adapters;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import config.AdConfigHolder;

import fragments.StatsFragment;

import levels.LevelListFragment;

/**
 * A two-page pager (list, then stats). Attach and detach operations pile up in one transaction
 * until finishUpdate() commits it. Each page is tagged "android:switcher:<pager id>:<position>"
 * so instantiateItem() can find it again.
 */
public final class MainPagerAdapter extends PagerAdapter {
    public LevelListFragment firstPage;
    public final FragmentManager fragmentManager;
    public FragmentTransaction currentTransaction;
    public Fragment currentPrimary;
    public boolean committing;
    public final AdConfigHolder levelData;
    public final int levelCount;

    public MainPagerAdapter(FragmentManager fm, AdConfigHolder data, int levelCount) {
        currentTransaction = null;
        currentPrimary = null;
        fragmentManager = fm;
        firstPage = null;
        levelData = data;
        this.levelCount = levelCount;
    }

    /**
     * Detaching keeps the fragment in the manager, so instantiateItem() can re-attach it under the
     * same tag.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Throws for a fragment attached to a different FragmentManager.
        currentTransaction.detach(fragment);

        // Cleared so that the next setPrimaryItem() call does not reset the detached fragment.
        if (fragment.equals(currentPrimary)) currentPrimary = null;
    }

    @Override
    public int getCount() {
        // Always two pages; getPageTitle() and instantiateItem() handle only positions 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Список";

            case 1:
                return "Статистика";
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) currentTransaction = fragmentManager.beginTransaction();

        long itemId = position;
        String name = "android:switcher:" + container.getId() + ":" + itemId;
        Fragment fragment;

        // A fragment found under this tag is re-attached instead of being created again.
        if ((fragment = fragmentManager.findFragmentByTag(name)) != null) {
            currentTransaction.attach(fragment);
        } else {
            switch (position) {
                case 0:
                    // firstPage is updated only when a new list fragment is created here, never on
                    // re-attach.
                    firstPage = new LevelListFragment();
                    // Level data and count are set only on new instances.
                    firstPage.levelData = levelData;
                    firstPage.levelCount = levelCount;
                    fragment = firstPage;
                    break;

                case 1:
                    fragment = new StatsFragment();
                    break;

                default:
                    fragment = null;
                    break;
            }

            currentTransaction.add(container.getId(), fragment,
                    "android:switcher:" + container.getId() + ":" + itemId);
        }
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState() ignores restore.
        return null;
    }

    // commits the pending transaction immediately
    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // The flag blocks re-entry: a nested finishUpdate() during a commit skips committing but
            // still clears the transaction. The finally block resets the flag even if the commit throws.
            if (!committing) {
                try {
                    committing = true;
                    currentTransaction.commitNowAllowingStateLoss();
                } finally {
                    committing = false;
                }
            }
            currentTransaction = null;
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page actually changes: the old primary gets
        // setUserVisibleHint(false) and the new one gets setUserVisibleHint(true).
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Page tags embed the pager id, so without an id they would not be unique to this pager.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException(
                    "ViewPager with adapter " + this + " requires a view id");
        }
    }
}
