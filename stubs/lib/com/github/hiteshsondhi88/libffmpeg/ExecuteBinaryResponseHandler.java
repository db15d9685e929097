/*
 * Stand-in for libffmpeg's ExecuteBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg),
 * which no registry serves: the callbacks of execute, each empty until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with 0; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited otherwise or could not start; message is its output or the reason. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
