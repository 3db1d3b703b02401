/*
 * Click handler that finishes the AppIgnore activity it was built with.
 */
package com.pridelin.market.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener{

    final AppIgnore outer;

    FinishClickListener(AppIgnore outer){
        this.outer = outer;
    }
    @Override
    public void onClick(View v){
        outer.finish();
    }
}
