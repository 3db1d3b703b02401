/*
 * Non-cancelable progress dialog fragment. newInstance stores the message under the "info"
 * argument, onCreateDialog builds a plain Dialog in the MyAlertDialog style, and onCreateView
 * inflates the layout that shows the message.
 */
package com.pridelin.market.control;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelin.market.R;

public class ProgressDialogFragment extends DialogFragment {
	
	public static ProgressDialogFragment newInstance(String text) {
		ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("info", text);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.progress_dialog_fragment, null);
		TextView text = (TextView) view.findViewById(R.id.progress_txt);
		// Reads the message stored by newInstance; with no arguments bundle, this call fails.
		text.setText(getArguments().getString("info"));
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialog);
		// Blocks back-key and outside-touch dismissal, so the dialog stays until code dismisses
		// it.
		setCancelable(false);
		return dialog;
	}
}
