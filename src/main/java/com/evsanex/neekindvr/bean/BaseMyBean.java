package com.evsanex.neekindvr.bean;

/** The tab now shown in the recorder album: 0 video, 1 picture, 2 capture, 3 clips. */
public class BaseMyBean {
    public static int fragmentF = 0;
}
