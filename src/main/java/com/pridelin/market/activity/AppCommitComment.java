/*
 * Collects a star rating and optional comment text for one app and sends them in a background
 * task. onCreate reads the session, service, app name and package extras and wires the views.
 * onRatingChanged keeps a text label in step with the stars. onClick checks the rating and picks
 * one of two task classes depending on whether comment text was typed.
 */
package com.pridelin.market.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadDatabase;

public class AppCommitComment extends BaseActivity implements OnClickListener,
		OnRatingBarChangeListener {
	RatingBar ratingBar;
	ImageButton commitButton;
	EditText commentText;
	float rating;
	TextView ratingLevelView;
	TextView appNameView;
	ProgressDialog progressDialog;
	DownloadDatabase downloadManager;
	String sessionId = "";
	String serviceId = "";
	String appName = "";
	String packageName;
	LinearLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_comment);
		downloadManager = new DownloadDatabase(this);
		if (getIntent() != null) {
			// Each getStringExtra returns null when its extra is absent, which overwrites the
			// empty-string defaults above; only appName is checked for null before it is used.
			sessionId = getIntent().getStringExtra("session_id");
			serviceId = getIntent().getStringExtra("serviceid");
			appName = getIntent().getStringExtra("app_name");
			packageName = getIntent().getStringExtra("package_name");
		}
		ratingBar = (RatingBar) findViewById(R.id.ratingBar_score);
		commitButton = (ImageButton) findViewById(R.id.commit);
		commentText = (EditText) findViewById(R.id.comment_text);
		ratingLevelView = (TextView) findViewById(R.id.star_comment);
		appNameView = (TextView) findViewById(R.id.app_name);
		if (appName != null)
			appNameView.setText(appName);
		else
			appNameView.setText("");
		backLayout = (LinearLayout) findViewById(R.id.btn_back);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ratingBar.setOnRatingBarChangeListener(this);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.commit:
			DebugLog.error("35hwm",
					"mRatingBar.getRating()=" + ratingBar.getRating());
			// A zero rating blocks submission with a toast and starts no task. With stars but
			// empty text, a CommitCommentSessionTask gets null in place of the comment; otherwise
			// CommitCommentTask gets the typed text. Either way the float rating is cast to int,
			// so 3.5 stars is sent as 3.
			if (ratingBar.getRating() == 0f) {
				Toast.makeText(AppCommitComment.this, "提交评论需要给评分的哦！",
						Toast.LENGTH_LONG).show();
			} else if (ratingBar.getRating() != 0f
					&& TextUtils.isEmpty(commentText.getText().toString())) {
				// Rating only, no comment text
				CommitCommentSessionTask commitSessionTask = new CommitCommentSessionTask(
						AppCommitComment.this, null, null,
						(int) ratingBar.getRating(), sessionId);
				// From Honeycomb on, plain execute() runs AsyncTasks one at a time on a shared
				// serial executor; the thread pool lets this submission run without waiting behind
				// other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					commitSessionTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					commitSessionTask.execute(new String[0]);
				}

				DebugLog.error("35hwm", "2.AppCommitComment serviceid="
						+ serviceId);
			} else {
				CommitCommentTask commitTask = new CommitCommentTask(this, null,
						null, (int) ratingBar.getRating(), commentText.getText()
								.toString(), sessionId);
				DebugLog.error("tag", "tree send msg is:"
						+ commentText.getText().toString());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					commitTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					commitTask.execute(new String[0]);
				}
				DebugLog.error("35hwm", "1.AppCommitComment serviceid="
						+ serviceId);
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float newRating,
			boolean fromUser) {
		rating = ratingBar.getRating();
		DebugLog.error("35hwm", "onRatingChanged numStars=" + rating);
		// Exact float comparisons map each half-star step to a label, pairing n with n+0.5 from 1
		// upward, so 2.5 shows the same label as 2, and 0.5 joins the 1 to 1.5 label. Any other
		// value, including 0, falls through to the prompt to tap the stars.
		if (rating == 0.5) {
			ratingLevelView.setText("较差");
		} else if (rating == 1 || rating == 1.5) {
			ratingLevelView.setText("较差");
		} else if (rating == 2 || rating == 2.5) {
			ratingLevelView.setText("一般");
		} else if (rating == 3 || rating == 3.5) {
			ratingLevelView.setText("不错");
		} else if (rating == 4 || rating == 4.5) {
			ratingLevelView.setText("推荐");
		} else if (rating == 5) {
			ratingLevelView.setText("力荐");
		} else {
			ratingLevelView.setText("点星星进行评分");
		}

	}
}
