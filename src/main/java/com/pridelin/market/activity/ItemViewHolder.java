/*
 * Holds the name TextView of one row, so a recycled row skips findViewById.
 */
package com.pridelin.market.activity;

import android.widget.TextView;

class ItemViewHolder {

    final VoiceItemAdapter adapter;
    TextView nameView;

    ItemViewHolder(VoiceItemAdapter voiceitemadapter) {
        adapter = voiceitemadapter;
    }
}
