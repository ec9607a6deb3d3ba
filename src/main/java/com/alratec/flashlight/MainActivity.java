/*
 * Hosts the flashlight's pages as fragments in one container. Users switch pages from a button
 * grid inside a sliding floating panel, next to a navigation drawer. RootActivity's setContentView
 * runs onInitialize, onPostInitialize and onSetupListeners in that order. So the drawer, the last
 * used page and the buttons exist before the update check runs and before the panel animations are
 * built. Page ties each button id to a fragment class and a title. The last used button id is
 * saved in onPause and read back at the next initialization. The current page's ordinal survives
 * recreation through the saved state bundle.
 */
package com.alratec.flashlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alratec.flashlight.data.CheckData;
import com.alratec.flashlight.data.TorchState;
import com.alratec.flashlight.feedback.CustomActivity;
import com.alratec.flashlight.fragment.FlashFragment;
import com.alratec.flashlight.fragment.LightFragment;
import com.alratec.flashlight.fragment.SOSFragment;
import com.alratec.flashlight.fragment.ScreenFragment;
import com.alratec.flashlight.fragment.TouchLightFragment;
import com.alratec.flashlight.fragment.WarningLightFragment;
import com.alratec.flashlight.fragment.backhandler.BackHandleHelper;
import com.alratec.flashlight.fragment.base.BaseFragment;
import com.alratec.flashlight.http.HttpTask;
import com.alratec.flashlight.http.TaskUtil;
import com.alratec.flashlight.storage.UpdateFiles;
import com.alratec.flashlight.utils.AndroidUtils;
import com.alratec.flashlight.utils.GsonHelper;
import com.alratec.flashlight.view.floatingactionbutton.FloatingActionsPanel;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends RootActivity implements View.OnClickListener {


    private GridLayout buttonGrid;
    private FloatingActionsPanel floatingPanel;

    private ImageView lightButton;
    private ImageView sosButton;
    private ImageView screenButton;
    private ImageView flashButton;
    private ImageView touchButton;
    private ImageView panelButton;
    private ImageView moreButton;
    private ImageView warningButton;
    private TextView feedbackButton;

    private DrawerLayout drawerLayout;
    private ActionBar actionBar;

    /**
     * Page whose fragment is shown; null until the first showPage, which compares against it to
     * skip switching to the page already shown.
     */
    private Page currentPage;

    /**
     * Package-visible because DrawerToggleListener forwards drawer events to it; assigned in
     * setupDrawerToggle before that listener is attached.
     */
    ActionBarDrawerToggle drawerToggle;

    boolean shouldRecreate;

    /**
     * Time in milliseconds of the last back press that nothing else consumed; it starts at 0, so
     * the first such press only shows the exit hint.
     */
    private long lastBackPressTime;

    /**
     * Both sets run for 300 ms but stay empty until setupPanelAnimations adds their animators in
     * onSetupListeners.
     */
    private AnimatorSet slideOutAnimator = new AnimatorSet().setDuration(300L);
    private AnimatorSet slideInAnimator = new AnimatorSet().setDuration(300L);

    /**
     * Set both by showPage and by onAttachFragment whenever a BaseFragment attaches.
     */
    BaseFragment currentFragment;
    /**
     * Replaced by each non-null TorchState delivered through EventBus to onFlashLightOpen.
     */
    TorchState flashLightState = new TorchState();

    /**
     * The positive button calls the given listener, and the negative button gets a
     * DismissDialogListener for this activity. The dialog is only created, so the caller must show
     * it.
     */
    final AlertDialog createDialog(String title, String content,
                                   String cancel,
                                   String ok,
                                   DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(ok, listener)
                .setNegativeButton(cancel, new DismissDialogListener(this))
                .create();
    }

    /**
     * Passes the URL under the "url" extra, the key UpdateActivity reads in its onCreate.
     */
    void downloadApp(String url) {
        Intent it = new Intent(this, UpdateActivity.class);
        it.putExtra("url", url);
        startActivity(it);
    }

    /**
     * @param colorResId
     * @return 解析过的颜色
     */
    private int resolveColor(@ColorRes int colorResId) {
        return getResources().getColor(colorResId);
    }

    /**
     * Static route to the private resolveColor for code that holds only an activity reference.
     */
    static int getMenuColor(MainActivity activity, @ColorRes int colorResId) {
        return activity.resolveColor(colorResId);
    }

    /**
     * @return true while RootActivity's init sequence runs
     */
    public boolean isInitSequenceRunning() {
        return initSequenceRunning;
    }

    /**
     * The tag is the fragment's fully qualified class name, so each Page maps to at most one
     * tagged fragment, which showPage finds again instead of creating another.
     */
    private String getPageTag(Page page) {
        return page.fragmentClass.getName();
    }

    private void setupActionBar() {
        // Only runs when a support action bar exists; every later actionBar use outside onClick
        // checks for null.
        if (getSupportActionBar() != null) {
            actionBar = getSupportActionBar();
            actionBar.setElevation(0);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.PrimaryColor));
            actionBar.setBackgroundDrawable(colorDrawable);
        }
    }

    private void setupDrawerToggle() {
        // Built from the drawer layout and the open and close strings; it is not added as a drawer
        // listener itself, since DrawerToggleListener relays events to it.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.nav_open,
                R.string.nav_close
        );

        drawerLayout.addDrawerListener(new DrawerToggleListener(this));
    }

    private void setupButtons() {
        // The buttons live in a grid inflated into the floating panel, so floatingPanel must be
        // assigned first, as onInitialize does just before calling this.
        buttonGrid = (GridLayout) floatingPanel.inflateContent(R.layout.view_panel_button_grid);
        flashButton = (ImageView) buttonGrid.findViewById(R.id.fab_flash);
        flashButton.setOnClickListener(this);
        lightButton = (ImageView) buttonGrid.findViewById(R.id.fab_light);
        lightButton.setOnClickListener(this);

        screenButton = (ImageView) buttonGrid.findViewById(R.id.fab_screen);
        screenButton.setOnClickListener(this);

        touchButton = (ImageView) buttonGrid.findViewById(R.id.fab_touch);
        touchButton.setOnClickListener(this);

        sosButton = (ImageView) buttonGrid.findViewById(R.id.fab_sos);
        sosButton.setOnClickListener(this);

        warningButton = (ImageView) buttonGrid.findViewById(R.id.fab_warning);
        warningButton.setOnClickListener(this);

        moreButton = (ImageView) buttonGrid.findViewById(R.id.fab_more);
        moreButton.setOnClickListener(this);


        // fab_more, fab_panel and fab_extra have no Page entry, so their clicks reach onClick and
        // fall through without effect.
        panelButton = (ImageView) buttonGrid.findViewById(R.id.fab_panel);
        panelButton.setOnClickListener(this);

        buttonGrid.findViewById(R.id.fab_extra).setOnClickListener(this);
    }

    private void setupPanelAnimations() {
        float margin = getResources().getDimension(R.dimen.fabPanelButtonGridBottomMargin);
        float y = getResources().getDimension(R.dimen.fabPanelButtonGridInitTranslationY);

        // The slid-out offset is the grid's initial translation plus its bottom margin, both in
        // pixels from getDimension; for example 200 + 16 gives 216.
        float translationPanel = y + margin;

        // The start value is the panel's translationY when the animation is built, not when it
        // starts; slide-in always runs from the offset back to 0.
        ObjectAnimator slideOut = ObjectAnimator
                .ofFloat(floatingPanel,
                        "translationY",
                        new float[]{floatingPanel.getTranslationY(), translationPanel});


        ObjectAnimator slideIn = ObjectAnimator
                .ofFloat(floatingPanel,
                        "translationY",
                        new float[]{translationPanel, 0f});

        slideInAnimator.play(slideIn);

        slideOutAnimator.play(slideOut);
    }

    private void checkUpdate() {
        long nowTime = System.currentTimeMillis();
        // Elapsed seconds since the stored last check time, from whole milliseconds divided by
        // 1000.
        int elapsedSeconds = (int) ((nowTime - FlashLightApplication.preferences.getLastVersionCheckTime()) / 1000);

        // The limit is 86400 seconds. A check 25 hours ago gives 90000 and sends a request, while
        // one 23 hours ago gives 82800 and sends nothing.
        if (elapsedSeconds > (24 * 3600)) {
            HashMap<String, String> params = new HashMap<>();
            // The request carries the CheckData built from preferences, serialized with Gson, as
            // the single "json" parameter.
            params.put("json", GsonHelper.toJson(
                    FlashLightApplication.preferences.buildCheckData(FlashLightApplication.getInstance()),
                    CheckData.class));
            String url = UpdateFiles.getCheckUrl();
            // The callback receives nowTime, the same timestamp the elapsed time was measured
            // from.
            HttpTask task = new HttpTask().setListener(new UpdateCheckCallback(this, nowTime));
            TaskUtil.executeTask(null, null, TaskUtil.Type.background, task, url, params);
        }
    }

    @Override
    protected void onPreInitialize() {
        super.onPreInitialize();
    }

    public void setActionBarColor(@ColorRes int resId) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(resolveColor(resId)));
        }
    }

    public void setActionBarDrawable(Drawable drawable) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }


    /**
     * Switches the content container to the given page in one transaction: hide the outgoing
     * fragment, then show the page's existing fragment or add a new one. Null and the already
     * current page are ignored.
     */
    public void showPage(Page page) {
        if (page == null)
            return;

        if (currentPage == page)
            return;

        final String tag = getPageTag(page);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null)
            ft.hide(currentFragment);

        // Reusing a fragment found by tag keeps the state of a page shown before; only a page
        // never shown gets a new instance, added to R.id.content_flash under its tag.
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(tag);
        if (fragment != null) {
            ft.show(fragment);
        } else {
            fragment = (BaseFragment) Fragment.instantiate(this, page.fragmentClass.getName());
            ft.add(R.id.content_flash, fragment, tag);
        }

        // commitAllowingStateLoss lets a switch go through even after state is saved.
        // executePendingTransactions applies it at once, so the fragment is attached before
        // currentPage and currentFragment are updated.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();

        currentPage = page;
        currentFragment = fragment;
    }

    /**
     * true slides the panel in to translation 0; false slides it out to the offset computed in
     * setupPanelAnimations.
     */
    public void animatePanel(boolean open) {
        if (open)
            slideInAnimator.start();
        else
            slideOutAnimator.start();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // Must be found before setupDrawerToggle, which passes it to the toggle and adds the
        // listener to it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupActionBar();
        setupDrawerToggle();
        //读取保存的最后使用页面
        int functionName = FlashLightApplication.preferences.getLastUseFunction();

        Log.e("functionName==", String.valueOf(functionName));
        if (functionName == 0)
            functionName = R.id.fab_light;
        // A stored id missing from the map, such as one from an older version, opens the light page.
        Page page = Page.PAGE_BY_BUTTON_ID.get(functionName, Page.LIGHT);
        // The first page is shown before floatingPanel and the buttons are set up; showPage
        // touches neither.
        showPage(page);

        floatingPanel = (FloatingActionsPanel) findViewById(R.id.fab_panel_fragment);
        setupButtons();

        feedbackButton = (TextView) findViewById(R.id.fab_feedback);
        feedbackButton.setOnClickListener(this);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    protected void onSetupListeners() {
        super.onSetupListeners();
        // Runs after onInitialize has found floatingPanel, and after onPostInitialize has run the
        // update check.
        floatingPanel.setOnPanelStateChangeListener(new MenuToggleListener(this));
        setupPanelAnimations();
    }

    @Override
    protected void onPostInitialize() {
        super.onPostInitialize();
        // Runs during the init sequence inside setContentView, so the update check starts on every
        // creation of the activity, including recreation.
        checkUpdate();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This callback also covers fragments the framework re-attaches, so currentFragment
        // follows the last BaseFragment attached.
        if (fragment instanceof BaseFragment)
            currentFragment = (BaseFragment) fragment;
    }

    @Override
    public void onBackPressed() {
        // A back press first goes to the fragments through BackHandleHelper, then collapses an
        // expanded panel; only when neither consumes it does the exit logic below run.
        if (!BackHandleHelper.handleBackInActivity(this) && !floatingPanel.collapseIfExpanded()) {
            // Two presses less than 1000 ms apart exit. For presses at 0 ms and 800 ms the second
            // exits, while at 1200 ms it only shows the hint again and resets the timestamp.
            if (System.currentTimeMillis() - lastBackPressTime < 1000L) {
                super.onBackPressed();
                return;
            }
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The feedback id opens CustomActivity. Every other id is looked up as a Page, and an id
        // without a Page does nothing.
        switch (v.getId()) {
            case R.id.fab_feedback:

                startActivity(new Intent()
                        .setClass(this, CustomActivity.class));
                break;
            default:
                // Every view id other than feedback is looked up as a page; an id without a page
                // does nothing.
                Page page = Page.PAGE_BY_BUTTON_ID.get(v.getId());
                if (page == null)
                    break;
                // loadData is called on the outgoing fragment, and only when the page actually
                // changes.
                if (page != currentPage) {
                    currentFragment.loadData();
                }
                showPage(page);
                // After the switch the panel collapses and the action bar shows the page's title.
                floatingPanel.collapse();
                actionBar.setTitle(page.title);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView runs the whole init sequence here, so the status bar color and the
        // EventBus registration come after the pages and buttons are set up.
        setContentView(R.layout.activity_main);
        AndroidUtils.setStatusBarColor(this, resolveColor(R.color.PrimaryColor));
        // Paired with the unregister in onDestroy; without it onFlashLightOpen receives no
        // TorchState.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread; a null state keeps the previous one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashLightOpen(TorchState state) {
        if (state != null) {
            flashLightState = state;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // isDrawerVisible is true even for a partly open drawer, so the home button closes
                // a half-open drawer rather than opening it.
                if (drawerLayout.isDrawerVisible(GravityCompat.START))
                    drawerLayout.closeDrawer(GravityCompat.START);
                else
                    drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentPage != null) {
            Log.e("mCurrentPage.buttonId= ", String.valueOf(currentPage.buttonId));
            // The saved button id is what onInitialize reads back at the next start to reopen this
            // page.
            FlashLightApplication.preferences.setLastUseFunction(currentPage.buttonId);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Aligns the drawer indicator with the drawer's actual state once the activity is resumed.
        drawerToggle.syncState();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved value is an index into Page.values(), so the enum's constant order must
            // stay the same between save and restore.
            final Page page = Page.values()[savedInstanceState.getInt("SAVE_CURRENT_PAGE")];
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            // Hides the tagged fragment of every other page, so only the saved page is left
            // visible.
            for (Page item : Page.values()) {
                if (item == page)
                    continue;
                Fragment fragment = fm.findFragmentByTag(getPageTag(item));
                if (fragment != null)
                    ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
            // If the saved page is already current, showPage returns early and the hiding above is
            // the only effect.
            showPage(page);
        } else {
            showPage(Page.LIGHT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written as the enum ordinal that onRestoreInstanceState reads back.
        outState.putInt("SAVE_CURRENT_PAGE", currentPage.ordinal());
    }

    /**
     * Each constant ties a panel button id to the fragment class shown for it and the action bar
     * title set when it is chosen.
     */
    public static enum Page {
        FLASH(
                R.id.fab_flash,
                FlashFragment.class,
                "闪光灯"
        ),

        SCREEN(
                R.id.fab_screen,
                ScreenFragment.class,
                "屏幕光"
        ),

        SOS(
                R.id.fab_sos,
                SOSFragment.class,
                "求救灯"
        ),
        LIGHT(
                R.id.fab_light,
                LightFragment.class,
                "手电筒"
        ),
        WARNING(
                R.id.fab_warning,
                WarningLightFragment.class,
                "警灯"
        ),
        TOUCH(
                R.id.fab_touch,
                TouchLightFragment.class,
                "触摸灯"
        );


        public final int buttonId;
        public final Class<? extends Fragment> fragmentClass;
        public String title;

        Page(int buttonId, Class<? extends Fragment> fragmentClass, String title) {
            this.buttonId = buttonId;
            this.fragmentClass = fragmentClass;
            this.title = title;
        }

        @Override
        public String toString() {
            // Reports the fragment's simple class name instead of the constant's name.
            return fragmentClass.getSimpleName();
        }

        /**
         * Filled once in the static block. onInitialize looks up a stored id with LIGHT as its
         * fallback, while onClick gets null for ids without a page.
         */
        public static final SparseArray<Page> PAGE_BY_BUTTON_ID = new SparseArray<>();
        static {
            for (Page page : Page.values()) {
                PAGE_BY_BUTTON_ID.put(page.buttonId, page);
            }
        }
    }
}
