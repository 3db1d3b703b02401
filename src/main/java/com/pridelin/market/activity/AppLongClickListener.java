/*
 * Opens DialogActivity for one download row on a long press. It passes the row index as the
 * "position" extra and starts the activity for a result with request code 102 through the
 * adapter's manager activity.
 */
package com.pridelin.market.activity;

import android.content.Intent;
import android.view.View;

import com.pridelin.market.control.DebugLog;

class AppLongClickListener implements View.OnLongClickListener {

	final DownloadListAdapter outer;
	private final int position;
	/**
	 * The position is captured when the listener is built, not read from the view when it is
	 * pressed.
	 */
	AppLongClickListener(DownloadListAdapter outer,int pos){
		this.outer = outer;
		position = pos;
	}

	@Override
	public boolean onLongClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		DebugLog.error("tag", "tree appdownload is:"+position);
		intent.setClass(outer.manager, DialogActivity.class);		
		outer.manager.startActivityForResult(intent, 102);

		// Returning true consumes the long press, so no click follows on release.
		return true;
	}

}
