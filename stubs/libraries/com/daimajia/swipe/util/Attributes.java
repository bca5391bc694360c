/*
 * Stand-in for AndroidSwipeLayout's Attributes (com.daimajia.swipe, not served by any registry):
 * a small working replacement with only the members GarageLink calls.
 */
package com.daimajia.swipe.util;

public class Attributes {
    /** Single keeps at most one row open; Multiple lets rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
