/*
 * Routes a back press down a fragment tree. A manager's fragments are offered the event newest
 * first through canHandleBack, and BackHandledFragment.onBackPressed calls back into
 * handleBackInFragment or handleBackInPager, so the search recurses into child managers until one
 * consumes it. If none does, the manager's own back stack is popped.
 */
package com.alratec.flashlight.fragment.backhandler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public class BackHandleHelper {
    public static boolean handleBackInFragment(Fragment fragment) {
        return handleBackInManager(fragment.getChildFragmentManager());
    }

    public static boolean handleBackInActivity(FragmentActivity activity) {
        return handleBackInManager(activity.getSupportFragmentManager());
    }

    public static boolean handleBackInManager(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            // Walks from the end of the list so the most recently added fragment gets the first
            // chance to consume the event.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment child = fragments.get(i);
                if (canHandleBack(child)) {
                    return true;
                }
            }
            // Reached only when no child consumed the event; a non-empty back stack is popped and
            // that counts as handled.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
        }
        return false;
    }

    public static boolean handleBackInPager(ViewPager viewPager) {
        if (viewPager == null) return false;
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) return false;
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = null;
        // Any other PagerAdapter kind leaves fragment null, which makes the result false.
        if (pagerAdapter instanceof FragmentPagerAdapter) {
            fragment = ((FragmentPagerAdapter) pagerAdapter).getItem(currentItem);
        } else if (pagerAdapter instanceof FragmentStatePagerAdapter) {
            fragment = ((FragmentStatePagerAdapter) pagerAdapter).getItem(currentItem);
        }
        return canHandleBack(fragment);
    }

    public static boolean canHandleBack(Fragment fragment) {
        // The order of these checks means onBackPressed runs only on a fragment that is shown, has
        // a true user-visible hint and implements BackHandler.
        return fragment != null
                && fragment.isVisible()
                && fragment.getUserVisibleHint()
                && fragment instanceof BackHandler
                && ((BackHandler) fragment).onBackPressed();
    }

}
