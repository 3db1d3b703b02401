/*
 * Holds the four views of one comment row, so CommentAdapter can rebind a recycled row without
 * looking its views up again.
 */
package com.pridelin.market.activity;

import android.widget.RatingBar;
import android.widget.TextView;

class CommentViewHolder {
    RatingBar ratingBar;
    
    TextView userName ;
    
    TextView time;
    
    TextView content;

    final AppComment commentActivity;

    CommentViewHolder(AppComment activity) {
        this.commentActivity = activity;
    }
}
