package com.pridelin.market.model;

import java.io.Serializable;

/** One slot of the featured page, or one subject of a subject group. */
public class SubjectInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String appUrl, bigImageUrl, cateId, cateName, children, cover1, cover2, imageUrl, key, name, parentId,
            title, url;
    public int total;
}
