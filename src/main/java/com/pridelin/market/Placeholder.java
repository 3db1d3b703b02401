/*
 * Final class with only an empty public constructor and no state.
 */
package com.pridelin.market;

public final class Placeholder {
    public Placeholder() {
    }

}
