/*
 * Holds a single int constant, 30, named as half a sticker button's size.
 */
package com.evsanex.neekindvr.gpufilter.filter.base;

public class Constants {

    public static final int STICKER_BTN_HALF_SIZE = 30;
}
