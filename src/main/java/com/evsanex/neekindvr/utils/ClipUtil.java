/*
 * Builds an ffmpeg argument list for one cut and runs it through the FFmpeg library singleton. The
 * result is reported later through ClipUtilCallBack from the library's response handler. The
 * output file's size decides success, not only ffmpeg's exit. The call itself returns at once.
 */
package com.evsanex.neekindvr.utils;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

/**
 * Cuts [startSec, endSec] of a video into VideoShare/<outFileName> with ffmpeg (stream copy), the
 * file the upload reads next.
 */
public class ClipUtil {

    /**
     * Each finished ffmpeg run calls exactly one of these two methods.
     */
    public interface ClipUtilCallBack {
        void onSuccess();

        void onFauil();
    }

    /**
     * Throws at once, without queueing, when the FFmpeg instance is still running another command.
     */
    public static void mqClipVideo(Context context, double startSec, double endSec, String srcPath,
                                   String outFileName, final ClipUtilCallBack callBack)
            throws FFmpegCommandAlreadyRunningException {
        final File out = new File(ViewerUtils.getAppDirVideoShare(), outFileName);
        // Both times are truncated to whole seconds. For example, start 12.7 and end 20.4 give -ss
        // 12 and -t 7, since 7.7 becomes 7. -y overwrites an existing file of the same name, and
        // -c copy keeps the streams without re-encoding.
        String[] command = {"-y", "-ss", String.valueOf((long) startSec), "-i", srcPath,
                "-t", String.valueOf((long) (endSec - startSec)), "-c", "copy", out.getAbsolutePath()};
        FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                // A reported success that leaves the file empty or missing (length 0) is still
                // treated as a failure.
                if (out.length() > 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onFauil();
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtils.d("ClipUtil", message);
                callBack.onFauil();
            }
        });
    }
}
