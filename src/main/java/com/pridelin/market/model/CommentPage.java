package com.pridelin.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One reply of the comments service: the topic, its rating counts and a page of comments. */
public class CommentPage implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
    public String sessionId, order, topicTitle, topicUri;
    // oneStarCount..fiveStarCount and score hold the reply's rateOne..rateFive and rateAverage.
    public int commentId, count, disabled, offset, partici, reply, status, topicId, total, oneStarCount,
            twoStarCount, threeStarCount, fourStarCount, fiveStarCount, score;
}
