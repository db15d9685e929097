package com.evsanex.neekindvr.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for a photo post: the paths ticked in the picker (MyAdapter) and the count
 * already attached to the post before the picker opened. A post carries at most 9 in all.
 */
public class ImgList {
    /** Paths ticked in the picker, in the order they were ticked. */
    public static List<String> mSelectedImage = new ArrayList<String>();
    /** Pictures already attached to the post, counted against the 9. */
    public static int make = 0;

    /** Starts a new post: nothing ticked, nothing attached. */
    public static void listNew() {
        mSelectedImage = new ArrayList<String>();
        make = 0;
    }
}
