package com.evsanex.neekindvr.impl;

/**
 * Request and result codes of the photo editing screens.
 */
public class Constants {
    /** EditPhotoActivity (or its text tab) asks TextInputActivity for a caption. */
    public static final int REQUEST_CODE_TEXT_INPUT = 0x101;
    /** TextInputActivity hands the caption back under "text". */
    public static final int RESULT_CODE_TEXT_INPUT = 0x102;
    /** EditPhotoActivity has written a new photo beside the source. */
    public static final int RESULT_CODE_EDIT_PHOTO = 0x103;
}
