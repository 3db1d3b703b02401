/*
 * A category screen with three pages (wallpaper, hot and new) under a title indicator, plus back,
 * manage, search and more buttons in the title bar. start passes the category index and title.
 * onCreate hands the index to the three fragment classes through static setters, wires the pager
 * and opens page 1. Fragment references are captured as fragments attach and when pages are
 * selected. onResume uses them to refresh the visible hot or new page and recomputes the download
 * badge from the application's task map. releaseResources pauses all listener downloads, records
 * their status and clears shared application state.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.MarketService;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.CategoryPagerAdapter;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;
import com.pridelin.market.download.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ClassifyGameAndWallPaperActivity extends ClassifyGameAndWallPaperFragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ImageButton managerButton;
    private ImageButton searchButton;
    private ImageButton moreButton;
    LinearLayout backButton;

    /* Popup related variables */
    QuickActionPopup popupMenu;

    /* TextView */
    TextView titleView;
    TextView downloadCountView;


    AppClassifyHot hotFragment;
    AppClassifyNew newFragment;
    ClassifyFragment2 wallPaperFragment;

    int initialIndex;
    String title;
    MyApplication app;

    DownloadDatabase downloadStore;

    /**
     * Start activity.
     * 
     * @param context
     * @param index
     * @param title
     */
    public static void start(Context context, int index, String title) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", index);
        intent.putExtra("title", title);
        intent.setClass(context, ClassifyGameAndWallPaperActivity.class);
        context.startActivity(intent);
    }


    /**
     * Builds a new popup on each call, anchored to the given view, and adds four items in this
     * order: manage, recommend, settings, about.
     */
    private void showMoreMenu(View anchor) {

        ActionItem manageItem = new ActionItem();
        manageItem.setTitle("我的应用");
        manageItem.setClickListener(new ManageMenuClickListener(this));

        ActionItem settingsItem = new ActionItem(); // 设置
        settingsItem.setTitle("设置");
        settingsItem.setClickListener(new SettingsMenuClickListener(this));

        ActionItem aboutItem = new ActionItem(); // 关于
        aboutItem.setTitle("关于");
        aboutItem.setClickListener(new AboutMenuClickListener(this));
        
        ActionItem exit = new ActionItem();  //退出
        exit.setTitle("退出");
        exit.setClickListener(new ClassifyRefreshClickListener(this));

        ActionItem recommend = new ActionItem();
        recommend.setTitle("装机套餐");
        recommend.setClickListener(new RecommendClickListener(this));

        popupMenu = new QuickActionPopup(anchor);
        popupMenu.setAnimStyle(2);
        popupMenu.addItem(manageItem);
        popupMenu.addItem(recommend);
        popupMenu.addItem(settingsItem);
        popupMenu.addItem(aboutItem);
        popupMenu.showPopup();
    }

    /**
     * The task id is parsed as an int to use as the notification id, so a non-numeric id throws
     * NumberFormatException.
     */
    private void cancelDownload(String taskId) {
        int id = Integer.valueOf(taskId).intValue();
        AppHelper.cancelNotify(context, id);
    }
    /**
     * Maps page positions to the cached fragments: 0 is wallpaper, 1 is hot and 2 is new. A field
     * can still be null if that page has not attached, and any other index throws.
     */
    private Fragment getFragment(int index){
        switch(index){
            case 0:{
                return this.wallPaperFragment;
            }
            case 1:{
                return this.hotFragment;
            }
            case 2:{
                return this.newFragment; 
            }
            default:
                throw new IllegalStateException("Unknown fragment index: "+index);
        }
    }
    /**
     * A null reference matches no instanceof test, so a page that has not attached leaves the
     * fields unchanged.
     */
    private void cacheFragment(int index){
        Fragment f = getFragment(index);
        if(f instanceof ClassifyFragment2){
            wallPaperFragment = (ClassifyFragment2)f;
        }else if(f instanceof AppClassifyHot){
            hotFragment = (AppClassifyHot)f;            
        }else if(f instanceof AppClassifyNew){
            newFragment = (AppClassifyNew)f;
        }
    }
	/**
	 * Must run after initViews has assigned indicator. Sizes come from dimension resources already
	 * converted to pixels.
	 */
	private void setupIndicator() {
		Resources res = getResources();

		float footerIndicatorHeight = res
		.getDimension(R.dimen.title_indicator_footer_indicator_height);
		float footerLineHeight = res
		.getDimension(R.dimen.title_indicator_footer_line_height);
		float titlePadding = res
		.getDimension(R.dimen.title_indicator_top_padding);
		float textSize = res.getDimension(R.dimen.title_indicator_text_size);
		int textColor = res.getColor(R.color.title_indicator_text_color);

		indicator.setTextSize(textSize);
		indicator.setTextColor(textColor);
		indicator.setSelectedBold(false);
		indicator.setFooterLineHeight(footerLineHeight);
		indicator.setFooterIndicatorHeight(footerIndicatorHeight);
		indicator.setTopPadding(titlePadding);
	}

    private void initViews(){
        // adapter is the field inherited from ClassifyGameAndWallPaperFragmentActivity, and
        // onCreate later hands it to the pager.
        adapter = new CategoryPagerAdapter(getSupportFragmentManager());

        backButton  = (LinearLayout) findViewById(R.id.btn_back);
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
     * Sets the listener notification with true, then pauses each DownloadTask2 in the listener
     * map. For each one it reports its status, writes loadstatus 2 to its "detail" row and cancels
     * its notification. It then clears the map, cancels the update notification, stops
     * MarketService and empties the lookup, secondary lookup and installed maps. A non-numeric
     * task id throws from cancelDownload in the middle of the loop.
     */
    final void releaseResources() {
    	app.notifyListeners(true);
        Map current = app.getListeners();
        if (current != null && !current.isEmpty()) {
            for (Iterator it = current.values().iterator(); it.hasNext();) {
                DownloadTask2 downloader = (DownloadTask2) it.next();
                downloader.pause();
                downloader.reportStatus();
                downloadStore.updateIntColumn("detail",
                        downloader.getInfo().id, "loadstatus",
                        2);
                cancelDownload(downloader.getInfo().id);
            }
            current.clear();
        }

        AppHelper.cancelUpdateNotify(context);

        stopMarketService();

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
    private void stopMarketService() {
        Intent service = new Intent(this, MarketService.class);
        stopService(service);
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int selection) {
	    cacheFragment(selection);
	}

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof ClassifyFragment2){
            wallPaperFragment = (ClassifyFragment2)fragment;
        }else if(fragment instanceof AppClassifyHot){
            hotFragment = (AppClassifyHot)fragment;            
        }else if(fragment instanceof AppClassifyNew){
            newFragment = (AppClassifyNew)fragment;
        }
    }
    /**
     * A count of zero hides the badge and shows the plain manager icon; otherwise the badge shows
     * the number and the icon switches to the action-bar version.
     */
    public void updateDownloadCount() {
        int num = countDownloaded();
        if (num == 0) {
            downloadCountView.setVisibility(View.GONE);   
            managerButton.setImageResource(R.drawable.ic_downloadmanager);
            } 
        else {
            downloadCountView.setVisibility(View.VISIBLE);   
            downloadCountView.setText(String.valueOf(num));

            managerButton.setImageResource(R.drawable.ic_downloadmanger_actionbar);
        }
    }
    /**
     * Tasks in state 0, 2 or 3 always count. A task in state 1 counts only if its apk exists, and
     * other states are ignored. For example, two tasks in state 2 plus one state-1 task whose file
     * is present give 3. The two lists are used only for their sizes.
     */
    public int countDownloaded() {

        Map map = app.getAppInfoMap();
        ArrayList downloading = new ArrayList();
        ArrayList downloaded = new ArrayList();

        for (Iterator it = map.values().iterator(); it.hasNext();) {
            DownloadTask task = (DownloadTask) it.next();
            if (task.state != 2
                    && task.state != 3
                    && task.state != 0) {
                if (task.state == 1) {
                    // The apk path is the data directory when isInstallPhone is true and the app
                    // directory otherwise, followed by the task name and ".apk".
                    String apkPath = AppHelper.isInstallPhone(context)? AppHelper.dataDirPath
                            + task.name + ".apk" : AppHelper.appDirPath + task.name + ".apk";
                    boolean exists = FileUtils.exists(apkPath);
                    if (exists) {
                        downloaded.add(task);
                    }
                }
            } else {
                downloading.add(task);
            }
        }

        return downloading.size() + downloaded.size();

    }

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id to the four title-bar buttons that initViews
		// registered this listener on.
		switch(v.getId()){
		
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		// Sets the window to 32-bit RGBA pixels before the layout is inflated.
		getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);
		setContentView(R.layout.app_classify_main);
        app = MyApplication.getInstance();
        downloadStore = new DownloadDatabase(context);
        initViews();
        // When the "index" extra is missing, the index defaults to 8.
        initialIndex = getIntent().getIntExtra("index", 8);
        title = getIntent().getStringExtra("title");

        // Initialize the tab type
        AppClassifyHot.setCurrentType(initialIndex);
        AppClassifyNew.setCurrentType(initialIndex);
        ClassifyFragment2.setClassifyType(initialIndex);

        titleView.setText(title);
		viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);  

		setupIndicator();
		
		// The page-change listener is set on the indicator rather than on the pager, because
		// TitlePageIndicator takes over as the pager's listener and forwards page events.
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);
        // Opens on page 1, the hot fragment, which is also the first page onResume tries to
        // refresh.
        viewPager.setCurrentItem(1);
        viewPager.setPageMargin(20);
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Key code 82 dismisses the popup if it is showing and otherwise opens a MoreMenu anchored
        // to the more button. The key still goes on to super.onKeyDown.
        if(keyCode == 82){
            if (popupMenu != null && popupMenu.isPopupShowing()) {
                popupMenu.dismiss();
            } else {
                new MoreMenu(context, moreButton);

            }
	 
        }
        // Key code 4 finishes the activity and is then also passed to super.onKeyDown.
        if(keyCode == 4){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Dismisses an open popup so it does not outlive the paused window.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The badge is recomputed on every resume. Only page 1 or 2 gets a refresh, and only if
        // its fragment has been captured, so the wallpaper page is never refreshed here.
        updateDownloadCount();
        if(viewPager.getCurrentItem()==1){
            if(hotFragment !=null) hotFragment.refresh();
        }else if(viewPager.getCurrentItem()==2){
            if(newFragment !=null)newFragment.refresh();
        }
     }
}
