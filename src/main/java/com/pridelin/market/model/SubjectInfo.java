package com.pridelin.market.model;

import java.io.Serializable;

/**
 * One slot of the featured page, or one subject of a subject group. parentId holds the URL of its
 * child subjects ("" when it has none); url is the first page of its app list.
 */
public class SubjectInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String bigImageUrl, cateId, imageUrl, parentId, title, url;
    public int total;
}
