/*
 * Posts a rating and comment text for the activity's service id and app name through
 * AppHelper.postRate. On a non-null response it closes the activity with RESULT_OK and the
 * returned session id in the "session_id" extra.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.pridelin.market.model.CommentPage;
import com.pridelin.market.control.AppHelper;

class CommitCommentSessionTask extends AsyncTask<String, Void, CommentPage> {

    final AppCommitComment commitActivity;

    String appId;

    String version;

    int rating;

    String content;

    public CommitCommentSessionTask(AppCommitComment activity, String appId, String version,
            int rating, String content) {
        this.commitActivity = activity;
        this.appId = appId;
        this.version = version;
        this.rating = rating;
        this.content = content;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected CommentPage doInBackground(String... params) {
        // serviceId and appName are read from the activity at the moment the background work runs.
        return AppHelper.postRate(commitActivity.serviceId, commitActivity.appName, rating, content);

    }

    @Override
    protected void onPostExecute(CommentPage result) {
        // A failed post (null) leaves the screen open. Otherwise it closes with RESULT_OK
        // whatever session id comes back.
        super.onPostExecute(result);
        if (result == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("session_id", result.sessionId);
        commitActivity.setResult(Activity.RESULT_OK, intent);
        commitActivity.finish();
    }

}
