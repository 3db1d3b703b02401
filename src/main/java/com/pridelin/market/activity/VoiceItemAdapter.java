/*
 * List adapter that shows a string array for the ChooseDlg dialog, one text row per string.
 * setItems replaces the array, and getCount treats a null array as empty. getItem returns the
 * string, and a row's id is its position.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelin.market.R;

class VoiceItemAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    String items[];
    final ChooseDlg dialog;

    VoiceItemAdapter(ChooseDlg dlgvoice, Context context1) {
        dialog = dlgvoice;
        context = context1;
        inflater = LayoutInflater.from(context);
    }

    public String getItemText(int i) {
        return items[i];
    }

    public void setItems(String as[]) {
        items = as;
    }

    public int getCount() {
        return items != null ? items.length : 0;
    }

    public Object getItem(int i) {
        return getItemText(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates dlg_item only when no view is recycled and stores the new holder as the view's tag.
     * A recycled view supplies its holder from the tag, so only the text is set again.
     */
    public View getView(int i, View view, ViewGroup viewgroup) {
        ItemViewHolder itemviewholder;
        if (view == null) {
            itemviewholder = new ItemViewHolder(this);
            view = inflater.inflate(R.layout.dlg_item, viewgroup, false);
            itemviewholder.nameView = (TextView) view.findViewById(R.id.dlgitem_name);
            view.setTag(itemviewholder);
        } else {
            itemviewholder = (ItemViewHolder) view.getTag();
        }
        String s = getItemText(i);
        itemviewholder.nameView.setText(s);
        return view;
    }
}
