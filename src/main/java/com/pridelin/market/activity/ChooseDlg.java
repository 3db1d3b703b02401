/*
 * A list activity that shows the strings passed in its "voice" extra and hands item clicks to
 * VoiceItemClickListener. Callers open it through start, which uses startActivityForResult with
 * the caller's request code. Pause and resume call the Umeng MobclickAgent; exceptions from the
 * resume call are swallowed.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;

public class ChooseDlg extends BaseActivity {
	ListView list;
	String[] voices;

	public static void start(Activity context,String[] voices,int requestcode) {
		Intent intent = new Intent();
		
		intent.putExtra("voice", voices);
		intent.setClass(context, ChooseDlg.class);
		context.startActivityForResult(intent,requestcode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlgchoose);

		Intent intent = this.getIntent();
		if (intent == null) {
			
			finish();
		}
	 
		// The same array that start put under "voice" becomes the adapter's items.
		voices = intent.getStringArrayExtra("voice");
    	list = (ListView) findViewById(R.id.dlg_list);
        VoiceItemAdapter adapter = new VoiceItemAdapter(this, this);
        adapter.setItems(voices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new VoiceItemClickListener(this));


		 
	}	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any exception here is caught and ignored, so resume continues.
			MobclickAgent.b(this);
		} catch (Exception e) {
		}
	}

}
