/*
 * Reloads the comment screen on click. With network type 0 it hides the content and shows the
 * network-failure layout. Otherwise it shows the loading indicator and refreshes the
 * download-manager badge and icon from the count of pending downloads. It then starts a
 * CommentLoadTask2 for the 30 newest comments at offset 0 and updates the download button.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.pridelin.market.R;
import com.pridelin.market.util.NetworkUtils;

class CommentToggleListener implements View.OnClickListener {

    final AppComment commentActivity;

    CommentToggleListener(AppComment activity) {
        this.commentActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.getNetworkType(commentActivity.context) == 0) {
            commentActivity.suggestLoading.setVisibility(View.GONE);
            commentActivity.commentContentLayout.setVisibility(View.GONE);
            commentActivity.bottomLayout.setVisibility(View.GONE);
            commentActivity.networkFailLayout.setVisibility(View.VISIBLE);
        } else {
            commentActivity.suggestLoading.setVisibility(View.VISIBLE);
            commentActivity.networkFailLayout.setVisibility(View.GONE);
            int pending = commentActivity.countPendingDownloads();
            // No pending downloads hides the badge and uses the plain icon; any other count shows
            // the number, e.g. 2 shows "2", with the other icon.
            if (pending == 0) {
                commentActivity.taskCountText.setVisibility(View.GONE);
                commentActivity.actionBarManagerButton
                        .setImageResource(R.drawable.ic_downloadmanager);
            } else {
                commentActivity.taskCountText.setVisibility(View.VISIBLE);
                String count = String.valueOf(pending);
                commentActivity.taskCountText.setText(count);
                commentActivity.actionBarManagerButton
                        .setImageResource(R.drawable.ic_downloadmanger_actionbar);
            }
            // showLoading is true, so the task shows suggestLoading again in its onPreExecute.
            CommentLoadTask2 task = new CommentLoadTask2(commentActivity, true, "30", "0", "new");
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
            commentActivity.updateDownloadButton();
        }

    }
}
