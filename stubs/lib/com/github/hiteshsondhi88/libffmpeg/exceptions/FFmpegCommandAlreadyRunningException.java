/*
 * Stand-in for libffmpeg's FFmpegCommandAlreadyRunningException (com.github.hiteshsondhi88.libffmpeg),
 * which no registry serves: thrown by execute while another command still runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
