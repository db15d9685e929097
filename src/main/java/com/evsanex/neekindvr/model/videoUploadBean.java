package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * One element of videoUploadData; nothing reads its fields.
 */
public class videoUploadBean implements Serializable {
}
