/*
 * Marker implementation that only keeps a reference to its MarketActivity.
 */
package com.pridelin.market;

import com.pridelin.market.control.Marker;

class MarketCallback implements Marker {
    final MarketActivity activity;

    MarketCallback(MarketActivity marketActivity) {
        activity = marketActivity;
    }

}
