/*
 * Stand-in for libffmpeg's LoadBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg), which
 * no registry serves: the callbacks of loadBinary, each empty until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
