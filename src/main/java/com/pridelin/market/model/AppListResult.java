package com.pridelin.market.model;

import java.util.ArrayList;
import java.util.Map;

/** The pages of a list loaded so far, kept in MyApplication's caches. */
public class AppListResult {
    public ArrayList apps;
    public int pageIndex;
    public Map categories;
}
