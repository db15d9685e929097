/*
 * Stand-in for MagicFilter's MagicEngine (com.seu.magicfilter), a GL renderer that no registry
 * serves and that is not rebuilt here: the builder makes an engine that does nothing; the photo
 * editor filters through GPUImage.
 */
package com.seu.magicfilter;

import android.app.Activity;

public class MagicEngine {
    private MagicEngine() {
    }

    public static class Builder {
        public MagicEngine build(Activity activity) {
            return new MagicEngine();
        }
    }
}
