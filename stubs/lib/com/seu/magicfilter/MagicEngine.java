/*
 * Stand-in for MagicFilter's MagicEngine (com.seu.magicfilter), a GL renderer that no registry
 * serves and that is not rebuilt here: the builder binds an engine to the activity and nothing
 * more; the photo editor filters through GPUImage.
 */
package com.seu.magicfilter;

import android.app.Activity;

public class MagicEngine {
    private static MagicEngine engine;
    private final Activity activity;

    private MagicEngine(Activity activity) {
        this.activity = activity;
    }

    public static class Builder {
        public MagicEngine build(Activity activity) {
            engine = new MagicEngine(activity);
            return engine;
        }
    }
}
