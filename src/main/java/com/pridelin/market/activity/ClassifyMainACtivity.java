/*
 * Shows one category's apps as a two-page swipeable view, a hot page and a new page, under a title
 * bar with back, download-manager, search and more buttons. onCreate reads the category index and
 * title from the launching intent and passes the index to both page classes through static
 * setters. It then binds the pager adapter and the title indicator to the pager. The two page
 * fragments are cached in fields as they attach, so onResume can refresh the page that is showing.
 * The download badge counts tasks held in the shared application object, and clearDownloads pauses
 * and forgets every live download task and empties the shared lookup maps.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.control.RankPagerAdapter;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;
import com.pridelin.market.download.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassifyMainACtivity extends ClassifyFragmentActivity implements
		OnPageChangeListener, OnClickListener {
	AppClassifyHot hotFragment;
	AppClassifyNew newFragment;
	int index;
	TextView downloadCountView;
	LinearLayout backButton;
	TextView titleView;
	String title;
	MyApplication app;
	DownloadDatabase dbHelper;
	private ImageButton managerButton;
	private ImageButton searchButton;
	private ImageButton moreButton;
	QuickActionPopup popupMenu;

	/**
	 * onCreate reads the extras "index" and "title". FLAG_ACTIVITY_CLEAR_TOP closes any activities
	 * above an existing instance of this screen in the task, so repeated calls do not pile up
	 * copies on top of each other.
	 */
	public static void start(Context context, int classifyindex, String titleName) {
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("index", classifyindex);
		i.putExtra("title", titleName);
		i.setClass(context, ClassifyMainACtivity.class);
		context.startActivity(i);
	}
	
	/**
	 * Builds the overflow popup anchored at v, with items shown in the order added: my apps,
	 * install bundle, settings, about. Each call stores a new popup in popupMenu, so onPause and
	 * the menu key act on the latest one.
	 */
	private void showMoreMenu(View v) {

		
		final ActionItem mananger = new ActionItem();
		mananger.setTitle("我的应用");
		mananger.setClickListener(new MainManageClickListener(this));
		
		final ActionItem setting = new ActionItem();
		setting.setTitle("设置");
		setting.setClickListener(new MainSettingsClickListener(this));
		
		final ActionItem about = new ActionItem();
		about.setTitle("关于");
		about.setClickListener(new MainAboutClickListener(this));
		
		final ActionItem refresh = new ActionItem();
		refresh.setTitle("退出");
		refresh.setClickListener(new MainRefreshClickListener(this));
		
		final ActionItem upgrade = new ActionItem();
		upgrade.setTitle("装机套餐");
		upgrade.setClickListener(new MainRecommendClickListener(this));
		
		popupMenu = new QuickActionPopup(v);
		popupMenu.setAnimStyle(2);
		popupMenu.addItem(mananger);
		popupMenu.addItem(upgrade);
		popupMenu.addItem(setting);
		popupMenu.addItem(about);
		popupMenu.showPopup();

	}
    /**
     * appId must parse as a decimal int, or Integer.valueOf throws NumberFormatException. The
     * parsed value is the id of the notification to cancel.
     */
    private void cancelDownload(String appId) {
		AppHelper.cancelNotify(context, Integer.valueOf(appId).intValue());
	}
	/**
	 * Maps a pager position to its cached fragment: 0 is the hot page and 1 is the new page. Any
	 * other position throws, and a page that has not attached yet gives null.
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

	/**
	 * A position other than 0 or 1 throws from getFragment. A null cached fragment fails both
	 * instanceof checks, so the fields stay unchanged.
	 */
	private void cacheFragment(int position) {

		Fragment f = getFragment(position);
		if (f instanceof AppClassifyHot) {
			hotFragment = (AppClassifyHot) f;
		} else if (f instanceof AppClassifyNew) {
			newFragment = (AppClassifyNew) f;
		}
	}
	/**
	 * Styles the title indicator from dimension and color resources. It needs indicator to be
	 * assigned by initViews first.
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
	 * menu and indicator are fields inherited from the base class and are assigned here, so this
	 * must run before onCreate sets the adapter. Every view looked up here must exist in
	 * app_classify_main, or the setOnClickListener calls throw NullPointerException.
	 */
	private void initViews() {

		menu = new RankPagerAdapter(getSupportFragmentManager());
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
     * Calls app.notifyListeners(true) first. Then, for each live DownloadTask2, it pauses the
     * task, reports its status, writes loadstatus 2 into the detail table under the task id, and
     * cancels the task's notification. The listener map is cleared only after the loop so that
     * iteration is not disturbed. The update notification and the lookup, secondary lookup and
     * installed maps are also emptied, and any map that is null is skipped.
     */
    final void clearDownloads() {
     	app.notifyListeners(true);
        final Map<String, DownloadTask2> downloads = app.getListeners();
        if (downloads != null && !downloads.isEmpty()) {
            for (final DownloadTask2 dl : downloads.values()) {
                dl.pause();
                dl.reportStatus();
                dbHelper.updateIntColumn("detail",dl.getInfo().id,"loadstatus",2);
                cancelDownload(dl.getInfo().id);
            }
            downloads.clear();
        }
        AppHelper.cancelUpdateNotify(context);
        if(app.getLookupMap()!=null){
        	app.getLookupMap().clear();
        }
        if(app.getSecondaryLookupMap()!=null){
        	app.getSecondaryLookupMap().clear();	
        }
        if(app.installedMap!=null){
        	app.installedMap.clear();
        }

    }

	/**
	 * Keeps the fragment cache in step with the page the user lands on.
	 */
	@Override
	public void onPageSelected(int position) {

		cacheFragment(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * hotFragment and newFragment get their values here from each fragment that attaches,
	 * including fragments the fragment manager recreates after a restart.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {

		super.onAttachFragment(fragment);
		if (fragment instanceof AppClassifyHot) {
			hotFragment = (AppClassifyHot) fragment;
		} else if (fragment instanceof AppClassifyNew) {
			newFragment = (AppClassifyNew) fragment;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * At zero the badge is hidden and the plain manager icon is shown. Otherwise the badge shows
	 * the count and the icon switches to its action-bar drawable. For example, two running tasks
	 * plus one finished apk still on disk show 3.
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
	 * Counts tasks in the shared app-info map. States 0, 2 and 3 always count, state 1 counts only
	 * if its apk exists, and any other state is ignored. The apk path is dataDirPath or
	 * appDirPath, chosen by AppHelper.isInstallPhone, followed by the name and ".apk". The map
	 * must not be null, or the loop throws.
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
	 * Manager and search each open their screen and then finish this one, so back from those
	 * screens skips past it. The back button only finishes, and more opens the popup.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.manager:
			AppDownLoadManager.start2(context);
			finish();
			break;
		case R.id.serach:
			AppSearch.start(context);
			finish();
			break;
		case R.id.more:
			showMoreMenu(v);
			break;
		default:
			break;
		}
	}

	/**
	 * initViews must run before setAdapter and initIndicator because it creates menu and
	 * indicator. The category index reaches both page classes before setAdapter, so the pages see
	 * it when they are built. Missing extras give index 0 and a null title. The page margin is 20
	 * pixels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.app_classify_main);
		app=MyApplication.getInstance();
		dbHelper=new DownloadDatabase(context);
		initViews();
		index = getIntent().getIntExtra("index", 0);
		title=getIntent().getStringExtra("title");
		AppClassifyHot.setCurrentType(index);
		AppClassifyNew.setCurrentType(index);
		titleView.setText(title);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(menu);
		initIndicator();
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		viewPager.setPageMargin(2 * 10);	

	}

	/**
	 * The menu key closes the popup if it is showing; otherwise it opens a MoreMenu anchored at
	 * the more button. The back key finishes the activity here, and both keys are still passed on
	 * to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
		if(popupMenu!=null&&popupMenu.isPopupShowing()){
			popupMenu.dismiss();
			
		}else {
			new MoreMenu(context,moreButton);
		}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
}

	/**
	 * Dismisses any open popup before pausing so it is not left showing over a paused window.
	 */
	@Override
	protected void onPause() {
		
		if(popupMenu!=null)
		popupMenu.dismiss();
		super.onPause();
	}

	/**
	 * Recomputes the badge on every return to the front, using the same steps as
	 * updateDownloadCount, because downloads may have changed while another screen was showing.
	 */
	@Override
	protected void onResume() {

		super.onResume();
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

		// Only the page matching viewPager.getCurrentItem() is refreshed, and a fragment that has not attached
		// yet is skipped.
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
