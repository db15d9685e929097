/*
 * Stand-in for libffmpeg's FFmpeg (com.github.hiteshsondhi88.libffmpeg), which no registry serves
 * and whose Android binaries cannot run here: it runs the machine's `ffmpeg` (found on PATH) with
 * the same argument list on a worker thread. The handler hears onStart, onProgress for each output
 * line, onSuccess or onFailure by the exit code, then onFinish, all on the main thread. One command
 * runs at a time; killRunningProcesses ends it, which then fails. loadBinary succeeds when ffmpeg is
 * on PATH, else fails.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Thread running;
    private volatile Process process;

    private FFmpeg() {
    }

    /**
     * The context is ignored here; the library keeps it to find and load its bundled binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /**
     * This stub never throws. The library throws FFmpegNotSupportedException when the device's CPU
     * is not supported.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean found = binary() != null;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (found) handler.onSuccess();
                else handler.onFailure();
                handler.onFinish();
            }
        });
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        final List<String> command = new ArrayList<>();
        String binary = binary();
        command.add(binary == null ? "ffmpeg" : binary);
        command.addAll(Arrays.asList(cmd));
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                int exit;
                try {
                    process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    exit = process.waitFor();
                } catch (IOException e) {
                    output.append(e.getMessage());
                    exit = -1;
                } catch (InterruptedException e) {
                    output.append("interrupted");
                    exit = -1;
                }
                final boolean ok = exit == 0;
                final String result = output.toString();
                running = null;
                process = null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) handler.onSuccess(result);
                        else handler.onFailure(result);
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg");
        worker.setDaemon(true);
        running = worker;
        worker.start();
    }

    public boolean killRunningProcesses() {
        Process current = process;
        if (current == null) {
            return false;
        }
        current.destroy();
        return true;
    }

    private void post(Runnable r) {
        main.post(r);
    }

    /** The ffmpeg executable on PATH, or null. */
    private static String binary() {
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) return file.getAbsolutePath();
        }
        return null;
    }
}
