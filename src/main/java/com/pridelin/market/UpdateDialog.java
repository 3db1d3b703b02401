/*
 * Activity shown as a confirmation dialog for an app update. show starts it for a result with type
 * 1 and the force flag, and onCreate picks the title from that flag. The OK button returns
 * RESULT_OK (-1), cancel returns RESULT_CANCELED (0), and both close the screen.
 */
package com.pridelin.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class UpdateDialog extends Activity implements View.OnClickListener {
    TextView cancelButton;
    TextView okButton;
    TextView titleView;

    private static Intent createIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UpdateDialog.class);
        return intent;
    }

    public static void show(Activity activity, boolean needForceUpdate, int requestCode) {
        Intent intent = createIntent(activity);
        intent.putExtra("type", 1);
        intent.putExtra("forceupdate", needForceUpdate);
        activity.startActivityForResult(intent, requestCode);
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.cancel:
                setResult(0);
                finish();
                return;
            case R.id.ok:
                setResult(-1);
                finish();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.update_dialog);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);
        // finish() does not end onCreate, so for a missing type the views are still bound and the
        // listeners still set.
        if (type == -1) {
            finish();
        }
        this.titleView = (TextView) findViewById(R.id.title);
        this.okButton = (TextView) findViewById(R.id.ok);
        this.cancelButton = (TextView) findViewById(R.id.cancel);
        switch (type) {
            case 1:
                boolean needForceUpdate = intent.getBooleanExtra("forceupdate", false);
                // The force flag changes only the title text; both buttons stay active, and cancel
                // still returns 0.
                if (needForceUpdate) {
                    this.titleView.setText("程序必须更新到最新版本才能继续使用!");
                } else {
                    this.titleView.setText("发现新版本，是否升级？");
                }
                break;
        }
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
