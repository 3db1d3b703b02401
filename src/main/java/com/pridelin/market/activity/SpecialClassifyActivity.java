/*
 * Shows one sub-category of a special category as a two-page swipeable view, hot and new, under a
 * title bar with back, download-manager, search and more buttons. onCreate reads the category,
 * sub-index and title from the launching intent. It passes the category and sub-index to both page
 * classes through static setters before binding the adapter, so the pages built by the adapter
 * read them. Page fragments are cached as they attach so onResume can refresh the visible one, and
 * the download badge counts tasks in the shared application object. clearDownloads also stops
 * MarketService after pausing every live download task and emptying the shared maps.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.MarketService;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.control.TabPagerAdapter;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;
import com.pridelin.market.download.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpecialClassifyActivity extends SpecialClassifyFragmentActivity
		implements OnPageChangeListener, OnClickListener {
	SpecialClassifyHotGameAndWallPaper hotFragment;
	SpecialClassifyNewGameAndWallPaper newFragment;
	private ImageButton managerButton;
	private ImageButton searchButton;
	private ImageButton moreButton;
	int index;
	TextView downloadCountView;
	LinearLayout backButton;
	TextView titleView;
	String flag;// classify name
	int classifyIndex;
	QuickActionPopup popupMenu;

	MyApplication app;
	DownloadDatabase dbHelper;

	/**
	 * onCreate reads the extras "index", "classify_index" and "flag", and flag becomes the title
	 * text. No launch flags are set, so each call starts a new instance.
	 */
	public static void start(Context context, int index, int gameIndex,
			String flag) {
		Intent i = new Intent();
		i.putExtra("index", index);
		i.putExtra("classify_index", gameIndex);
		i.putExtra("flag", flag);
		i.setClass(context, SpecialClassifyActivity.class);
		context.startActivity(i);
	}

	/**
	 * Items show in the order added: my apps, settings, about, exit. The popup is kept in
	 * popupMenu so onPause can dismiss it.
	 */
	private void showMoreMenu(View v) {
		final ActionItem mananger = new ActionItem();
		mananger.setTitle("我的应用");
		mananger.setClickListener(new ManageMenuListener(this));
		
		final ActionItem setting = new ActionItem();
		setting.setTitle("设置");
		setting.setClickListener(new SpecialSettingsListener(this));
		
		final ActionItem about = new ActionItem();
		about.setTitle("关于");
		about.setClickListener(new SpecialAboutListener(this));
		
		final ActionItem refresh = new ActionItem();
		refresh.setTitle("退出");
		refresh.setClickListener(new SpecialResetListener(this));
		
		popupMenu = new QuickActionPopup(v);
		popupMenu.setAnimStyle(2);
		popupMenu.addItem(mananger);
		popupMenu.addItem(setting);
		popupMenu.addItem(about);
		popupMenu.addItem(refresh);
		popupMenu.showPopup();

	}

	/**
	 * appId must parse as an int, or NumberFormatException is thrown. The parsed value is the id
	 * of the notification to cancel.
	 */
	private void cancelDownload(String appId) {
		AppHelper.cancelNotify(context, Integer.valueOf(appId).intValue());
	}

	/**
	 * Position 0 is the hot page and 1 is the new page. Any other value throws, and a page that
	 * has not attached yet gives null.
	 */
	private Fragment getFragment(int i) {

		Fragment f = null;
		switch (i) {
		case 0:
			f = hotFragment;
			break;
		case 1:
			f = newFragment;
			break;
		default:
			throw new IllegalStateException("Unknown fragment index: " + i);
		}
		return f;
	}

	private void cacheFragment(int position) {
		Fragment f = getFragment(position);
		if (f instanceof SpecialClassifyHotGameAndWallPaper) {
			hotFragment = (SpecialClassifyHotGameAndWallPaper) f;
		} else if (f instanceof SpecialClassifyNewGameAndWallPaper) {
			newFragment = (SpecialClassifyNewGameAndWallPaper) f;
		} 
	}

	/**
	 * Needs indicator from initViews, so onCreate calls this after initViews.
	 */
	private void initIndicator() {

		Resources resources = getResources();

		float textSize = resources
				.getDimension(R.dimen.title_indicator_text_size);

		int textColor = resources.getColor(R.color.title_indicator_text_color);

		float footerIndicatorHeight = resources
				.getDimension(R.dimen.title_indicator_footer_indicator_height);

		float footerLineHeight = resources
				.getDimension(R.dimen.title_indicator_footer_line_height);
		float topPadding = resources
				.getDimension(R.dimen.title_indicator_top_padding);
		indicator.setTextSize(textSize);
		indicator.setTextColor(textColor);

		indicator.setSelectedBold(false);
		indicator.setFooterLineHeight(footerLineHeight);
		indicator.setFooterIndicatorHeight(footerIndicatorHeight);
		indicator.setTopPadding(topPadding);
	}

	/**
	 * Creates the TabPagerAdapter and looks up views in app_classify_main, the same layout the
	 * plain category screen uses. pagerAdapter and indicator are inherited fields that onCreate
	 * relies on.
	 */
	private void initViews() {

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.title_name);
		indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		managerButton = (ImageButton) findViewById(R.id.manager);
		searchButton = (ImageButton) findViewById(R.id.serach);
		moreButton = (ImageButton) findViewById(R.id.more);
		downloadCountView = (TextView) findViewById(R.id.download_count);
		managerButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	/**
	 * Follows the same steps as the plain category screen, with one addition: MarketService is
	 * stopped after the notifications are cancelled. Each live task is paused, reported, saved
	 * with loadstatus 2 and has its notification cancelled. After that, the listener map and the
	 * shared maps are emptied, and any null map is skipped.
	 */
	final void clearDownloads() {
		app.notifyListeners(true);
		final Map<String, DownloadTask2> downloads = app.getListeners();
		if (downloads != null && !downloads.isEmpty()) {
			for (final DownloadTask2 dl : downloads.values()) {
				dl.pause();
				dl.reportStatus();
				dbHelper.updateIntColumn("detail", dl.getInfo().id,
						"loadstatus", 2);
				cancelDownload(dl.getInfo().id);
			}
			downloads.clear();
		}
		AppHelper.cancelUpdateNotify(context);
		stopDownloadService();
		if (app.getLookupMap() != null) {
			app.getLookupMap().clear();
		}
		if (app.getSecondaryLookupMap() != null) {
			app.getSecondaryLookupMap().clear();
		}
		if (app.installedMap != null) {
			app.installedMap.clear();
		}

	}

	/**
	 * Stops MarketService by explicit class. stopService does nothing if the service is not
	 * running.
	 */
	private void stopDownloadService() {

		Intent stopIntent = new Intent(this, MarketService.class);
		stopService(stopIntent);
	}

	@Override
	public void onPageSelected(int position) {
		DebugLog.error("35hwm", "onPageSelected position=" + position);
		cacheFragment(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * hotFragment and newFragment are filled here as fragments attach, including fragments the
	 * fragment manager restores.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {

		super.onAttachFragment(fragment);
		if (fragment instanceof SpecialClassifyHotGameAndWallPaper) {
			hotFragment = (SpecialClassifyHotGameAndWallPaper) fragment;
		} else if (fragment instanceof SpecialClassifyNewGameAndWallPaper) {
			newFragment = (SpecialClassifyNewGameAndWallPaper) fragment;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * At zero the badge is hidden. Otherwise the badge shows the count and the manager icon
	 * switches; for example, one running task plus one finished apk on disk shows 2.
	 */
	public void updateDownloadCount() {
		int count = countDownloads();
		if (count == 0) {
			downloadCountView.setVisibility(View.GONE);
			managerButton.setImageResource(R.drawable.ic_downloadmanager);
		} else {
			downloadCountView.setVisibility(View.VISIBLE);
			downloadCountView.setText(String.valueOf(count));
			managerButton
					.setImageResource(R.drawable.ic_downloadmanger_actionbar);
		}
	}

	/**
	 * States 0, 2 and 3 always count. State 1 counts only while its apk exists at dataDirPath or
	 * appDirPath plus the name and ".apk". Any other state is ignored.
	 */
	public int countDownloads() {
		Map<String, DownloadTask> downloads = app.getAppInfoMap();
		List<DownloadTask> running = new ArrayList<DownloadTask>();
		List<DownloadTask> finished = new ArrayList<DownloadTask>();
		for (DownloadTask dl : downloads.values()) {
			if (dl.state == 2
					|| dl.state == 3
					|| dl.state == 0) {
				running.add(dl);
				continue;
			}
			// status 1 counts only while its apk is still on disk
			if (dl.state == 1
					&& FileUtils
							.exists(AppHelper.isInstallPhone(context) ? AppHelper.dataDirPath
									+ dl.name + ".apk"
									: AppHelper.appDirPath + dl.name + ".apk")) {
				finished.add(dl);
			}

		}
		return running.size() + finished.size();
	}

	/**
	 * Unlike the plain category screen, manager and search open their screens without finishing
	 * this one, so back returns here.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.manager:
			AppDownLoadManager.start2(context);
			break;
		case R.id.serach:
			AppSearch.start(context);
			break;
		case R.id.more:
			showMoreMenu(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Missing extras give index 0, classify index 8 and a null title. Both page classes get the
	 * category and sub-index before setAdapter: the hot page takes the index through setSubIndex
	 * and the new page through setSubType. The page margin is 20 pixels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.app_classify_main);
		app = MyApplication.getInstance();
		dbHelper = new DownloadDatabase(context);
		initViews();
		index = getIntent().getIntExtra("index", 0);
		classifyIndex = getIntent().getIntExtra("classify_index", 8);
		flag = getIntent().getStringExtra("flag");
		SpecialClassifyHotGameAndWallPaper.setCategory(classifyIndex);
		SpecialClassifyHotGameAndWallPaper.setSubIndex(index);

		SpecialClassifyNewGameAndWallPaper.setCategory(classifyIndex);
		SpecialClassifyNewGameAndWallPaper.setSubType(index);
	
		titleView.setText(flag);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		initIndicator();
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		viewPager.setPageMargin(2 * 10);

	}

	/**
	 * Closes any open popup before pausing so it is not left showing.
	 */
	@Override
	protected void onPause() {
		if (popupMenu != null)
			popupMenu.dismiss();
		super.onPause();
	}

	/**
	 * The badge is recomputed on every return to the front, because downloads may change while
	 * other screens are showing.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		updateDownloadCount();
		// Only the page matching viewPager.getCurrentItem() is refreshed, and a fragment not yet attached is
		// skipped.
		if (viewPager.getCurrentItem() == 0) {
			if (hotFragment != null) {
				hotFragment.refresh();
			}
		} else if (viewPager.getCurrentItem() == 1) {
			if (newFragment != null) {
				newFragment.refresh();
			}
		} 

	}

}
