package com.evsanex.neekindvr.model;

/**
 * One cover of the sound strip (mute, original sound, music tracks): its picture file and whether
 * it is the chosen one.
 */
public class MusicCover {
    private String coverPath;
    private boolean press;

    public MusicCover(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public boolean isPress() {
        return press;
    }

    public void setPress(boolean press) {
        this.press = press;
    }
}
