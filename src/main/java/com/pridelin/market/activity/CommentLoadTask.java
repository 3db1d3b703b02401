/*
 * Loads the newest comments for an app detail screen on a background thread, then fills up to
 * three fixed comment slots on the UI thread. The raw AsyncTask callbacks cast their arguments and
 * forward to typed methods: doInBackground goes to loadComments and onPostExecute goes to
 * showComments. onPreExecute first shows only the loading view. showComments then hides that view
 * and reveals either the content or the empty view. Every view it touches and every input it reads
 * is a field of the shared AppDetailTheme, and that object also receives themeKey and appSession
 * back.
 */
package com.pridelin.market.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.CommentPage;

class CommentLoadTask extends AsyncTask{

    /**
     * Shared screen state. It supplies both the request inputs and the views this task toggles.
     */
    final AppDetailTheme theme;

    CommentLoadTask(AppDetailTheme appDetailTheme) {
        super();
        theme = appDetailTheme;
    }

    /**
     * Runs on the background thread and ignores params. A null or empty themeKey is written back
     * to the shared theme as an empty string, so the fetch never gets null and later readers see
     * the same value. The fixed arguments "new", "3" and "0" are passed as they stand.
     * showComments only has slots for a page of up to three comments.
     */
    public CommentPage loadComments(String[] params) {
        if (TextUtils.isEmpty(theme.themeKey)) {
            theme.themeKey = "";
        }
        CommentPage result = AppHelper.fetchComments(theme.appInfo.id, theme.appInfo.packageName, "new", "3", "0", theme.themeKey);
        return result;
    }

