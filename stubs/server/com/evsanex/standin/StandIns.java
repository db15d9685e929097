/*
 * Starts the stand-ins once per process and points the app's two settings at them: dvr.web (the
 * web server's base URL) and dvr.recorder (the recorder's address, served on port 80 of a loopback
 * address). Tests and the start command call start() before the app's classes read the settings.
 */
package com.evsanex.standin;

import java.io.IOException;

public class StandIns {
    public static WebServer web;
    public static RecorderServer recorder;

    public static synchronized void start() {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        try {
            web = new WebServer(Integer.getInteger("standin.web.port", 0));
            web.start();
            System.setProperty("dvr.web", web.baseUrl());
            if (System.getProperty("dvr.recorder") == null) {
                System.setProperty("dvr.recorder", "127.0.0.2");
            }
            recorder = new RecorderServer(System.getProperty("dvr.recorder"));
            recorder.start();
            System.setProperty("standin.started", "true");
        } catch (IOException e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
    }
}
