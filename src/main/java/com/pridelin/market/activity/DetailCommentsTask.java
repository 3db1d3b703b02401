/*
 * Fills up to three comment slots on the app detail screen with the newest server comments, adding
 * the comment saved on this device when a slot is free. doInBackground first deletes that saved
 * comment when DateUtils.isDateAfter(today, savedDate) is true, then fetches three comments.
 * onPostExecute branches on the count: 0 shows only the saved comment or the no-comments heading;
 * 1 or 2 put the saved comment, if any, after the server ones; 3 shows server comments only. A
 * null page or comment list falls back to the saved comment. The saved item is what
 * CommitCommentTask stores: index rating, url date text, title comment.
 */
package com.pridelin.market.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pridelin.market.model.CommentPage;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DateUtils;

class DetailCommentsTask extends AsyncTask<String, Void, CommentPage> {

    final AppDetailActivity detailActivity;

    DetailCommentsTask(AppDetailActivity activity) {
        this.detailActivity = activity;
    }

    /**
     * Starts from the no-comments state so slots from an earlier load are hidden while the request
     * runs.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        detailActivity.commentLayout1.setVisibility(View.GONE);
        detailActivity.commentLayout2.setVisibility(View.GONE);
        detailActivity.commentLayout3.setVisibility(View.GONE);
        detailActivity.commentFlagText.setText("暂无评论");
        detailActivity.commentFlagText.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    protected CommentPage doInBackground(String... params) {
        // A null or empty appKey is sent as an empty session id.
        if(TextUtils.isEmpty(detailActivity.appKey))
            detailActivity.appKey = "";
        
        // Today's date in the same dash format that CommitCommentTask saves, so the two strings
        // can be compared.
        String currentDate = AppHelper.formatDateDash(System.currentTimeMillis());
        // A non-zero comment state is how this class tells that a saved comment exists for the
        // package.
        if(detailActivity.downloader.getCommentState(detailActivity.appInfo.packageName) != 0){
            // The deletion happens here in the background, before onPostExecute reads the comment
            // state again for the same package.
            if(DateUtils.isDateAfter(currentDate, detailActivity.downloader.getEvaluateByPackage(detailActivity.appInfo.packageName).url))
                detailActivity.downloader.deleteEvaluate(detailActivity.appInfo.packageName);
        }
        // Asks for 3 comments from offset 0 sorted as "new", the number of slots on the screen.
        return AppHelper.fetchComments(detailActivity.appInfo.id, detailActivity.appInfo.url, "new", "3",
                "0", detailActivity.appKey);
    }

    @Override
    protected void onPostExecute(CommentPage page) {
        super.onPostExecute(page);
        if (page != null) {
            // A null comment list is handled in the else branch further down; here the list size
            // decides how many slots come from the server.
            if (page.comments != null) {
                // 用户评论为空
                if (page.comments.size() == 0) {
                    // 判断当前应用是否已经评论

                    if (detailActivity.downloader.getCommentState(detailActivity.appInfo.packageName) != 0) {
                        // 设置评论标题样式
                        detailActivity.commentFlagText.setText("用户评论");
                        detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                        detailActivity.commentFlagText.setTextColor(Color.parseColor("#3d9ccc"));
                        // 本地保存的评论信息
                        AppItemInfo taskInfo = detailActivity.downloader
                                .getEvaluateByPackage(detailActivity.appInfo.packageName);
                        // 第一条评论布局
                        detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                        // The saved comment fills slot one: its stored rating, a fixed anonymous
                        // name, the saved date text and the comment text.
                        detailActivity.scoreBar1.setRating(taskInfo.index);
                        // 用户名
                        detailActivity.userName1.setText("匿名");
                        // 释放时间
                        detailActivity.releaseTime1.setText(taskInfo.url);
                        // 评论内容
                        detailActivity.commentContent1.setText(taskInfo.title);
                    }
                    // 未评论该应用
                    else {
                        // 设置评论标题样式
                        detailActivity.commentFlagText.setText("暂无评论");
                        detailActivity.commentFlagText.setTextColor(Color.parseColor("#999999"));
                        // Same hidden state onPreExecute set, applied again when neither server
                        // nor saved comments exist.
                        detailActivity.commentLayout1.setVisibility(View.GONE);
                        detailActivity.commentLayout2.setVisibility(View.GONE);
                        detailActivity.commentLayout3.setVisibility(View.GONE);
                    }
                } else if (page.comments.size() == 1) {
                    // 设置评论标题样式
                    detailActivity.commentFlagText.setText("用户评论");
                    // The heading switches to the user-comments text and its colour whenever at
                    // least one comment is shown.
                    detailActivity.commentFlagText.setTextColor(Color.parseColor("#3d9ccc"));
                    // 第一条评论布局
                    detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                    // Slot two is made visible up front and is hidden again below only when no
                    // saved comment exists.
                    detailActivity.commentLayout2.setVisibility(View.VISIBLE);
                    detailActivity.commentLayout3.setVisibility(View.GONE);
                    // 评论分数
                    detailActivity.scoreBar1.setRating(page.comments.get(0).rating);
                    // 用户名
                    detailActivity.userName1.setText(page.comments.get(0).userName);
                    // 释放时间
                    detailActivity.releaseTime1.setText(AppHelper.formatDateSeconds(page.comments.get(0).time));
                    // 评论内容
                    detailActivity.commentContent1.setText(page.comments.get(0).content);
                    boolean isCommentedTemp = detailActivity.downloader
                            .getCommentState(detailActivity.appInfo.packageName) != 0;
                    // With one server comment the saved comment takes slot two; e.g. one server
                    // comment plus a saved one shows slots one and two and keeps slot three
                    // hidden.
                    if (isCommentedTemp) {
                        // 本地保存的评论信息
                        AppItemInfo taskInfo2 = detailActivity.downloader
                                .getEvaluateByPackage(detailActivity.appInfo.packageName);
                        // 第二条评论布局
                        if (taskInfo2 != null) {
                            detailActivity.scoreBar2.setRating(taskInfo2.index);
                            // 用户名
                            detailActivity.userName2.setText("匿名");
                            // 释放时间
                            detailActivity.releaseTime2.setText(taskInfo2.url);
                            // 评论内容
                            detailActivity.commentContent2.setText(taskInfo2.title);

                        }

                    } else {
                        // No saved comment: only slot one shows.
                        detailActivity.commentLayout2.setVisibility(View.GONE);
                    }

                } else if (page.comments.size() == 2) {
                    // 设置评论标题样式
                    detailActivity.commentFlagText.setText("用户评论");
                    detailActivity.commentFlagText.setTextColor(Color.parseColor("#3d9ccc"));
                    // 第一条评论布局
                    detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                    detailActivity.commentLayout2.setVisibility(View.VISIBLE);
                    // All three slots start visible; slot three is hidden below when there is no
                    // saved comment to put in it.
                    detailActivity.commentLayout3.setVisibility(View.VISIBLE);
                    // 评论分数
                    detailActivity.scoreBar1.setRating(page.comments.get(0).rating);
                    // 用户名
                    detailActivity.userName1.setText(page.comments.get(0).userName);
                    // 释放时间
                    detailActivity.releaseTime1.setText(AppHelper.formatDateSeconds(page.comments.get(0).time));
                    // 评论内容
                    detailActivity.commentContent1.setText(page.comments.get(0).content);
                    // 第二条评论布局
                    detailActivity.scoreBar2.setRating(page.comments.get(1).rating);
                    // 用户名
                    detailActivity.userName2.setText(page.comments.get(1).userName);
                    // 释放时间
                    detailActivity.releaseTime2.setText(AppHelper.formatDateSeconds(page.comments.get(1).time));
                    // 评论内容
                    detailActivity.commentContent2.setText(page.comments.get(1).content);

                    boolean isCommentedTemp = detailActivity.downloader
                            .getCommentState(detailActivity.appInfo.packageName) != 0;
                    // Two server comments leave slot three for the saved comment.
                    if (isCommentedTemp) {
                        // 本地保存的评论信息
                        AppItemInfo taskInfo2 = detailActivity.downloader
                                .getEvaluateByPackage(detailActivity.appInfo.packageName);
                        // 第三条评论布局
                        detailActivity.scoreBar3.setRating(taskInfo2.index);
                        // 用户名
                        detailActivity.userName3.setText("匿名");
                        // 释放时间
                        detailActivity.releaseTime3.setText(taskInfo2.url);
                        // 评论内容
                        detailActivity.commentContent3.setText(taskInfo2.title);
                    } else {
                        detailActivity.commentLayout3.setVisibility(View.GONE);
                    }

                } else if (page.comments.size() == 3) {
                    // 设置评论标题样式
                    detailActivity.commentFlagText.setText("用户评论");
                    detailActivity.commentFlagText.setTextColor(Color.parseColor("#3d9ccc"));
                    // 第一条评论布局
                    detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                    detailActivity.commentLayout2.setVisibility(View.VISIBLE);
                    // With three server comments the saved comment is not shown; every slot holds
                    // a server comment.
                    detailActivity.commentLayout3.setVisibility(View.VISIBLE);
                    // 评论分数
                    detailActivity.scoreBar1.setRating(page.comments.get(0).rating);
                    // 用户名
                    detailActivity.userName1.setText(page.comments.get(0).userName);
                    // 释放时间
                    detailActivity.releaseTime1.setText(AppHelper.formatDateSeconds(page.comments.get(0).time));
                    // 评论内容
                    detailActivity.commentContent1.setText(page.comments.get(0).content);
                    // 第二条评论布局
                    detailActivity.scoreBar2.setRating(page.comments.get(1).rating);
                    // 用户名
                    detailActivity.userName2.setText(page.comments.get(1).userName);
                    // 释放时间
                    detailActivity.releaseTime2.setText(AppHelper.formatDateSeconds(page.comments.get(1).time));
                    // 评论内容
                    detailActivity.commentContent2.setText(page.comments.get(1).content);
                    // 第三条评论布局
                    detailActivity.scoreBar3.setRating(page.comments.get(2).rating);
                    // 用户名
                    detailActivity.userName3.setText(page.comments.get(2).userName);
                    // 释放时间
                    detailActivity.releaseTime3.setText(AppHelper.formatDateSeconds(page.comments.get(2).time));
                    // 评论内容
                    detailActivity.commentContent3.setText(page.comments.get(2).content);
                }
                // Kept on the activity only when the comment list is non-null; a list longer than
                // three matches no branch above, so the slots keep the reset state from
                // onPreExecute.
                detailActivity.session = page;

            }// 评论信息获取失败
            else {

                // A response without a comment list is treated like an empty one: the saved
                // comment is shown if there is one.
                boolean isCommentedTemp = detailActivity.downloader.getCommentState(detailActivity.appInfo.packageName) != 0;
                if (isCommentedTemp) {
                    // 设置评论标题样式
                    detailActivity.commentFlagText.setText("用户评论");
                    detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                    detailActivity.commentFlagText.setTextColor(Color.parseColor("#3d9ccc"));
                    // 本地保存的评论信息
                    AppItemInfo taskInfo = detailActivity.downloader
                            .getEvaluateByPackage(detailActivity.appInfo.packageName);

                    // 第一条评论布局
                    detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                    // Same rendering of the saved comment in slot one as in the empty-list case.
                    detailActivity.scoreBar1.setRating(taskInfo.index);
                    // 用户名
                    detailActivity.userName1.setText("匿名");
                    // 释放时间
                    detailActivity.releaseTime1.setText(taskInfo.url);
                    // 评论内容
                    detailActivity.commentContent1.setText(taskInfo.title);

                } else {
                    // 设置评论标题样式
                    detailActivity.commentFlagText.setText("暂无评论");
                    detailActivity.commentFlagText.setTextColor(Color.parseColor("#999999"));
                    // Back to the reset state: no-comments heading and all three slots hidden.
                    detailActivity.commentLayout1.setVisibility(View.GONE);
                    detailActivity.commentLayout2.setVisibility(View.GONE);
                    detailActivity.commentLayout3.setVisibility(View.GONE);

                }

            }
        } else {

            // A null page takes the same fallback as a missing comment list.
            boolean isCommentedTemp = detailActivity.downloader.getCommentState(detailActivity.appInfo.packageName) != 0;
            if (isCommentedTemp) {
                // 设置评论标题样式
                detailActivity.commentFlagText.setText("用户评论");
                detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                detailActivity.commentFlagText.setTextColor(Color.parseColor("#3d9ccc"));
                // 本地保存的评论信息
                AppItemInfo taskInfo = detailActivity.downloader.getEvaluateByPackage(detailActivity.appInfo.packageName);
                // 第一条评论布局
                detailActivity.commentLayout1.setVisibility(View.VISIBLE);
                // Saved comment in slot one, as in the other fallback branches.
                detailActivity.scoreBar1.setRating(taskInfo.index);
                // 用户名
                detailActivity.userName1.setText("匿名");
                // 释放时间
                detailActivity.releaseTime1.setText(taskInfo.url);
                // 评论内容
                detailActivity.commentContent1.setText(taskInfo.title);
            } else {
                // 设置评论标题样式
                detailActivity.commentFlagText.setText("暂无评论");
                detailActivity.commentFlagText.setTextColor(Color.parseColor("#999999"));
                // No server data and no saved comment: all slots hidden under the no-comments
                // heading.
                detailActivity.commentLayout1.setVisibility(View.GONE);
                detailActivity.commentLayout2.setVisibility(View.GONE);
                detailActivity.commentLayout3.setVisibility(View.GONE);
            }
        }

    }

}
