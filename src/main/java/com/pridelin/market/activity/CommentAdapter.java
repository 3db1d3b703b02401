/*
 * Backs the comment list. The activity supplies an ArrayList of CommentInfo through setComments.
 * getView binds each row's rating, user name, formatted time and text through a CommentViewHolder
 * kept as the row view's tag. A holder is filled with view lookups only when a new row is
 * inflated; recycled rows reuse the one in their tag. While the activity's pendingLoad flag is
 * set, rows read one index lower, so list position 1 shows comment 0.
 */
package com.pridelin.market.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.model.CommentInfo;
import com.pridelin.market.control.AppHelper;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    ArrayList<CommentInfo> comments;

    final AppComment commentActivity;

    public CommentAdapter(AppComment activity) {
        this.commentActivity = activity;
    }

    public CommentInfo getComment(int position) {
        // The caller must pass a position inside the list; a null list or an out-of-range index
        // throws here.
        return comments.get(position);
    }

    public void setComments(ArrayList<CommentInfo> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list can be attached before any data arrives.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row returns id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built on every call, but for a recycled row it is replaced by the one stored
        // in the tag.
        CommentViewHolder viewHolder = new CommentViewHolder(commentActivity);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(commentActivity.context);
            convertView = inflater.inflate(
                    R.layout.comment_item, parent, false);
            viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar_score);
            viewHolder.userName = (TextView)convertView.findViewById(R.id.user_name);
            viewHolder.time = (TextView)convertView.findViewById(R.id.release_time);
            viewHolder.content = (TextView)convertView.findViewById(R.id.comment_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder)convertView.getTag();
        }
        if (viewHolder != null) {
            if (commentActivity.pendingLoad) {
                // In this mode position p shows comment p-1, e.g. row 3 shows index 2; position 0
                // would ask getComment for index -1.
                CommentInfo comment = getComment(position - 1);
                viewHolder.ratingBar.setRating(comment.rating); 
                viewHolder.userName.setText(comment.userName);
                viewHolder.time.setText(AppHelper.formatDateSeconds(comment.time));
                viewHolder.content.setText(comment.content);
            } else {
                CommentInfo comment = getComment(position);
                viewHolder.ratingBar.setRating(comment.rating); 
                viewHolder.userName.setText(comment.userName);
                viewHolder.time.setText(AppHelper.formatDateSeconds(comment.time));
                viewHolder.content.setText(comment.content);
            }
            
        }

        return convertView;
    }

}
