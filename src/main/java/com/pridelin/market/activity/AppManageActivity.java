/*
 * Activity hosting a three-page pager for AppUpdate, AppManage and FavoriteFragment, with a title
 * indicator and a header that switches between an update bar and a sort bar. onCreate builds the
 * views, wires the pager and indicator, shows the saved sort choice in the sort title and
 * registers a package add/remove receiver that onDestroy unregisters. Page selection, fragment
 * attachment and the menu key share currentTab and the cached fragment fields to decide which
 * popup menu to show. onResume refreshes the download-count badge and then resets or refreshes the
 * fragment on the visible page.
 */
package com.pridelin.market.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.AppUpdatePagerAdapter;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * 应用更新页面
 * 
 */
public class AppManageActivity extends AppManagerFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance by finishing the activities above it,
	 * instead of stacking a second copy.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, AppManageActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * currentTab is 1 only while the manage page is shown; pages 0 and 2 both use 0, which makes
	 * onKeyDown open the more menu.
	 */
	int currentTab ;
	/**
	 * Overwritten in onCreate from AppHelper.getSortIndex, where 0, 1 and 2 select the letter,
	 * time and size titles.
	 */
	int sortType = 0;// 排序方式，默认按字母来排序

	/**
	 * Each call builds a fresh popup anchored at view and stores it in popupMenu, so onPause
	 * dismisses the latest one; each item calls back into this activity through its listener.
	 */
	private void showSortMenu(View view) {
		
		ActionItem letterItem = new ActionItem();
		letterItem.setTitle("按字母排序");
		letterItem.setClickListener(new SortByLetterListener(this));

		ActionItem timeItem = new ActionItem();
		timeItem.setTitle("按时间排序");
		timeItem.setClickListener(new SortByTimeListener(this));

		ActionItem sizeItem = new ActionItem();
		sizeItem.setTitle("按大小排序");
		sizeItem.setClickListener(new SortBySizeListener(this));
		
		popupMenu = new QuickActionPopup(view);
		popupMenu.setAnimStyle(2);
		popupMenu.addItem(letterItem);
		popupMenu.addItem(timeItem);
		popupMenu.addItem(sizeItem);
		popupMenu.showPopup();
	}

	/**
	 * Same pattern as the sort menu, with two entries; storing the popup in popupMenu lets onPause
	 * dismiss it.
	 */
	private void showMoreMenu(View view) {

		ActionItem clearIgnoreItem = new ActionItem();
		clearIgnoreItem.setTitle("查看忽略");
		clearIgnoreItem.setClickListener(new ClearIgnoreListener(this));

		ActionItem refreshItem = new ActionItem();
		refreshItem.setTitle("全部更新");
		refreshItem.setClickListener(new RefreshListener(this));

		popupMenu = new QuickActionPopup(view);
		popupMenu.setAnimStyle(2);
		popupMenu.addItem(clearIgnoreItem);
		popupMenu.addItem(refreshItem);
		popupMenu.showPopup();
	}

	/**
	 * Maps a pager position to its cached fragment field. Any position outside 0–2 throws, and
	 * onPageSelected(position) passes every selected position here through updateFragmentRef.
	 */
	private Fragment getFragment(int position) {
		switch (position) {
		case 0:
			return appUpdateFragment;
		case 1:
			return appManageFragment;
		case 2:
			return extraFragment;
		default:
			throw new IllegalStateException("Unknown fragment index: "
					+ position);
		}
	}

	/**
	 * Writes back the same field it read from getFragment, so the net effect is setting
	 * currentTab: 0 for AppUpdate and FavoriteFragment, 1 for AppManage. A null field matches no
	 * branch and leaves currentTab as onPageSelected set it.
	 */
	private void updateFragmentRef(int position) {

		Fragment fragment = getFragment(position);
		if (fragment instanceof AppUpdate) {
			currentTab = 0;
			appUpdateFragment = (AppUpdate) fragment;
		} else if (fragment instanceof AppManage) {
			currentTab = 1;
			appManageFragment = (AppManage) fragment;
		} else if (fragment instanceof FavoriteFragment) {
			currentTab = 0;
			extraFragment = (FavoriteFragment) fragment;
		}
	}

	/**
	 * 初始化标签
	 */
	private void initIndicator() {
		// Takes sizes and color from resources so the indicator's look is set in dimens and
		// colors; it needs indicator, which initViews assigns first.
		Resources res = getResources();
		float textSize = res.getDimension(R.dimen.title_indicator_text_size);
		int color = res.getColor(R.color.title_indicator_text_color);
		float width = res
				.getDimension(R.dimen.title_indicator_footer_indicator_height);
		float lineHeight = res
				.getDimension(R.dimen.title_indicator_footer_line_height);
		float padding = res
				.getDimension(R.dimen.title_indicator_top_padding);
		indicator.setTextSize(textSize);
		indicator.setTextColor(color);
		indicator.setSelectedBold(false);
		indicator.setFooterLineHeight(lineHeight);
		indicator.setFooterIndicatorHeight(width);
		indicator.setTopPadding(padding);
	}

	private ImageButton managerButton, searchButton, moreButton;
	TextView sortTitle;
	LinearLayout backLayout;

	private void initViews() {
		// The adapter is created here but attached to the pager in onCreate.
		pagerAdapter = new AppUpdatePagerAdapter(getSupportFragmentManager());
		indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		appUpdateLayout = (LinearLayout) findViewById(R.id.app_update_layout);
		appManageLayout = (RelativeLayout) findViewById(R.id.app_manage_layout);
		sortTitle = (TextView) findViewById(R.id.sort_title);
		managerButton = (ImageButton) findViewById(R.id.manager);
		searchButton = (ImageButton) findViewById(R.id.serach);
		moreButton = (ImageButton) findViewById(R.id.more);
		downloadCount = (TextView) findViewById(R.id.download_count);

		// All five listeners go to onClick, which dispatches on the view id.
		managerButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		appManageLayout.setOnClickListener(this);
	}

	LinearLayout appUpdateLayout;// 应用更新Layout
	RelativeLayout appManageLayout;// 应用管理Layout

	@Override
	public void onPageSelected(int position) {
		// Pages 0 and 2 show the update bar and page 1 the sort bar; for example, swiping to page
		// 1 hides appUpdateLayout and sets currentTab to 1, so the menu key then opens the sort
		// menu.
		if (position == 0) {// 应用更新
			currentTab = 0;
			appUpdateLayout.setVisibility(View.VISIBLE);
			appManageLayout.setVisibility(View.GONE);
		} else if (1 == position) {// 应用管理
			currentTab = 1;
			appUpdateLayout.setVisibility(View.GONE);
			appManageLayout.setVisibility(View.VISIBLE);
		} else if (2 == position) {
			currentTab = 0;
			appUpdateLayout.setVisibility(View.VISIBLE);
			appManageLayout.setVisibility(View.GONE);
		}

		updateFragmentRef(position);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.manager:
			// The download manager and search screens take the place of this one, so finish
			// follows each start.
			AppDownLoadManager.start2(context3);
			this.finish();
			break;
		case R.id.serach:
			AppSearch.start(context3);
			this.finish();
			break;
		case R.id.more:
			showMoreMenu(moreButton);
			break;
		case R.id.app_manage_layout:// 应用管理
			// Tapping the sort bar opens the sort popup anchored on it.
			showSortMenu(view);
			break;
		case R.id.back_layout:
			this.finish();
			break;
		}
	}

	TextView downloadCount;// 下载数目

	/**
	 * At zero the badge is hidden and the plain icon used; otherwise the count is shown, e.g.
	 * three counted tasks display "3" next to the action-bar icon.
	 */
	public void updateDownloadCount() {
		int count = countPendingTasks();
		if (count == 0) {
			downloadCount.setVisibility(View.GONE);
			managerButton.setImageResource(R.drawable.ic_downloadmanager);
		} else {
			downloadCount.setVisibility(View.VISIBLE);
			downloadCount.setText(String.valueOf(count));
			managerButton.setImageResource(R.drawable.ic_downloadmanger_actionbar);
		}
	}

	/**
	 * Counts tasks in the application's task map: states 0, 2 and 3 count outright, while a
	 * state-1 task counts only when its .apk exists. For example, two state-2 tasks plus one
	 * state-1 task whose file is present give 3.
	 */
	public int countPendingTasks() {
		Map<String, DownloadTask> map = application.getAppInfoMap();
		final Collection<DownloadTask> values = map.values();
		ArrayList<DownloadTask> successful = new ArrayList<DownloadTask>();
		ArrayList<DownloadTask> pending = new ArrayList<DownloadTask>();
		for (DownloadTask task : values) {
			String apkPath = "";
			if (task.state == 2
					|| task.state == 3
					|| task.state == 0) {
				successful.add(task);
			} else {
				if (task.state == 1) {
					// The install location picks the directory: the data directory when
					// isInstallPhone is true, otherwise the app directory; the file name is the
					// task name plus ".apk".
					if (AppHelper.isInstallPhone(context3)) {
						apkPath = AppHelper.dataDirPath + task.name + ".apk";
					} else {
						apkPath = AppHelper.appDirPath + task.name + ".apk";
					}
				}
				if (FileUtils.exists(apkPath)) {// 判断apk文件，若存在，则添加到pending
					pending.add(task);
				}
			}
		}
		DebugLog.info("tag", "tree this is load size:" + (successful.size() + pending.size()));
		return successful.size() + pending.size();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.app_manage_main);
		// onClick and countPendingTasks read context3 and application, so both are set before the
		// views and listeners are built.
		context3 = this;
		application = MyApplication.getInstance();
		initViews();
		currentTab = 0;
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		initIndicator();
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);
		// Page 0 is the starting page, so the header starts in update mode; onPageSelected handles
		// later changes.
		appUpdateLayout.setVisibility(View.VISIBLE);
		appManageLayout.setVisibility(View.GONE);
		viewPager.setCurrentItem(0);
		viewPager.setPageMargin(20);
		dataStore = new DownloadDatabase(context3);

		sortType = AppHelper.getSortIndex(this);

		// An index outside 0 to 2 leaves the title as laid out.
		if(sortType==0){
			sortTitle.setText("按字母排序");
		}else if(sortType==1){
			sortTitle.setText("按时间排序");
		}else if(sortType==2){
			sortTitle.setText("按大小排序");
		}

		// Package added/removed broadcasts carry package: URIs, so the filter needs the package
		// data scheme to match them.
		receiver = new AppManageActivity$MyReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addDataScheme("package");
		registerReceiver(receiver, intentFilter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key picks the popup by currentTab, then resets fragmentState to 0; the event
		// still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (currentTab == 1) {
				showSortMenu(appManageLayout);
			} else if (currentTab == 0) {
				DebugLog.error("tag", "show appupdate");
				showMoreMenu(moreButton);
			}
			fragmentState = 0;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Caches each pager fragment as the FragmentManager attaches it, so getFragment can return
		// it; fragmentState records 1, 2 or 3, matching stateUpdate, stateManage and stateExtra.
		super.onAttachFragment(fragment);
		if (fragment instanceof AppUpdate) {
			fragmentState = 1;
			appUpdateFragment = (AppUpdate) fragment;
		} else if (fragment instanceof AppManage) {
			fragmentState = 2;
			appManageFragment = (AppManage) fragment;
		} else if (fragment instanceof FavoriteFragment) {
			fragmentState = 3;
			extraFragment = (FavoriteFragment) fragment;
		}
		currentFragment = fragment;
	}

	Fragment currentFragment;
	QuickActionPopup popupMenu;
	int fragmentState;
	final int stateUpdate = 1;
	final int stateManage = 2;
	final int stateExtra = 3;
	AppUpdate appUpdateFragment;// 应用更新对象
	AppManage appManageFragment;// 应用管理对象
	FavoriteFragment extraFragment;

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps a popup from staying attached to a window that is leaving the
		// screen.
		if (popupMenu != null)
			popupMenu.dismiss();

	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDownloadCount();
		MobclickAgent.c(this);
		// Only the visible page is updated: page 0 resets the update list, page 2 refreshes the
		// extra fragment, page 1 is left alone; the null checks cover fragments not yet attached.
		if (viewPager.getCurrentItem() == 0) {
			if (appUpdateFragment != null)
				appUpdateFragment.reset();
		} else if (viewPager.getCurrentItem() == 2) {
			if (extraFragment != null)
				extraFragment.refresh();
		}

	}

	/**
	 * Confirm and cancel are handled by listener classes that receive this activity.
	 */
	protected void showUpdateAllDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确实要更新全部应用吗？")
				.setPositiveButton("确定", new ConfirmDialogListener(this))
				.setNegativeButton("取消", new AppManageDialogListener(this))
				.create();
		dialog.show();
	}

	MyApplication application;

	AppManageActivity$MyReceiver receiver;
	DownloadDatabase dataStore;
	/**
	 * Holds the same object as the inherited context field, since both are set to this.
	 */
	Context context3;
}
