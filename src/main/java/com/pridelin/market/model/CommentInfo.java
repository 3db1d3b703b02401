/*
 * One comment held as plain public fields: its text, author data, rating, vote counts and time.
 */
package com.pridelin.market.model;

import java.io.Serializable;

/** One comment of the comments service. */
public class CommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String content, userName, face, info, url;
    public float rating;
    public int audited, id, opposition, support;
    public long time;
}
