/*
 * Fetches one page of comments for the activity's app and merges it into commentCache. It then
 * sets which of the list, empty text, failure view and loading indicator are visible. The offset
 * and page-size strings given at construction select the page. The session id from each response
 * is stored on the activity and sent with the next request. The returned list is also kept as
 * pendingList, which CommentScrollListener checks before loading more.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import com.pridelin.market.model.CommentInfo;
import com.pridelin.market.model.CommentPage;
import com.pridelin.market.control.AppHelper;

class CommentLoadTask2 extends AsyncTask<String, Void, CommentPage> {

    final AppComment commentActivity;

    boolean showLoading;

    /**
     * Page size and offset are sent as text, e.g. "30" and "60" for the third page.
     */
    String pageSize;

    String offset;

    String sortType;

    public CommentLoadTask2(AppComment activity, boolean showLoading, String pageSize,
            String offset, String sortType) {
        this.commentActivity = activity;
        this.showLoading = showLoading;
        this.pageSize = pageSize;
        this.offset = offset;
        this.sortType = sortType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showLoading) {
            commentActivity.suggestLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected CommentPage doInBackground(String... params) {
        // A null or empty session id is sent as an empty string.
        if(TextUtils.isEmpty(commentActivity.sessionId))
            commentActivity.sessionId = "";
        return AppHelper.fetchComments(commentActivity.appInfo.id,
                commentActivity.appInfo.url, sortType, pageSize, offset, commentActivity.sessionId);
    }

    @Override
    protected void onPostExecute(CommentPage result) {
        super.onPostExecute(result);
        ArrayList<CommentInfo> comments = commentActivity.commentCache.items;
        if (result != null) {
            if (result.comments != null) {
                // For the first page the cache takes the returned list itself.
                if (comments == null) {
                    comments = new ArrayList<CommentInfo>();
                    comments = result.comments;
                    commentActivity.commentCache.items = comments;
                } else {
                    // An empty later page means there is nothing more to load, so the footer goes;
                    // the addAll below then adds nothing.
                    if (result.comments.isEmpty()) {
                        commentActivity.removeLoadingFooter();
                    }
                    commentActivity.commentCache.items.addAll(result.comments);
                }
                commentActivity.commentAdapter.setComments(commentActivity.commentCache.items);
                commentActivity.commentContentLayout.setVisibility(View.VISIBLE);
                commentActivity.commentList.setVisibility(View.VISIBLE);
                commentActivity.bottomLayout.setVisibility(View.VISIBLE);
                commentActivity.suggestLoading.setVisibility(View.GONE);
                commentActivity.suggestNull.setVisibility(View.GONE);
                // Fewer than 10 comments in this response also removes the footer; the check
                // counts this page only, not the whole cache.
                if (result.comments.size() < 10) {
                    commentActivity.removeLoadingFooter();
                }
            } else {
                // A response without a comment list shows the no-comments text and clears the
                // adapter.
                commentActivity.commentNullText.setVisibility(View.VISIBLE);
                commentActivity.commentContentLayout.setVisibility(View.GONE);
                commentActivity.bottomLayout.setVisibility(View.GONE);
                commentActivity.commentList.setVisibility(View.GONE);
                commentActivity.suggestLoading.setVisibility(View.GONE);
                commentActivity.suggestNull.setVisibility(View.GONE);
                commentActivity.commentAdapter.setComments(null);
                commentActivity.removeLoadingFooter();
            }
            // In the branch above this stores null, and a null pendingList stops
            // CommentScrollListener from loading further pages.
            commentActivity.pendingList = result.comments;
            commentActivity.sessionId = result.sessionId;
            
        } else {
            // A null result from fetchComments shows the suggestNull view in place of the list.
            commentActivity.commentAdapter.setComments(null);
            commentActivity.suggestNull.setVisibility(View.VISIBLE);
            commentActivity.commentNullText.setVisibility(View.GONE);
            commentActivity.bottomLayout.setVisibility(View.GONE);
            commentActivity.commentList.setVisibility(View.GONE);
            commentActivity.commentContentLayout.setVisibility(View.GONE);
            commentActivity.suggestLoading.setVisibility(View.GONE);
            commentActivity.removeLoadingFooter();
        }

        // Runs on every path so the adapter redraws after its list was replaced, extended or
        // cleared.
        commentActivity.commentAdapter.notifyDataSetChanged();
    }

}
