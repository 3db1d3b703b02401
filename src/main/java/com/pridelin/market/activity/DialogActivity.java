/*
 * Shows a two-choice dialog for the list item given in the "position" extra and returns that
 * position to the caller with RESULT_OK. The result carries "index" 0 for the cancel-load choice
 * or 1 for the app-info choice. The position is -1 when the extra is missing.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;

public class DialogActivity extends BaseActivity implements OnClickListener {
	RelativeLayout cancelLoadView;
	RelativeLayout chatAppInfoView;
	int position;

	/**
	 * Each choice sets its result and finishes at once, so the caller gets a single answer. Clicks
	 * on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_load:
			Intent i = new Intent();
			i.putExtra("position", position);
			i.putExtra("index", 0);
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		case R.id.chat_app_info:
			Intent in = new Intent();
			in.putExtra("position", position);
			in.putExtra("index", 1);
			setResult(Activity.RESULT_OK, in);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_loading_dialog);
		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", -1);
		}
		cancelLoadView = (RelativeLayout) findViewById(R.id.cancel_load);
		chatAppInfoView = (RelativeLayout) findViewById(R.id.chat_app_info);
		cancelLoadView.setOnClickListener(this);
		chatAppInfoView.setOnClickListener(this);

	}

}
