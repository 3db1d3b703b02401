/*
 * Registers each instance with the shared ActivityStack before the platform's onCreate runs; that
 * registry is what MarketActivity's back-key exit asks to finish its activities. onDestroy only
 * logs.
 */
package com.pridelin.market;

import android.app.Activity;
import android.os.Bundle;

import com.pridelin.market.control.DebugLog;
import com.pridelin.market.util.ActivityStack;

public class BaseActivity extends Activity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	ActivityStack.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.verbose("tag","BaseActivity onDestory");
    }
}
