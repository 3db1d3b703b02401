/*
 * Two-choice dialog activity that reports the choice back to its caller: it reads a list position
 * from the launching intent and returns it with RESULT_OK (-1) plus an index of 0 for the cancel
 * row or 1 for the app-info row, then closes.
 */
package com.pridelin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;

public class AppCompleteDialog extends BaseActivity implements OnClickListener {
	
	RelativeLayout cancelLayout;
	RelativeLayout chatAppInfoLayout;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_complete_dialog);
		if(getIntent() != null){
			// -1 stands for a missing position extra.
			position = getIntent().getIntExtra("position", -1);
		}
		
		cancelLayout = (RelativeLayout)findViewById(R.id.cancel_load);
		chatAppInfoLayout = (RelativeLayout)findViewById(R.id.chat_app_info);
		cancelLayout.setOnClickListener(this);
		chatAppInfoLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// These index values match those AppDownLoadManager.onActivityResult tests: 0 leads to its
		// cancel branch, 1 to opening the details page.
		switch (v.getId()) {
		case R.id.cancel_load:
			Intent intent_del = new Intent();
			 intent_del.putExtra("position",position);
			 intent_del.putExtra("index",0);
			 setResult(-1,intent_del);
			finish();
			break;
		case R.id.chat_app_info:
			Intent intent = new Intent();
			intent.putExtra("position",position);
			intent.putExtra("index",1);
			setResult(-1,intent);
			finish();
			break;
		}
	}
}
