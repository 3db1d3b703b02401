/*
 * Submits the user's comment while a progress dialog is shown. A response with a session id
 * returns that id to the caller and records the comment locally. The id is saved per service id in
 * the download manager. An AppItemInfo is stored whose fields carry the comment: title the text,
 * index the rating, iconUrl the package name and url the submission date. DetailCommentsTask reads
 * that item back to show the user's own comment. A null response or one without a session id only
 * closes the dialog, and the screen stays open.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pridelin.market.model.CommentPage;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

class CommitCommentTask extends AsyncTask<String, Void, CommentPage> {

    final AppCommitComment commitActivity;

    String appId;

    String version;

    int rating;

    String content;

    String extraInfo;

    public CommitCommentTask(AppCommitComment activity, String appId, String version, int rating,
            String content, String extraInfo) {
        this.commitActivity = activity;
        this.appId = appId;
        this.version = version;
        this.rating = rating;
        this.content = content;
        this.extraInfo = extraInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A new dialog is made for each run and kept on the activity so onPostExecute can dismiss
        // it.
        commitActivity.progressDialog = new ProgressDialog(commitActivity);
        commitActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        commitActivity.progressDialog.setTitle("请稍等");
        commitActivity.progressDialog.setMessage("正在发送评论...");
        commitActivity.progressDialog.show();
    }

    @Override
    protected CommentPage doInBackground(String... params) {
        // A null or empty extraInfo is sent as an empty string.
        if(TextUtils.isEmpty(extraInfo))
            extraInfo = "";
        
        return AppHelper.postComment(commitActivity.serviceId, commitActivity.appName, rating, content, extraInfo);
    }

    @Override
    protected void onPostExecute(CommentPage result) {
        super.onPostExecute(result);
        commitActivity.progressDialog.dismiss();
        DebugLog.error("tag", "tree post run is null:" + (result == null));
        if (result != null) {
            DebugLog.error("35hwm", "result.sessionId=" + result.sessionId);
            if (result.sessionId != null) {
                Intent intent = new Intent();
                intent.putExtra("session_id", result.sessionId);
                commitActivity.setResult(Activity.RESULT_OK, intent);
                commitActivity.downloadManager.saveCommentSessionId(commitActivity.serviceId, result.sessionId);
                AppItemInfo appTemp = new AppItemInfo();
                appTemp.title = content;
                appTemp.index = rating;
                appTemp.iconUrl = commitActivity.packageName;
                // Saved as text from formatDateDash; DetailCommentsTask compares it with today's
                // date to decide when to delete this saved comment.
                appTemp.url = AppHelper.formatDateDash(System.currentTimeMillis());
                commitActivity.downloadManager.addEvaluate(appTemp);
                commitActivity.finish();
            }

        }

    }

}