    /**
     * Runs on the UI thread with the page from loadComments, and the list size picks the case.
     * With 0 comments, the grey label shows and all three slots are hidden. With 1, 2 or 3
     * comments, the blue heading shows and that many slots are filled in order from index 0, with
     * the rest hidden. For example, two comments put item 0 in slot 1 and item 1 in slot 2, and
     * slot 3 goes GONE. Each slot gets the rating, user name, time formatted from seconds, and
     * content. A size above 3 changes no slot or label.
     */
    public void showComments(CommentPage c) {
        super.onPostExecute(c);
        if (c != null) {
            if(c.comments != null){
                if (c.comments.size() == 0) {
                    theme.commentTextFlag.setText("暂无评论");
                    theme.commentTextFlag.setTextColor(Color.parseColor("#999999"));
                    theme.commentLayout1.setVisibility(View.GONE);
                    theme.commentLayout2.setVisibility(View.GONE);
                    theme.commentLayout3.setVisibility(View.GONE);

                } else if (c.comments.size() == 1) {
                    theme.commentTextFlag.setText("用户评论");
                    theme.commentTextFlag.setTextColor(Color.parseColor("#3d9ccc"));
                    theme.commentLayout1.setVisibility(View.VISIBLE);
                    theme.commentLayout2.setVisibility(View.GONE);
                    theme.commentLayout3.setVisibility(View.GONE);
                    theme.ratingBar1.setRating(c.comments.get(0).rating);
                    theme.userName1.setText(c.comments.get(0).userName);
                    theme.releaseTime1.setText(AppHelper.formatDateSeconds(c.comments.get(0).time));

                    theme.commentContent1.setText(c.comments.get(0).content);

                } else if (c.comments.size() == 2) {
                    theme.commentTextFlag.setText("用户评论");
                    theme.commentTextFlag.setTextColor(Color.parseColor("#3d9ccc"));
                    theme.commentLayout1.setVisibility(View.VISIBLE);
                    theme.commentLayout2.setVisibility(View.VISIBLE);
                    theme.commentLayout3.setVisibility(View.GONE);
                    theme.ratingBar1.setRating(c.comments.get(0).rating);
                    theme.userName1.setText(c.comments.get(0).userName);
                    theme.releaseTime1.setText(AppHelper.formatDateSeconds(c.comments.get(0).time));

                    theme.commentContent1.setText(c.comments.get(0).content);

                    theme.ratingBar2.setRating(c.comments.get(1).rating);
                    theme.userName2.setText(c.comments.get(1).userName);
                    theme.releaseTime2.setText(AppHelper.formatDateSeconds(c.comments.get(1).time));

                    theme.commentContent2.setText(c.comments.get(1).content);

                } else if (c.comments.size() == 3) {
                    theme.commentTextFlag.setText("用户评论");
                    theme.commentTextFlag.setTextColor(Color.parseColor("#3d9ccc"));
                    theme.commentLayout1.setVisibility(View.VISIBLE);
                    theme.commentLayout2.setVisibility(View.VISIBLE);
                    theme.commentLayout3.setVisibility(View.VISIBLE);
                    theme.ratingBar1.setRating(c.comments.get(0).rating);
                    theme.userName1.setText(c.comments.get(0).userName);
                    theme.releaseTime1.setText(AppHelper.formatDateSeconds(c.comments.get(0).time));

                    theme.commentContent1.setText(c.comments.get(0).content);

                    theme.ratingBar2.setRating(c.comments.get(1).rating);
                    theme.userName2.setText(c.comments.get(1).userName);
                    theme.releaseTime2.setText(AppHelper.formatDateSeconds(c.comments.get(1).time));

                    theme.commentContent2.setText(c.comments.get(1).content);

                    theme.ratingBar3.setRating(c.comments.get(2).rating);
                    theme.userName3.setText(c.comments.get(2).userName);
                    theme.releaseTime3.setText(AppHelper.formatDateSeconds(c.comments.get(2).time));

                    theme.commentContent3.setText(c.comments.get(2).content);

                }
                // Any page with a non-null list is kept here, whatever its size. A null list
                // leaves the previous appSession in place.
                theme.appSession = c; 
            }else{
                // A page with a null list looks like an empty one. Unlike a null page, it still
                // reveals the content and toolbar below.
                theme.commentTextFlag.setText("暂无评论");
                theme.commentTextFlag.setTextColor(Color.parseColor("#999999"));
                theme.commentLayout1.setVisibility(View.GONE);
                theme.commentLayout2.setVisibility(View.GONE);
                theme.commentLayout3.setVisibility(View.GONE);
            }
            // Reached for every non-null page. It hides the loading and empty views and brings
            // back the scroll content and toolbar that onPreExecute hid.
            theme.suggestLoading.setVisibility(View.GONE);
            theme.suggestNull.setVisibility(View.GONE);
            theme.bottomTool.setVisibility(View.VISIBLE);
            theme.scrollView.setVisibility(View.VISIBLE);
        }else {
            // A null page hides the loading view, the content and the toolbar, and shows
            // suggestNull instead.
            theme.commentTextFlag.setText("暂无评论");
            theme.commentTextFlag.setTextColor(Color.parseColor("#999999"));
            theme.commentLayout1.setVisibility(View.GONE);
            theme.commentLayout2.setVisibility(View.GONE);
            theme.commentLayout3.setVisibility(View.GONE);

            theme.suggestLoading.setVisibility(View.GONE);
            theme.suggestNull.setVisibility(View.VISIBLE);
            theme.bottomTool.setVisibility(View.GONE);
            theme.scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        // Forwards to loadComments, which does not read its parameters.
        return loadComments((String[])params);
    }

    @Override
    public void onPostExecute(Object c) {
        // A null result passes the cast and reaches the null branch of showComments.
        showComments((CommentPage)c);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Only the loading view stays visible while the request runs. showComments reverses this
        // for either outcome.
        theme.suggestLoading.setVisibility(View.VISIBLE);
        theme.suggestNull.setVisibility(View.GONE);
        theme.bottomTool.setVisibility(View.GONE);
        theme.scrollView.setVisibility(View.GONE);
    }

}
