/*
 * Builds a four-entry popup menu (my apps, settings, about, exit) anchored to the given view and
 * shows it at once, inside the constructor. Each entry gets its own click listener, and
 * MyAppsMenuClickListener shows the pattern: it reads this object's context and popup, then
 * dismisses the popup. The object also carries helpers for those listeners: one starts the
 * download service and stops the market service, the other wipes stored and in-memory market
 * state.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.download.util.DownloadPrefs;
import com.pridelin.market.MarketService;
import com.pridelin.market.MyApplication;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.QuickActionPopup;

public class MoreMenu {

	public Context context;
	MyApplication app;
	QuickActionPopup popupMenu;

	public MoreMenu(Context context,View anchor) {
		this.context = context;
		this.app = MyApplication.getInstance();
		initMenu(anchor);
	}

	/**
	 * Starts the service named by the download service action string with extra type 7, then stops
	 * the market service.
	 */
	final void startUpdateService() {
		Intent intent = new Intent("com.download.services.IDownloadService");
		intent.putExtra("type", 7);
		this.context.startService(intent);
		stopMarketService();
	}

	private void initMenu(View anchor) {

		ActionItem myAppsItem = new ActionItem();
		myAppsItem.setTitle("我的应用");
		myAppsItem.setClickListener(new MyAppsMenuClickListener(this));

		ActionItem settingsItem = new ActionItem();
		settingsItem.setTitle("设置");
		settingsItem.setClickListener(new SettingsMenuListener(this));

		ActionItem aboutItem = new ActionItem();
		aboutItem.setTitle("关于");
		aboutItem.setClickListener(new AboutMenuListener(this));

		ActionItem exitItem = new ActionItem();
		exitItem.setTitle("退出");
		exitItem.setClickListener(new ResetDataListener(this));

		// Items are added in display order, and showPopup runs only after all four are added.
		this.popupMenu = new QuickActionPopup(anchor);
		this.popupMenu.setAnimStyle(2);
		this.popupMenu.addItem(myAppsItem);
		this.popupMenu.addItem(settingsItem);
		this.popupMenu.addItem(aboutItem);
		this.popupMenu.addItem(exitItem);
		this.popupMenu.showPopup();
	}

	/**
	 * Resets persisted and cached state: download prefs, sort prefs, update and completion
	 * notifications, the market service, then the application's three maps. Each map is cleared
	 * only when its getter returns non-null.
	 */
	final void clearAllData() {
		DownloadPrefs.clearAll(this.context);
		AppHelper.clearSortPrefs(this.context);
		AppHelper.cancelUpdateNotify(this.context);
		AppHelper.clearUpdateNotify(this.context);
		AppHelper.cancelCompleteNotify(this.context);
		AppHelper.cancelCompleteNotify(this.context);
		stopMarketService();
		if (this.app.getLookupMap() != null) {
			this.app.getLookupMap().clear();
		}
		if (this.app.getSecondaryLookupMap() != null) {
			this.app.getSecondaryLookupMap().clear();
		}
		if (this.app.getUtilMap() != null) {
			this.app.getUtilMap().clear();
		}
	}

	private void stopMarketService() {
		Intent intent = new Intent(this.context, MarketService.class);
		this.context.stopService(intent);
	}
}
