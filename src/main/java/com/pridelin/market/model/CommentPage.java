package com.pridelin.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One reply of the comments service: the topic, its rating counts and a page of comments. */
public class CommentPage implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
    public String sessionId, appName, order, topicTitle, topicUri, score;
    public int commentId, count, disabled, offset, partici, rateAverage, rateOne, rateTwo, rateThree, rateFour,
            rateFive, reply, status, topicId, total, oneStarCount, twoStarCount, threeStarCount, fourStarCount,
            fiveStarCount;
}
