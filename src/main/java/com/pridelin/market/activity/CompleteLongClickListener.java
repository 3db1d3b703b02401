package com.pridelin.market.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnLongClickListener;

class CompleteLongClickListener implements OnLongClickListener {
	final DownloadListAdapter adapter;
	private final int position;

	CompleteLongClickListener(final DownloadListAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		final Intent dialogIntent = new Intent();
		dialogIntent.putExtra("position", position);
		dialogIntent.setClass(adapter.manager, AppCompleteDialog.class);
		// The dialog result returns under request code 103. Returning true consumes the press,
		// so releasing doesn't also fire the detail click.
		adapter.manager.startActivityForResult(dialogIntent, 103);
		return true;
	}
}
