/*
 * Fetches the latest comments for the app in activity.info and fills up to three fixed comment
 * slots on the detail screen. onPreExecute resets the header to the gray no-comments text with
 * every slot hidden. doInBackground fetches a CommentPage, and onPostExecute shows one slot per
 * returned comment in order, switches the header to the blue user-comments text and stores the
 * page in activity.session. A null page or null comment list leaves the no-comments state.
 */
package com.pridelin.market.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.CommentPage;

class CommentsTask extends AsyncTask<String, Long, CommentPage> {

	final AppSubjectDetail activity;
	
	CommentsTask(AppSubjectDetail asd) {
		this.activity = asd;
	}
	
	/**
	 * A null or empty cachedInfo is replaced with an empty string before the request, so the fetch
	 * never receives null there; the value is written back to the activity and persists for later
	 * runs.
	 */
	public CommentPage loadComments(String... params) {
		if (TextUtils.isEmpty(activity.cachedInfo)) {
			activity.cachedInfo = "";
		}
		// Execute params are ignored; id and name come from activity.info, which must be set
		// before the task runs.
		CommentPage page = AppHelper.fetchComments(activity.info.id, activity.info.name, "new", "3", "0", activity.cachedInfo);	
		return page;
	}
	
	public void deliverComments(CommentPage page) {
		super.onPostExecute(page);
		// A null page, a null comment list and an empty list all end in the same state: the gray
		// no-comments header with all three slots hidden.
		if (page != null) {
			if (page.comments != null) {
				if (page.comments.size() == 0) {
					activity.commentTextFlag.setText("暂无评论");
					activity.commentTextFlag.setTextColor(Color.parseColor("#999999"));
					activity.commentLayout1.setVisibility(View.GONE);
					activity.commentLayout2.setVisibility(View.GONE);
					activity.commentLayout3.setVisibility(View.GONE);
				} else if (page.comments.size() == 1) {
					activity.commentTextFlag.setText("用户评论");
					activity.commentTextFlag.setTextColor(Color.parseColor("#3d9ccc"));
					activity.commentLayout1.setVisibility(View.VISIBLE);
					activity.commentLayout2.setVisibility(View.GONE);
					activity.commentLayout3.setVisibility(View.GONE);
					activity.ratingBarScore1.setRating(page.comments.get(0).rating);
					activity.userName1.setText(page.comments.get(0).userName);
					activity.releaseTime1.setText(AppHelper.formatDateSeconds(page.comments.get(0).time));
					activity.commentContent1.setText(page.comments.get(0).content);
				} else if (page.comments.size() == 2) {
					activity.commentTextFlag.setText("用户评论");
					activity.commentTextFlag.setTextColor(Color.parseColor("#3d9ccc"));
					activity.commentLayout1.setVisibility(View.VISIBLE);
					activity.commentLayout2.setVisibility(View.VISIBLE);
					activity.commentLayout3.setVisibility(View.GONE);
					activity.ratingBarScore1.setRating(page.comments.get(0).rating);
					activity.userName1.setText(page.comments.get(0).userName);
					activity.releaseTime1.setText(AppHelper.formatDateSeconds(page.comments.get(0).time));
					activity.commentContent1.setText(page.comments.get(0).content);
					
					activity.ratingBarScore2.setRating(page.comments.get(1).rating);
					activity.userName2.setText(page.comments.get(1).userName);
					activity.releaseTime2.setText(AppHelper.formatDateSeconds(page.comments.get(1).time));
					activity.commentContent2.setText(page.comments.get(1).content);
				} else if (page.comments.size() == 3) {
					activity.commentTextFlag.setText("用户评论");
					activity.commentTextFlag.setTextColor(Color.parseColor("#3d9ccc"));
					activity.commentLayout1.setVisibility(View.VISIBLE);
					activity.commentLayout2.setVisibility(View.VISIBLE);
					activity.commentLayout3.setVisibility(View.VISIBLE);
					activity.ratingBarScore1.setRating(page.comments.get(0).rating);
					activity.userName1.setText(page.comments.get(0).userName);
					activity.releaseTime1.setText(AppHelper.formatDateSeconds(page.comments.get(0).time));
					activity.commentContent1.setText(page.comments.get(0).content);
					
					activity.ratingBarScore2.setRating(page.comments.get(1).rating);
					activity.userName2.setText(page.comments.get(1).userName);
					activity.releaseTime2.setText(AppHelper.formatDateSeconds(page.comments.get(1).time));
					activity.commentContent2.setText(page.comments.get(1).content);
					
					activity.ratingBarScore3.setRating(page.comments.get(2).rating);
					activity.userName3.setText(page.comments.get(2).userName);
					activity.releaseTime3.setText(AppHelper.formatDateSeconds(page.comments.get(2).time));
					activity.commentContent3.setText(page.comments.get(2).content);
				}
				// The page is kept on the activity only when it has a comment list; on the null
				// paths session keeps its previous value.
				activity.session = page;
			} else {
				activity.commentTextFlag.setText("暂无评论");
				activity.commentTextFlag.setTextColor(Color.parseColor("#999999"));
				activity.commentLayout1.setVisibility(View.GONE);
				activity.commentLayout2.setVisibility(View.GONE);
				activity.commentLayout3.setVisibility(View.GONE);
			}
		} else {
			activity.commentTextFlag.setText("暂无评论");
			activity.commentTextFlag.setTextColor(Color.parseColor("#999999"));
			activity.commentLayout1.setVisibility(View.GONE);
			activity.commentLayout2.setVisibility(View.GONE);
			activity.commentLayout3.setVisibility(View.GONE);
		}
	}
	
	@Override
	public CommentPage doInBackground(String... params) {
		return loadComments(params);
	}
	
	@Override
	public void onPostExecute(CommentPage page) {
		deliverComments(page);
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Resetting here means comments from an earlier run are not left showing while this fetch
		// is pending or after it fails.
		activity.commentLayout1.setVisibility(View.GONE);
		activity.commentLayout2.setVisibility(View.GONE);
		activity.commentLayout3.setVisibility(View.GONE);
		activity.commentTextFlag.setText("暂无评论");
		activity.commentTextFlag.setTextColor(Color.parseColor("#999999"));
	}
	
}
