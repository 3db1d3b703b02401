/*
 * Holds five public int arrays of attribute resource IDs, one per widget kind. The final modifier
 * fixes each array reference, not its contents, so any caller can still change elements.
 */
package com.pridelin.market;

public final class StyleableAttrs {
    public StyleableAttrs() {
    }

    public static final int sRatingAttrs[];

    public static final int sGalleryAttrs[];

    public static final int sSlidingAttrs[];

    public static final int sTabAttrs[];

    public static final int sTitleBarAttrs[] = { 
       0x10100c4, 0x10100d4, 0x7f010006, 0x7f010008, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
    };
    static {        
        // Blank final static fields must be assigned exactly once during class initialization,
        // which this block does for the four arrays not set inline.
        sTabAttrs = (new int[] { 
           0x10100d4, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000f, 0x7f010010
        });
        sSlidingAttrs = (new int[] { 
            0x1010095, 0x1010098, 0x10100d4, 0x7f010007, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b
            });
        sGalleryAttrs = (new int[] { 
            0x10100d4, 0x7f010007, 0x7f01001c, 0x7f01001d, 0x7f01001e
            });
        sRatingAttrs = (new int[] { 
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
         });
    }
}
