/*
 * Adapts the activity's categories list into hot-word rows, each showing a 1-based rank badge and
 * the word. Rows are recycled through a HotWordViewHolder kept in the view tag, so a row's child
 * views are looked up only when it is first inflated. The first three ranks get the orange badge
 * and the rest get the gray one.
 */
package com.pridelin.market.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;

public class HotWordsAdapter extends BaseAdapter {

    final AppSearch searchActivity;

    public HotWordsAdapter(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown until the words are set.
        return searchActivity.categories != null ? searchActivity.categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here; valid positions come from getCount, which is zero while
        // categories is null.
        return searchActivity.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotWordViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new HotWordViewHolder(this.searchActivity);
            convertView = LayoutInflater.from(this.searchActivity.context).inflate(
                    R.layout.hot_words_item, parent, false);
            viewHolder.rankView = (TextView) convertView.findViewById(R.id.ranking_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.ranking_name);
            // Tagging the row lets a recycled convertView hand back its holder in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HotWordViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            String rankingName = (String) getItem(position);
            DebugLog.error("fff", "rankingName=" + rankingName);
            // Positions 0 to 2 take the orange badge and later ones the gray badge; the text is
            // position + 1, so position 4 shows 5 on gray.
            if (position == 0) {
                viewHolder.rankView.setBackgroundResource(R.drawable.bg_rankorange_search);
                viewHolder.rankView.setText(String.valueOf(position + 1));
            } else if (position == 1) {
                viewHolder.rankView.setBackgroundResource(R.drawable.bg_rankorange_search);
                viewHolder.rankView.setText(String.valueOf(position + 1));
            } else if (position == 2) {
                viewHolder.rankView.setBackgroundResource(R.drawable.bg_rankorange_search);
                viewHolder.rankView.setText(String.valueOf(position + 1));
            } else {
                viewHolder.rankView.setBackgroundResource(R.drawable.bg_rankgray_search);
                viewHolder.rankView.setText(String.valueOf(position + 1));
            }
            viewHolder.nameView.setText(rankingName);
        }
        return convertView;
    }

}
