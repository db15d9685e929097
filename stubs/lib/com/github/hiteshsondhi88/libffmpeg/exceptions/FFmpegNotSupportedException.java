/*
 * Stand-in for libffmpeg's FFmpegNotSupportedException (com.github.hiteshsondhi88.libffmpeg),
 * which no registry serves: thrown by loadBinary when the machine cannot run ffmpeg.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
