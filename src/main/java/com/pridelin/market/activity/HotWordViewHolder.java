package com.pridelin.market.activity;

import android.widget.TextView;

/**
 * Per-row cache of the rank and name views, which HotWordsAdapter stores as a recycled row's tag.
 */
class HotWordViewHolder {

    final AppSearch searchActivity;
    TextView rankView;
    TextView nameView;

    HotWordViewHolder(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

}
