/*
 * Feedback screen where the user types a suggestion and sends it. The send button checks for a
 * local IP address and non-empty text, hides the keyboard, and hands the text to
 * SuggestSubmitTask. The back button closes the screen. showSubmitDialog lets callers replace or
 * remove a single progress dialog. The window resizes for the soft keyboard, and resize events go
 * to SuggestFocusListener.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.util.TaskExecutor;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.ProgressDialogFragment;
import com.pridelin.market.control.ResizeRelativeLayout;

public class SuggestActivity extends FragmentActivity implements OnClickListener {
    ImageView sendButton;
    EditText inputText;
    LinearLayout backButton;
    /**
     * Set to this in onCreate. It is used as the Context for toasts and keyboard calls, so those
     * need onCreate to have run.
     */
    Activity activity;
    ProgressDialogFragment progressDialog;

    LinearLayout background;
    ResizeRelativeLayout suggestContain;

    int minLength = 100;
    int maxLength = 200;

    private void initViews() {
        // Adjust-resize shrinks the window content when the keyboard opens, so the container's
        // size changes reach its resize listener.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sendButton = (ImageView) findViewById(R.id.suggest_send);

        inputText = (EditText) findViewById(R.id.suggest_input);
        backButton = (LinearLayout) findViewById(R.id.suggest_back);
        suggestContain = (ResizeRelativeLayout) findViewById(R.id.suggest_contain);
        background = (LinearLayout) findViewById(R.id.sug_bg);
        suggestContain.setOnResizeListener(new SuggestFocusListener(this));

        bindClickListeners();
    }

    private void bindClickListeners() {
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Always dismisses any current dialog first, ignoring any exception from dismiss. When the
     * flag is true, a new submitting dialog is then shown under the tag "dialog"; when false, the
     * call only dismisses. The old reference is kept after a dismiss, so a later call dismisses it
     * again inside the same try.
     */
    void showSubmitDialog(boolean flag) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
        if (flag) {
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.in_submit));
            progressDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggest_back:
                finish();
                break;
            case R.id.suggest_send:
                // An empty local IP is taken as no network, and the send stops with a toast before
                // the text is even read.
                String currentIp = AppHelper.getLocalIp();
                if(TextUtils.isEmpty(currentIp)){
                    Toast.makeText(activity, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = inputText.getText().toString();
                // Only empty text is rejected. Text made only of spaces still passes to the task.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(activity, getString(R.string.null_content), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppHelper.hideKeyboard(activity, inputText);
                SuggestSubmitTask task = new SuggestSubmitTask(this);
                // From API 11 on, the task goes through TaskExecutor; earlier versions use plain
                // execute.
                if (Build.VERSION.SDK_INT >= 11) {
            		TaskExecutor.execute(task, new String[]{content});
            	} else {
            		task.execute(new String[]{content});
            	}
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.suggestactivity);
        activity = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputText.requestFocus();
        AppHelper.scheduleHide(activity, inputText);
    }
}
