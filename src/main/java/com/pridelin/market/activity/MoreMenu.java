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

/**
 * Four-item popup menu. Constructing it builds the menu and shows it straight away over the given
 * view.
 */
public class MoreMenu {

	public Context context;
	MyApplication app;
	QuickActionPopup popupMenu;

	public MoreMenu(Context paramContext,View paramView) {
		this.context = paramContext;
		this.app = MyApplication.getInstance();
		initMenu(paramView);
	}

	final void startUpdateService() {
		// Asks the download service, by action name, for type 7, then stops MarketService.
		Intent localIntent = new Intent("com.download.services.IDownloadService");
		localIntent.putExtra("type", 7);
		this.context.startService(localIntent);
		stopMarketService();
	}

	private void initMenu(View paramView) {

		ActionItem localActionItem1 = new ActionItem();
		localActionItem1.setTitle("我的应用");
		localActionItem1.setClickListener(new MyAppsMenuClickListener(this));

		ActionItem localActionItem2 = new ActionItem();
		localActionItem2.setTitle("设置");
		localActionItem2.setClickListener(new SettingsMenuListener(this));

		ActionItem localActionItem3 = new ActionItem();
		localActionItem3.setTitle("关于");
		localActionItem3.setClickListener(new AboutMenuListener(this));

		ActionItem localActionItem4 = new ActionItem();
		localActionItem4.setTitle("退出");
		// The fourth item is handled by ResetDataListener.
		localActionItem4.setClickListener(new ResetDataListener(this));

		this.popupMenu = new QuickActionPopup(paramView);
		// Animation style 2 is passed to QuickActionPopup as given.
		this.popupMenu.setAnimStyle(2);
		this.popupMenu.addItem(localActionItem1);
		this.popupMenu.addItem(localActionItem2);
		this.popupMenu.addItem(localActionItem3);
		this.popupMenu.addItem(localActionItem4);
		this.popupMenu.showPopup();
	}

	/**
	 * Clears download and sort preferences, cancels notifications, stops MarketService and empties
	 * the application's three maps. Each map is skipped when null.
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
