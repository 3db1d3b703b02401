/*
 * Loads more comment pages as the user nears the end of the list. onScroll records on the activity
 * the position just past the last visible row and the total row count. onScrollStateChanged starts
 * a CommentLoadTask2 for the next 30 comments when scrolling stops within three rows of the end.
 * The last task started is kept, and no new one starts until it has finished.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;

class CommentScrollListener implements android.widget.AbsListView.OnScrollListener {

    final AppComment commentActivity;

    private CommentLoadTask2 loadingTask;

    CommentScrollListener(AppComment activity) {
        this.commentActivity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        commentActivity.loadedCount = firstVisibleItem + visibleItemCount;
        commentActivity.totalPages = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A null pendingList disables paging; an empty one means the last page came back empty, so
        // the footer is removed instead.
        if (commentActivity.pendingList != null) {
            if (!commentActivity.pendingList.isEmpty()) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && commentActivity.loadedCount >= commentActivity.totalPages - 3
                        && (loadingTask == null
                                || loadingTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    commentActivity.pageNumber++;
                    // Pages hold 30 comments; after the increment pageNumber 2 gives offset 30 and
                    // pageNumber 3 gives offset 60.
                    int offset = (commentActivity.pageNumber - 1) * 30;
                    CommentLoadTask2 task = new CommentLoadTask2(commentActivity,
                            false, String.valueOf(30), String.valueOf(offset), "new");
                    loadingTask = task;
                    if (Build.VERSION.SDK_INT >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            } else {
                commentActivity.removeLoadingFooter();
            }
        }
    }

}
