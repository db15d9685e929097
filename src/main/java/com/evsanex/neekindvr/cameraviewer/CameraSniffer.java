/*
 * Polls the recorder about once a second on its own thread while the shared running flag is set.
 * The text after "AirLevel=", up to the line end, goes into MyApplication.AirLevelNow, and each
 * whole reply goes to the peeker. The flags and the peeker are static, so every instance shares
 * them. Call startCameraSniffer before the thread's start(), or run finds running false and ends
 * at once.
 */
package com.evsanex.neekindvr.cameraviewer;

import com.evsanex.neekindvr.base.MyApplication;

import java.net.URL;

/**
 * Reads the recorder's status (air level) once a second while started, stores it in
 * MyApplication.AirLevelNow and hands each reply to the registered peeker.
 */
public class CameraSniffer extends Thread {

    private static volatile boolean running = false;
    private static volatile CameraPeeker peeker;
    public static volatile boolean alive = false;

    public static void startCameraSniffer() {
        running = true;
    }

    public static void stopCameraSniffer() {
        running = false;
    }

    public void SetPeeker(CameraPeeker p) {
        peeker = p;
    }

    @Override
    public void run() {
        alive = true;
        try {
            while (running) {
                URL url = CameraCommand.commandGetAirLevelUrl();
                String reply = url == null ? null : CameraCommand.sendRequest(url);
                if (reply != null) {
                    String[] parts = reply.split("AirLevel=");
                    if (parts.length > 1) {
                        // Example: the reply "AirLevel=3\nX=1" splits into "3\nX=1", and only "3"
                        // is kept.
                        MyApplication.AirLevelNow = parts[1].split("\n")[0].trim();
                    }
                    CameraPeeker p = peeker;
                    if (p != null) {
                        p.Update(reply);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } finally {
            alive = false;
        }
    }
}
