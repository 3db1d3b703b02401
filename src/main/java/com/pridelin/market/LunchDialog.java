/*
 * Activity whose onCreate sets the recommand_dialog layout, builds a RecommendDialog on itself and
 * shows it at once. showDialog needs recommandDialog assigned first, so the order of steps in
 * onCreate matters.
 */
package com.pridelin.market;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.pridelin.market.recommand.RecommendDialog;

public class LunchDialog extends Activity {
	Context context;
	RecommendDialog recommandDialog;
	
	String recommandUrl = "http://setup.example/appdownload/brandapp/sample/1.json";
	
	
	private void showDialog() {
		recommandDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.recommand_dialog);
        
        recommandDialog = new RecommendDialog(this);
        showDialog();
      
    }
}
