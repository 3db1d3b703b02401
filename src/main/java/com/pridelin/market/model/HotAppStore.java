package com.pridelin.market.model;

/** The page count and total of a paged list. */
public class HotAppStore {
    public String pages, total;
}
