/*
 * Closes the comment-submission screen on click by calling finish, without setting a result here.
 */
package com.pridelin.market.activity;

import android.view.View;

class FinishClickListener3 implements View.OnClickListener {

    final AppCommitComment commitActivity;

    FinishClickListener3(AppCommitComment activity) {
        this.commitActivity = activity;
    }

    @Override
    public void onClick(View v) {
        commitActivity.finish();
    }

}
