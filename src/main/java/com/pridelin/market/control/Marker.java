/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.pridelin.market.control;

public interface Marker {

}
