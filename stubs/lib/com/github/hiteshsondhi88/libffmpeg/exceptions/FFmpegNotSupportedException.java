/*
 * Stand-in for libffmpeg's FFmpegNotSupportedException (com.github.hiteshsondhi88.libffmpeg),
 * which no registry serves: declared by loadBinary, which here reports a missing ffmpeg through
 * onFailure instead.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
