/*
 * Click handler that opens the download manager's popup menu, passing the clicked view on to
 * showPopupMenu.
 */
package com.pridelin.market.activity;

import android.view.View;

class ManagerClickListener implements View.OnClickListener {
	
    final AppDownLoadManager manager;

    ManagerClickListener(AppDownLoadManager downLoadManager) {
        manager = downLoadManager;
    }

    @Override
    public void onClick(View view) {
        manager.showPopupMenu(view);
    }
}
