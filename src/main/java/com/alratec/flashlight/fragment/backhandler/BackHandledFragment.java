package com.alratec.flashlight.fragment.backhandler;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

public abstract class BackHandledFragment extends Fragment implements BackHandler{

    /**
     * Final so subclasses customise through handleBackPressed instead. The fragment's own handling
     * runs first. Only if it declines does the press go to the pager's current page or to child
     * fragments.
     */
    @Override
    public final boolean onBackPressed() {
        if (handleBackPressed()) {
            return true;
        }
        return getViewPager() == null ? BackHandleHelper.handleBackInFragment(this)
                : BackHandleHelper.handleBackInPager(getViewPager());
    }

    /**
     * Specific fragment should override this for their special behaviour
     * @return true if event is consumed, false otherwise
     */
    public boolean handleBackPressed(){
        return false;
    }

    /**
     * Override this to control which viewPager's item take back event first
     * For example, a fragment contains two viewPager, viewPager1 and viewPager2,
     * usually viewPager2 lies in viewPager1 as a sub item. if we want viewPager2
     * to receive the back event, we should return viewPager2 otherwise return viewPager1
     */
    @Deprecated
    public ViewPager getViewPager(){
        return null;
    }
}
