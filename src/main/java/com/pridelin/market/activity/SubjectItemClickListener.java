/*
 * Opens the AppSubjectItem screen for one entry, passing the entry, its title and a key made of
 * the current subject type name followed by the row position; for example, name "A" at position 2
 * gives "A2".
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.SubjectInfo;

final class SubjectItemClickListener implements View.OnClickListener {
	
	private final SubjectInfo info;
	private final int position;
	final SubjectChildAdapter adapter;
	
	SubjectItemClickListener(SubjectChildAdapter sca, SubjectInfo si, int pos) {
		this.adapter = sca;
		info = si;
		position = pos;
	}

	public void onClick(View v) {
		AppSubjectItem.start(adapter.activity.context, info, adapter.activity.getSubjectTypeName(adapter.activity.index)
						+ String.valueOf(position), info.title);
	}
	
}
