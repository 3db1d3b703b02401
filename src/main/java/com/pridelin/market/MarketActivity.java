/*
 * Runs the home screen: a ViewPager of five fragment pages under a TitlePageIndicator, a
 * download-count badge, and buttons for the download manager, search and a popup menu. The
 * fragment fields are filled as the fragment manager attaches pages, through onAttachFragment.
 * onCreate starts MarketService and, while the show-setting preference is false, sends the
 * recommendation message to the handler. onResume recounts downloads from the application's task
 * map and the files on disk. Two back presses within two seconds start the download service, clear
 * preferences, notifications and shared maps, and ask ActivityStack to finish its fragment
 * activities and activities.
 */
package com.pridelin.market;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.activity.AppDownLoadManager;
import com.pridelin.market.activity.AppHot;
import com.pridelin.market.activity.AppNew;
import com.pridelin.market.activity.AppRecentHot;
import com.pridelin.market.activity.AppSearch;
import com.pridelin.market.activity.ClassifyFragment;
import com.pridelin.market.activity.SubjectFragment;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.HomePagerAdapter;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.util.ActivityStack;

import com.download.util.DownloadPrefs;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 首页
 */
public class MarketActivity extends BaseFragmentActivity implements
		OnPageChangeListener, OnClickListener {

	Context context2;
	MyApplication app;
	/**
	 * Preference file and key behind isSettingShow and setSettingShow. A missing key reads as
	 * false, so the recommendation message is sent on each launch until setSettingShow(true) has
	 * been stored.
	 */
	public static String settingPrefsName = "setting_show";
	public static String showKeyName = "key_show";
	ClassifyFragment homeFragment;
	SubjectFragment categoryFragment;
	AppHot hotFragment;
	AppNew newFragment;
	AppRecentHot recentHotFragment;

	private ImageButton downloadManagerButton, searchButton, moreButton;

	TextView downloadCountView;

	QuickActionPopup popupMenu;
	QuickActionPopup quickMenu;
	DownloadDatabase downloadDb;

	/**
	 * Message codes for handler; onCreate sends msgShowRecommend when isSettingShow is false.
	 */
	final int msgShowRecommend = 1001;
	final int msgDismiss = 1002;
	private boolean flag = false;
	Handler handler = new MarketActivityHandler(this);
    /**
     * Starts at 0, so the first back press always takes the toast path, since the current time
     * minus 0 exceeds 2000 ms.
     */
    long lastBackPressTime;

	/**
	 * Set only on the double-back exit path, before the activities are finished, so onDestroy
	 * skips the notification clearing that cleanupOnExit has already done.
	 */
	boolean exiting = false;
	Runnable runnable = new MarketStartRunnable(this);

	/**
	 * Maps a pager index from 0 to 4 onto the cached fragment field. The result is null when that
	 * page has not been attached yet, and any other index throws IllegalStateException.
	 */
	private Fragment getFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = homeFragment;
			break;
		case 1:
			fragment = categoryFragment;
			break;
		case 2:
			fragment = hotFragment;
			break;
		case 3:
			fragment = newFragment;
			break;
		case 4:
			fragment = recentHotFragment;
			break;
		default:
			throw new IllegalStateException("Unknown fragment index: "
					+ position);
		}
		return fragment;
	}

	/**
	 * Reads the field for the position and stores it back into the field matching its runtime
	 * type. A null field fails every instanceof check and changes nothing.
	 */
	private void registerFragment(int position) {
		Fragment fragment = getFragment(position);
		if (fragment instanceof ClassifyFragment) {
			homeFragment = (ClassifyFragment) fragment;
		} else if (fragment instanceof SubjectFragment) {
			categoryFragment = (SubjectFragment) fragment;
		} else if (fragment instanceof AppHot) {
			hotFragment = (AppHot) fragment;
		} else if (fragment instanceof AppNew) {
			newFragment = (AppNew) fragment;
		} else if (fragment instanceof AppRecentHot) {
			recentHotFragment = (AppRecentHot) fragment;
		}
	}

	/**
	 * @Description 启动服务
	 */
	private void startMarketService() {
		Intent intent = new Intent(this, MarketService.class);
		startService(intent);
	}

	/**
	 * Needs titleIndicator from initViews. getDimension returns pixel values as floats, and these
	 * go straight to the indicator setters.
	 */
	private void setupTitleIndicator() {
		Resources resources = getResources();
		float footerIndicatorHeight = resources
				.getDimension(R.dimen.title_indicator_footer_indicator_height);
		float textSize = resources
				.getDimension(R.dimen.title_indicator_text_size);
		float footerLineHeight = resources
				.getDimension(R.dimen.title_indicator_footer_line_height);
		int textColor = resources.getColor(R.color.title_indicator_text_color);
		float topPadding = resources
				.getDimension(R.dimen.title_indicator_top_padding);

		titleIndicator.setTextSize(textSize);
		titleIndicator.setTextColor(textColor);
		titleIndicator.setSelectedBold(false);
		titleIndicator.setFooterLineHeight(footerLineHeight);
		titleIndicator.setFooterIndicatorHeight(footerIndicatorHeight);
		titleIndicator.setTopPadding(topPadding);
	}

	/**
	 * @Description 初始化界面元素
	 */
	private void initViews() {
		// Creates the adapter on the support fragment manager and binds the toolbar buttons to
		// this activity's onClick; onCreate depends on these fields being set here.
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);

		downloadManagerButton = (ImageButton) findViewById(R.id.manager);
		searchButton = (ImageButton) findViewById(R.id.serach);
		moreButton = (ImageButton) findViewById(R.id.more);
		downloadCountView = (TextView) findViewById(R.id.download_count);
		downloadManagerButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	/**
	 * Any popup that is open is dismissed before the field is overwritten, so the previous window
	 * is not left showing.
	 */
	private void showMenu() {

		ActionItem myApps = new ActionItem();
        myApps.setTitle("我的应用");
        myApps.setClickListener(new MarketManageClickListener(this));
      
        ActionItem settings = new ActionItem();
        settings.setTitle("设置");
        settings.setClickListener(new MarketSettingsClickListener(this));
       
        ActionItem about = new ActionItem();
        about.setTitle("关于");
        about.setClickListener(new MarketAboutClickListener(this));
    
        ActionItem quit = new ActionItem();
        quit.setTitle("退出");
        quit.setClickListener( new MarketRefreshClickListener(this));
        
        ActionItem bundle = new ActionItem();
        bundle.setTitle("装机套餐");
        bundle.setClickListener( new MarketWifiClickListener(this));

        if (popupMenu != null) {
        	popupMenu.dismiss();
        }
        popupMenu = new QuickActionPopup(moreButton);
        popupMenu.setAnimStyle(2);

        // Items are added in this order, not in the order they were created; the popup is anchored
        // to moreButton.
        popupMenu.addItem(myApps);
        popupMenu.addItem(bundle);
        popupMenu.addItem(settings);
        popupMenu.addItem(about);
        popupMenu.addItem(quit);
        popupMenu.showPopup();
	}

	/**
	 * @Description 退出时清理数据
	 */
	final void cleanupOnExit() {
		DownloadPrefs.clearAll(context2);
		AppHelper.clearSortPrefs(context2);
		AppHelper.cancelUpdateNotify(context2);
		AppHelper.clearUpdateNotify(context2);
		AppHelper.cancelCompleteNotify(context2);
		AppHelper.cancelCompleteNotify(context2);
		AppHelper.cancelFailNotify(context2);
		stopMarketService();

		if (app.getLookupMap() != null) {
			app.getLookupMap().clear();
		}
		if (app.getSecondaryLookupMap() != null) {
			app.getSecondaryLookupMap().clear();
		}
		if (app.getUtilMap() != null) {
			app.getUtilMap().clear();
		}
	

	}

	/**
	 * @Description 开启下载服务
	 */
	final void startDownloadService() {
		// Starts the download service by action name with extra type 7, then stops MarketService.
		final Intent service = new Intent("com.download.services.IDownloadService");
		service.putExtra("type", 7);
		startService(service);
		stopMarketService();
	}

	/**
	 * @Description 停止服务
	 */
	private void stopMarketService() {
		Intent intent = new Intent(this, MarketService.class);
		stopService(intent);
	}


	/**
	 * Called through the title indicator on each page change; a position outside 0 to 4 would
	 * throw from getFragment.
	 */
	@Override
	public void onPageSelected(int position) {
		registerFragment(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The fragment fields are actually filled here. Each fragment the manager attaches is stored
	 * by its runtime type, so a fragment of any other type leaves the fields unchanged.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof ClassifyFragment) {
			homeFragment = (ClassifyFragment) fragment;
		} else if (fragment instanceof SubjectFragment) {
			categoryFragment = (SubjectFragment) fragment;
		} else if (fragment instanceof AppHot) {
			hotFragment = (AppHot) fragment;
		} else if (fragment instanceof AppNew) {
			newFragment = (AppNew) fragment;
		} else if (fragment instanceof AppRecentHot) {
			recentHotFragment = (AppRecentHot) fragment;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * commit writes synchronously, so the value is stored before this returns.
	 */
	public void setSettingShow(boolean enable) {
		SharedPreferences prefs = getSharedPreferences(settingPrefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(showKeyName, enable);
		editor.commit();
	}

	public boolean isSettingShow() {
		SharedPreferences prefs = getSharedPreferences(settingPrefsName,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(showKeyName, false);
	}

	/**
	 * Hides the badge and shows the plain icon when nothing counts. Otherwise it shows the number,
	 * for example 3 as "3", with the other icon.
	 */
	public void updateDownloadCount() {
		final int count = getDownloadCount();
		if (count == 0) {
			downloadCountView.setVisibility(View.GONE);
			downloadManagerButton
					.setImageResource(R.drawable.ic_downloadmanager);
		} else {
			downloadCountView.setVisibility(View.VISIBLE);
			downloadCountView.setText(String.valueOf(count));
			downloadManagerButton
					.setImageResource(R.drawable.ic_downloadmanger_actionbar);
		}
	}

	/**
	 * Counts tasks in the application's info map. States 0, 2 and 3 count directly. State 1 counts
	 * only if its apk exists under appDirPath. State 7 counts if its .tmp file exists, or if its
	 * apk exists with a versionCode at least the task's; in that case the task is moved to state 1
	 * and added again. Example: tasks in states 0, 1 with apk, 1 without apk, 7 with .tmp and 5
	 * give 1 + 1 + 0 + 1 + 0 = 3.
	 */
	public int getDownloadCount() {
		Map appMap = app.getAppInfoMap();
		int count = 0;
		ArrayList<DownloadTask> tasksA = new ArrayList<DownloadTask>();
		ArrayList<DownloadTask> tasksB = new ArrayList<DownloadTask>();
		// Every value must be a DownloadTask, or the cast throws ClassCastException.
		for (Map.Entry entry : (Set<Map.Entry>) appMap.entrySet()) {
			DownloadTask task = (DownloadTask) entry.getValue();
			if (task.state == 0
					|| task.state == 2
					|| task.state == 3) {
				tasksA.add(task);
			} else if (task.state == 1) {
				String path = AppHelper.appDirPath + task.name + ".apk";
				if (FileUtils.exists(path)) {
					tasksB.add(task);
				}
			}
			// This is a separate if rather than else-if, but state 7 fails both earlier checks, so
			// a task is never counted twice. continue skips the apk check once the .tmp file is
			// found.
			if (task.state == 7) {
				String tmppath = AppHelper.appDirPath + task.name + ".tmp";
				String apkpath = AppHelper.appDirPath + task.name + ".apk";
				if (FileUtils.exists(tmppath)) {
					tasksA.add(task);
					continue;
				}
				if (FileUtils.exists(apkpath)) {
					PackageInfo info = context2.getPackageManager()
							.getPackageArchiveInfo(apkpath,
									PackageManager.GET_ACTIVITIES);
					// A null info means the archive could not be parsed, so the task stays
					// uncounted.
					if (info != null && info.versionCode >= task.versionCode) {
						task.state = 1;
						app.addDownloadTask(task);
						tasksB.add(task);
					}
				}
			}

		}
		count = tasksA.size() + tasksB.size();
		tasksB.clear();
		tasksA.clear();
		return count;
	}

	/**
	 * @Description 界面基本信息，加载数据，设置监听
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asks for a 32-bit RGBA window surface before the content view is set.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.main_activity);
		MobclickAgent.c(this);
		// MarketService runs while the home screen is open; the back-key exit stops it through
		// both startDownloadService and cleanupOnExit.
		startMarketService();
		// context2 and app must be set here, because onResume's download count and the back-key
		// exit both use them.
		context2 = this;
		app = MyApplication.getInstance();
		downloadDb = new DownloadDatabase(this);

		// Must run before QuickActionPopup and setupTitleIndicator, which use moreButton and
		// titleIndicator, and before setAdapter, which needs pagerAdapter.
		initViews();
		quickMenu = new QuickActionPopup(moreButton);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		setupTitleIndicator();
		titleIndicator.setViewPager(viewPager);
		titleIndicator.setOnPageChangeListener(this);
		// Opens on index 1, which getFragment maps to categoryFragment.
		viewPager.setCurrentItem(1);
		int pageMargin = getResources().getDimensionPixelSize(
				R.dimen.page_distance);
		viewPager.setPageMargin(pageMargin);

		app.getInstalledMap();
		app.reloadAppInfo();

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");

		// Installs a callback holding this activity through the static AppHelper.setListener.
		AppHelper.setListener(new MarketCallback(this));
		Log.e("tag", "tree this is value:" + isSettingShow());
		if (!isSettingShow()) {
			 handler.sendEmptyMessage(msgShowRecommend);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.error("tag", "MarketAtivity run onDestroy()");
		// On an ordinary destroy the notifications are cleared here; the exit path has already
		// cleared them in cleanupOnExit.
		if (!exiting) {

			AppHelper.clearUpdateNotify(context2);
			AppHelper.cancelCompleteNotify(context2);
			AppHelper.cancelFailNotify(context2);
			
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.error("tag", "tree key is click");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curTime = System.currentTimeMillis();
			
			// Example: a last press at 10000 ms and this one at 11500 gives 1500, which is not
			// over 2000, so the app exits. At 13000 the gap is 3000, so only the toast shows
			// again. A gap of exactly 2000 exits.
			if (curTime - lastBackPressTime > 2000) {
				Toast.makeText(context2, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = curTime;
				// Returning true consumes the first press, so the activity is not finished.
				return true;
			}
			
			// Exit order: start the download service and clear state, then set exiting before
			// finishing so that onDestroy sees it, then finish fragment activities before plain
			// ones. The event still falls through to super.onKeyDown.
			startDownloadService();
			cleanupOnExit();
			
			exiting = true;
			app.clearCaches();
			ActivityStack.getInstance().finishFragmentActivities();
			ActivityStack.getInstance().finishActivities();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the popup, building a fresh one when none is showing.
			if (popupMenu != null && popupMenu.isPopupShowing()) {
				popupMenu.dismiss();
			} else {
				showMenu();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.a(this);
		// The popup is closed whenever the screen pauses; showMenu builds a new one the next time.
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
	}

	/**
	 * @Description 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.b(this);
		// Recounting on each resume keeps the badge current after returning, for example from the
		// download manager.
		updateDownloadCount();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		// Other ids have no case and do nothing.
		switch (view.getId()) {

		case R.id.manager:
			AppDownLoadManager.start2(context2);
			break;
		case R.id.serach:
			AppSearch.start(context2);
			break;
		case R.id.more:
			showMenu();
			break;
		}

	}

}
