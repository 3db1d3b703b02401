package com.pridelin.market.model;

import java.util.ArrayList;

/** The comments loaded so far on the comments screen. */
public class CommentCache {
    public ArrayList<CommentInfo> items = new ArrayList<CommentInfo>();
    public ArrayList<CommentInfo> comments = items;
}
