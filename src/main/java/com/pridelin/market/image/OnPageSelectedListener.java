/*
 * Callback that MyScrollLayout invokes with the new page index from scrollToPage.
 */
package com.pridelin.market.image;

public interface OnPageSelectedListener {
    void onPageSelected(int currentPage);
}
