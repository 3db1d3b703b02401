/*
 * Sends feedback text in the background through AppHelper.sendFeedback while the owner's submit
 * dialog is shown. On success it shows a toast and finishes the activity; otherwise it shows a
 * network failure toast.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;

class SuggestSubmitTask extends AsyncTask<String, Void, Boolean> {
	final SuggestActivity owner;

	SuggestSubmitTask(SuggestActivity suggest) {
		this.owner = suggest;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Only the first string argument is sent, so execute must be given at least one.
		String content = params[0];
		return AppHelper.sendFeedback(owner.activity, content);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		owner.showSubmitDialog(false);
		if (result) {
			Toast.makeText(owner.activity,
					owner.getString(R.string.success_sug), Toast.LENGTH_SHORT)
					.show();
			owner.finish();
		} else {
			Toast.makeText(owner.activity,
					owner.getString(R.string.fail_netword), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.showSubmitDialog(true);
	}
}
