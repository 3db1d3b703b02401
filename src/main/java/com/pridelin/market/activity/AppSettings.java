/*
 * Settings screen that mirrors four stored preferences read and written through AppHelper, and
 * offers housekeeping and outbound actions. onCreate binds every view and listener in initViews,
 * then updateViewStates loads the checkbox states. It also enables the clear-search and
 * delete-package rows from the search history count and from the APK files found on mounted
 * external storage. A row click flips the stored flag and its checkbox, and the checkbox listener
 * then writes the same flag again. The five action rows share one lastClickTime, so a press on any
 * of them within 800 ms of another accepted press is ignored.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.util.SearchHistoryStore;

import java.io.File;

/**
 * 设置界面
 */
public class AppSettings extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Each box's change listener writes its preference; the listeners are wired in initViews
	 * before updateViewStates sets the initial states.
	 */
	CheckBox updateNotifyCheckBox, wifiCheckBox, installAfterDownloadedCheckBox,
			deletePackageCheckBox;

	RelativeLayout updateNotifyLayout, wifiLayout,
			installAfterDownloadedLayout, deletePackageLayout, clearSearchLayout,
			deleteDownloadedPackageLayout, evaluateLayout, shareAppLayout,
			sendMailLayout, versionLayout;

	LinearLayout backLayout;

	SearchHistoryStore searchHistory;
	
	TextView searchTextView, deletePageTextView, appSetNameTextView, other_txt,deleteSearchKeyTextView;
	
	Context context;
	
	/**
	 * Time in milliseconds of the last accepted press, shared by the clear, delete, evaluate,
	 * share and feedback rows; the starting value of zero lets the first press through.
	 */
	long lastClickTime=0L;
	
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.btn_back);

		updateNotifyLayout = (RelativeLayout) findViewById(R.id.btn_update_notify);
		wifiLayout = (RelativeLayout) findViewById(R.id.btn_wifi);
		clearSearchLayout = (RelativeLayout) findViewById(R.id.btn_clear_search);
		installAfterDownloadedLayout = (RelativeLayout) findViewById(R.id.btn_install_after_downloaded);
		deletePackageLayout = (RelativeLayout) findViewById(R.id.btn_delete_package);
		deleteDownloadedPackageLayout = (RelativeLayout) findViewById(R.id.btn_delete_downloaded_package);
		backLayout.setOnClickListener(this);
		updateNotifyLayout.setOnClickListener(this);
		wifiLayout.setOnClickListener(this);
		clearSearchLayout.setOnClickListener(this);
		installAfterDownloadedLayout.setOnClickListener(this);
		deletePackageLayout.setOnClickListener(this);
		deleteDownloadedPackageLayout.setOnClickListener(this);
		
		evaluateLayout = (RelativeLayout) findViewById(R.id.btn_evaluate);
		shareAppLayout = (RelativeLayout) findViewById(R.id.btn_share_app);
		sendMailLayout = (RelativeLayout) findViewById(R.id.btn_send_mail);
		versionLayout = (RelativeLayout) findViewById(R.id.btn_version);
		evaluateLayout.setOnClickListener(this);
		shareAppLayout.setOnClickListener(this);
		sendMailLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);


		updateNotifyCheckBox = (CheckBox) findViewById(R.id.checkbox_update_notify);
		wifiCheckBox = (CheckBox) findViewById(R.id.checkbox_wifi);
		installAfterDownloadedCheckBox = (CheckBox) findViewById(R.id.checkbox_install_after_downloaded);
		deletePackageCheckBox = (CheckBox) findViewById(R.id.checkbox_delete_package);
		updateNotifyCheckBox.setOnCheckedChangeListener(this);
		wifiCheckBox.setOnCheckedChangeListener(this);
		installAfterDownloadedCheckBox.setOnCheckedChangeListener(this);
		deletePackageCheckBox.setOnCheckedChangeListener(this);
		 
		 searchTextView = (TextView)findViewById(R.id.search_txt);

		deletePageTextView = (TextView)findViewById(R.id.delete_page_txt);
		 
		appSetNameTextView = (TextView)findViewById(R.id.appsetname);
		other_txt = (TextView)findViewById(R.id.other_txt);
		
		deleteSearchKeyTextView = (TextView)findViewById(R.id.app_settings_del_serch_key);
		
		//低版本系统下标题加粗
		if (Build.VERSION.SDK_INT < 14) 
	    {
		 appSetNameTextView.getPaint().setFakeBoldText(true);
	     other_txt.getPaint().setFakeBoldText(true);
	    }
	}

	/**
	 * 启动
	 */
	public static void start(Context context) {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task to the front and
		// finishes the activities above it, instead of stacking a second settings screen.
		Intent set = new Intent();
		set.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		set.setClass(context, AppSettings.class);
		context.startActivity(set);
	}
	
	public static void deleteFilesAsync(File directory) {
		
		// Deletion runs on a new plain thread so the file walk does not block the UI thread; the
		// caller gets no signal when it finishes.
		new Thread(new DeleteFilesTask(directory)).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings);
		// initViews must run first because updateViewStates uses the views it looks up. Because
		// the listeners are already attached, setting the initial checked states calls
		// onCheckedChanged, which writes back the same stored values.
		initViews();
		updateViewStates();
		// context is only read by onClick, which cannot run before onCreate returns, so assigning
		// it last is enough.
		context = this;
	}

	/**
	 * 初始化界面
	 */
	private void updateViewStates() {
		// A new SearchHistoryStore is created on each refresh and kept for the clear-search click.
		searchHistory = new SearchHistoryStore(this);
		updateNotifyCheckBox.setChecked(AppHelper.isNotifyEnabled(this));
		wifiCheckBox.setChecked(AppHelper.isWifiOnly(this));
		installAfterDownloadedCheckBox.setChecked(AppHelper.isInstallEnabled(this));
		deletePackageCheckBox.setChecked(AppHelper.isDeleteEnabled(this));
		// 判断是否有搜索记录
		if (searchHistory.getHistoryCount() == 0) {
			clearSearchLayout.setEnabled(false);
			searchTextView.setTextColor(Color.parseColor("#a4a4a4"));
			deleteSearchKeyTextView.setTextColor(Color.parseColor("#c4c4c4"));
		} else if (searchHistory.getHistoryCount() > 0) {
			clearSearchLayout.setEnabled(true);
			searchTextView.setTextColor(Color.parseColor("#333333"));
			deleteSearchKeyTextView.setTextColor(Color.parseColor("#505050"));
		}
		// 判断是否存在下载的安装包APK
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage the APK directories are not scanned at all and the
		// delete row stays disabled.
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			deleteDownloadedPackageLayout.setEnabled(false);
			deletePageTextView.setTextColor(Color.parseColor("#a4a4a4"));
		} else {
			// Both download directories are counted, so the row is enabled if either holds at
			// least one APK at any depth.
			int appDirCount = countApkFiles(new File(AppHelper.appDirPath));
			int dataDirCount = countApkFiles(new File(AppHelper.dataDirPath));
			if (appDirCount == 0 && dataDirCount == 0) {
				deleteDownloadedPackageLayout.setEnabled(false);
				deletePageTextView.setTextColor(Color.parseColor("#a4a4a4"));
			} else {
				deleteDownloadedPackageLayout.setEnabled(true);
				deletePageTextView.setTextColor(Color.parseColor("#505050"));
			}
		}
	}

	private void shareApp() {
			String subject = getString(R.string.setting_share_title);
			Intent msg = new Intent(Intent.ACTION_SEND);
			msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			msg.setType("text/plain");
			msg.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The body text is the subject string followed by the suggestion string.
			msg.putExtra(Intent.EXTRA_TEXT, subject + getString(R.string.setting_share_suggest));
			// If no activity can take the chooser, startActivity throws and a toast is shown
			// instead of crashing.
			try {
				(AppSettings.this)
						.startActivity(Intent.createChooser(msg, "更多分享"));
			} catch (Exception e) {
				Toast.makeText(AppSettings.this, "没有找到分享软件!",
						Toast.LENGTH_SHORT).show();
			}
		
	}

	private void openMarket() {
		 // The market: scheme opens the app's listing in an installed store app; with none
		 // installed, startActivity throws ActivityNotFoundException and the toast reports it.
		 Uri uri = Uri.parse("market://details?id=com.pridelin.market");
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 try {
		 this.startActivity(intent);
		 } catch (Exception e) {
		 Toast.makeText(AppSettings.this, "没有找到市场相关应用",
		 Toast.LENGTH_SHORT).show();
		 }
	}

	private void sendMail() {
		Intent mail = new Intent();
		mail.setClass(AppSettings.this, SuggestActivity.class);
		AppSettings.this.startActivity(mail);
	}

	/**
	 * Recursively counts files whose names end in .apk (case-sensitive) under directory. Example:
	 * a.apk, notes.txt and sub/b.apk give 1 + 0 + 1 = 2. A missing or unreadable directory, where
	 * listFiles returns null, counts as 0.
	 */
	public int countApkFiles(File directory) {
		int count = 0;
		File file = null;
		File[] childFiles = directory.listFiles();
		// 目录不存在或无法读取
		if (childFiles == null) {
			return 0;
		}
		for (int i = 0; i < childFiles.length; i++) {
			file = childFiles[i];
			if (file.isDirectory()) {
				count += countApkFiles(file);
			} else {
				if (file.getName().endsWith(".apk")) {
					count += 1;
				}
			}
		}
		return count;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box writes its own preference with the new state, and ids not listed are ignored.
		// Programmatic setChecked calls from onClick and updateViewStates also arrive here.
		switch (buttonView.getId()) {
		case R.id.checkbox_update_notify:
			if (isChecked) {
				AppHelper.setNotifyFlag(AppSettings.this, true);
			} else {
				AppHelper.setNotifyFlag(AppSettings.this, false);
			}
			break;
		case R.id.checkbox_wifi:
			if (isChecked) {
				AppHelper.setWifiOnly(AppSettings.this, true);
			} else {
				AppHelper.setWifiOnly(AppSettings.this, false);
			}
			break;
		case R.id.checkbox_install_after_downloaded:
			if (isChecked) {
				AppHelper.setInstallFlag(AppSettings.this, true);
			} else {
				AppHelper.setInstallFlag(AppSettings.this, false);
			}
			break;
		case R.id.checkbox_delete_package:
			if (isChecked) {
				AppHelper.setDeleteFlag(AppSettings.this, true);
			} else {
				AppHelper.setDeleteFlag(AppSettings.this, false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_update_notify:
			// The stored flag, not the checkbox, decides the new value. setChecked then fires
			// onCheckedChanged, which stores the same value a second time.
			if (AppHelper.isNotifyEnabled(AppSettings.this)) {
				AppHelper.setNotifyFlag(AppSettings.this, false);
				updateNotifyCheckBox.setChecked(false);
			} else {
				AppHelper.setNotifyFlag(AppSettings.this, true);
				updateNotifyCheckBox.setChecked(true);
			}
			break;
		case R.id.btn_wifi:
			if (AppHelper.isWifiOnly(AppSettings.this)) {
				AppHelper.setWifiOnly(AppSettings.this, false);
				wifiCheckBox.setChecked(false);
			} else {
				AppHelper.setWifiOnly(AppSettings.this, true);
				wifiCheckBox.setChecked(true);
			}
			break;
		case R.id.btn_install_after_downloaded:
			if (AppHelper.isInstallEnabled(AppSettings.this)) {
				AppHelper.setInstallFlag(AppSettings.this, false);
				installAfterDownloadedCheckBox.setChecked(false);
			} else {
				AppHelper.setInstallFlag(AppSettings.this, true);
				installAfterDownloadedCheckBox.setChecked(true);
			}
			break;
		case R.id.btn_delete_package:
			if (AppHelper.isDeleteEnabled(AppSettings.this)) {
				AppHelper.setDeleteFlag(AppSettings.this, false);
				deletePackageCheckBox.setChecked(false);
			} else {
				AppHelper.setDeleteFlag(AppSettings.this, true);
				deletePackageCheckBox.setChecked(true);
			}
			break;
		// 清除历史搜索记录
		case R.id.btn_clear_search:
			long currentTime_1 = System.currentTimeMillis();  
			// With the shared lastClickTime, pressing clear at 1000 ms and then any debounced row
			// at 1500 ms gives 500 < 800. The second press returns without acting and without
			// updating the timestamp.
			if (currentTime_1-lastClickTime < 800) {
			    return;       
			}
			lastClickTime = currentTime_1;
			// After clearing, the row is disabled and dimmed the same way updateViewStates does
			// for an empty history.
			searchHistory.clearHistory();
			Toast.makeText(AppSettings.this, "清除搜索记录成功", Toast.LENGTH_SHORT).show();
			clearSearchLayout.setEnabled(false);
			searchTextView.setTextColor(Color.parseColor("#a4a4a4"));
			deleteSearchKeyTextView.setTextColor(Color.parseColor("#c4c4c4"));
			break;
		// 删除已下载安装包
		case R.id.btn_delete_downloaded_package:
			long currentTime = System.currentTimeMillis();  
			if (currentTime-lastClickTime < 800) {
			    return;       
			}
			lastClickTime = currentTime;
			File deleteDir;
			// Only one directory is passed to the delete task: dataDirPath when
			// AppHelper.isInstallPhone returns true, appDirPath otherwise.
			if (AppHelper.isInstallPhone(context)) {
				deleteDir = new File(AppHelper.dataDirPath);
			} else {
				deleteDir = new File(AppHelper.appDirPath);
			}
			deleteFilesAsync(deleteDir);
			// The toast and the disabled row appear as soon as the thread starts, before its
			// deletion completes.
			Toast.makeText(AppSettings.this, "删除已下载安装包成功", Toast.LENGTH_SHORT).show();
			deleteDownloadedPackageLayout.setEnabled(false);
			deletePageTextView.setTextColor(Color.parseColor("#c4c4c4"));
			break;
		// 去评分
		case R.id.btn_evaluate:
			long currentTime_3 = System.currentTimeMillis();  
			if (currentTime_3-lastClickTime < 800) {
			    return;       
			}
			lastClickTime = currentTime_3;
			openMarket();
			break;
		// 推荐应用
		case R.id.btn_share_app:
			long currentTime_2 = System.currentTimeMillis();  
			if (currentTime_2-lastClickTime < 800) {
			    return;       
			}
			lastClickTime = currentTime_2;
			shareApp();
			break;
		// 建议反馈
		case R.id.btn_send_mail:
			long currentTime_4 = System.currentTimeMillis();  
			if (currentTime_4-lastClickTime < 800) {
			    return;       
			}
			lastClickTime = currentTime_4;
			sendMail();
			break;
		// 当前版本
		case R.id.btn_version:
			// The version row opens the about screen without the debounce check.
			AppAbout.start(this);
			break;
		}
	}

}
