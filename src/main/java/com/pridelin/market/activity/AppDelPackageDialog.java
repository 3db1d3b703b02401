/*
 * Confirmation dialog for deleting a package: it takes a list position and file path from the
 * launching intent and, only when OK is tapped, hands both back with RESULT_OK (-1). Cancel closes
 * without setting a result, so the caller sees the default canceled result.
 */
package com.pridelin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;

public class AppDelPackageDialog extends BaseActivity implements
		OnClickListener {

	TextView titleView;
	TextView cancelView;
	TextView okView;
	String path;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_del_package_dialog);
		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", -1);
			path = getIntent().getStringExtra("path");
		}

		titleView = (TextView) findViewById(R.id.title);
		cancelView = (TextView) findViewById(R.id.cancel);
		okView = (TextView) findViewById(R.id.ok);
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			// The result carries only position and path, with no index extra.
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("path", path);
			setResult(-1, intent);
			finish();
			break;
		}
	}
}
