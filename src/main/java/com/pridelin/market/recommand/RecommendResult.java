/*
 * Parsed page of recommended apps, with its page number and page count.
 */
package com.pridelin.market.recommand;

import java.util.ArrayList;

public class RecommendResult {
    public ArrayList items;

    public int curPage, totalPage;

}
