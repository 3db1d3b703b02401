/*
 * Dismisses the dialog whose button was clicked on the comment screen; onClick does not use the
 * stored activity.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class CommentDismissListener implements DialogInterface.OnClickListener {

    final AppComment commentActivity;

    CommentDismissListener(AppComment activity) {
        this.commentActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
