/*
 * Base for the app's pages. It inflates getLayoutId, runs onViewInit and then initViews once the
 * view exists, and plays a 400 ms entry animation on getContentView. Visibility callbacks come
 * from two paths: onActivityCreated handles a hint that is already true, while setUserVisibleHint
 * handles later changes once the view is created. The dataLoaded flag keeps onFirstVisible to one
 * call per instance. The action bar and menu helpers cast the host to MainActivity, and the class
 * also tracks a loading dialog and a reused TorchState that it posts on the default EventBus.
 */
package com.alratec.flashlight.fragment.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alratec.flashlight.MainActivity;
import com.alratec.flashlight.R;
import com.alratec.flashlight.data.TorchState;
import com.alratec.flashlight.fragment.backhandler.BackHandledFragment;
import com.alratec.flashlight.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends BackHandledFragment {

	/**
	 * Set in onCreate from getActivity, so it is null before onCreate; resolveColor and
	 * playEntryAnimation depend on it.
	 */
	public Activity activity;

	public boolean screenLightVisible;

	protected final String className = getClass().getSimpleName();

	/**
	 * Bound to the Looper of the thread that constructs the fragment.
	 */
	protected final Handler handler = new Handler();
	// 只做第一次（可见|启动）加载数据的标识
	private boolean viewCreated = false, dataLoaded = false;

	/**
	 * Static, so one value is shared by every BaseFragment instance and the last call to
	 * setMenuVisible wins.
	 */
	private static boolean menuVisible = false;

	/**
	 * Set by showLoadingDialog and cleared by dismissLoadingDialog.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * 设置 Action Bar 背景颜色
	 */
	protected void setActionBarColor(int res) {
		// The cast requires the host activity to be MainActivity.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(res)));
	}

	protected void clearActionBarBackground() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.getSupportActionBar().setBackgroundDrawable(null);

	}

	/**
	 * 为Fragment 增加入场动画
	 */
	protected void playEntryAnimation(Bundle savedInstanceState) {

		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.screenlight_entry_anim);
		// A fixed 400 ms duration replaces whatever duration the animation resource declares.
		animation.setDuration(400L);

		View contentView = getContentView();
		if (contentView != null) {
			// Posting starts the animation on a later pass of the view's UI thread instead of
			// inside onActivityCreated.
			contentView.post(new AnimationStarter(this, contentView, animation));
		}
	}

	/**
	 * View 初始化
	 */
	protected void onViewInit(View view) {
	}

	/**
	 * 设置 Menu 是否可见 默认是不可见的
	 */
	protected void setMenuVisible(boolean isVisible) {
		// The shared flag is updated first; the visibility change then goes to
		// MainActivity.getCurrentFragment, which need not be this fragment.
		menuVisible = isVisible;
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.getCurrentFragment().setMenuVisibility(isVisible);
	}

	/**
	 * @return the menu visibility last set with setMenuVisible
	 */
	public static boolean isMenuShown() {
		return menuVisible;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewCreated = true;
		// Covers a hint that was already true before the view existed, because setUserVisibleHint
		// ignores changes until viewCreated is set.
		if (getUserVisibleHint() && !dataLoaded) {
			dataLoaded = true;
			onFirstVisible();
		}

		// Runs each time onActivityCreated runs, including after the fragment is recreated.
		playEntryAnimation(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		// setHasOptionsMenu(true) makes onCreateOptionsMenu get called, and setMenuVisible(false)
		// then resets the shared flag to hidden.
		setHasOptionsMenu(true);
		setMenuVisible(false);
		// One TorchState per fragment, reused by every postVisibilityEvent call.
		visibilityEvent = new TorchState();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// No menu is inflated while MainActivity reports its init sequence as running, and a menu
		// id of zero or below means there is no menu.
		if (!((MainActivity) getActivity()).isInitSequenceRunning()) {
			int menuId = getMenuId();
			if (menuId > 0) {
				inflater.inflate(menuId, menu);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A page that goes away stops what it runs, as when MainActivity leaves it.
		loadData();
		// Closes any loading dialog still showing so it does not outlive the page.
		dismissLoadingDialog();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When a hidden fragment is shown again, this calls onResume as a plain method; the
		// lifecycle state does not change.
		if (!hidden) {
			onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewInit(view);
		initViews();
	}

	// ============================================== 实现的一下方法
	protected abstract int getLayoutId();

	protected abstract View getContentView();

	protected abstract int getMenuId();

	/**
	 * 数据加载
	 */
	public abstract void loadData();

	// =================================================================================================
	public void onFirstVisible() {
	}

	public void onVisible() {
	}

	public void onInvisible() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Changes before onActivityCreated are ignored. In a ViewPager, the first swipe to this
		// page gives onFirstVisible then onVisible, a later swipe back gives only onVisible, and
		// leaving the page gives onInvisible.
		if (viewCreated) {
			if (isVisibleToUser) {
				if (!dataLoaded) {
					dataLoaded = true;
					onFirstVisible();
				}
				onVisible();
			} else {
				onInvisible();
			}
		}
	}

	/**
	 * 保存宿主 Activity 的引用
	 */
	protected void initActivity() {
		activity = getActivity();
	}

	protected void initViews() {
		
	}

	protected void showLoadingDialog() {
		Activity ctx = this.getActivity();
		LoadingDialog dlg = new LoadingDialog(ctx);
		// The dialog cannot be dismissed with back and stays up until dismissLoadingDialog.
		dlg.setCancelable(false);
		dlg.show();
		loadingDialog = dlg;
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public int resolveColor(@ColorRes int resId) {
		// Uses the activity field, so it only works after onCreate.
		return activity.getResources().getColor(resId);
	}

	protected void postVisibilityEvent(boolean visibility) {
		// Changes and re-posts the one TorchState made in onCreate, so calling this before
		// onCreate finds it null.
		visibilityEvent.enabled = visibility;
		EventBus.getDefault().post(visibilityEvent);
	}

	private TorchState visibilityEvent;
}
