/*
 * ListAdapter extended with alternate view and item-id lookups by position.
 */
package com.pridelin.market.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface ViewListAdapter extends ListAdapter {
	
	View getView2(int position, View convertView, ViewGroup parent);
	
	long getItemId2(int position);
	
}
