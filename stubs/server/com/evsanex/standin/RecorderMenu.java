/*
 * Stand-in for the recorder's settings (the part of its CGI the settings pages use): the
 * Camera.Menu.* values with the set commands that change them, the SD card's status and format,
 * factory reset (defaults back) and the firmware parts uploaded through Upload.cgi.
 */
package com.evsanex.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecorderMenu {
    /** Card size in GB as the menu reports it; free space is reported in MB. */
    static final int CARD_GB = 32;

    /**
     * Menu values in reply order. The settings page reads PowerOffDelay up to PowerSaving and
     * VideoClipTime up to VideoRes, so those pairs stay together and VideoRes comes last.
     */
    static final String[][] DEFAULTS = {
            {"AWB", "AUTO"}, {"DefMode", "VIDEO"}, {"EV", "EV0"}, {"EventSound", "ON"}, {"Flicker", "50Hz"},
            {"GsensorLockLevel", "2"}, {"HDR", "OFF"}, {"ImageRes", "8MP"}, {"IsStreaming", "YES"},
            {"Lang", "en"}, {"LDWS", "0"}, {"LogoTimeStamp", "0"}, {"LoopingVideo", "ON"}, {"MTD", "OFF"},
            {"ParkGsensorLevel", "0"}, {"PhotoBurst", "OFF"}, {"PowerOffDelay", "10SEC"}, {"PowerSaving", "OFF"},
            {"Q-SHOT", "ON"}, {"SD0", "READY"}, {"SoundIndicator", "ON"}, {"SpotMeter", "CENTER"},
            {"StatusLights", "ON"}, {"TirePressureWarning", "OFF"}, {"TV", "OFF"}, {"TVSystem", "NTSC"},
            {"Timelapse", "OFF"}, {"UIMode", "VIDEO"}, {"UpsideDown", "Normal"}, {"VideoQuality", "1"},
            {"WiFiSSID", "Evsanex8888"}, {"WiFiPassword", "1234567890"},
            {"VideoClipTime", "3MIN"}, {"VideoRes", "1080P30"},
    };

    private final Map<String, String> values = new LinkedHashMap<String, String>();
    /** The device type Camera.DevType names ("Unknown" for the X1). */
    private final String devType;
    /** The firmware the recorder runs: <type>_<yyyyMMdd>. */
    private String firmware;
    private final File card;
    private final File uploads;

    public RecorderMenu(String devType, String firmware, File card, File uploads) {
        this.devType = devType;
        this.firmware = firmware;
        this.card = card;
        this.uploads = uploads;
        reset();
    }

    /** Factory reset: every menu value back to its default. */
    public synchronized void reset() {
        values.clear();
        for (String[] pair : DEFAULTS) {
            values.put(pair[0], pair[1]);
        }
    }

    public synchronized String value(String key) {
        return values.get(key);
    }

    /** The reply lines of a get: Camera.Menu.*, Camera.Menu.<key> or Camera.DevType; null if unknown. */
    public synchronized String get(String property) {
        StringBuilder out = new StringBuilder();
        if ("Camera.Menu.*".equals(property)) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey().equals("VideoClipTime")) {
                    out.append("Camera.Menu.SDCardStatus=").append(sdStatus()).append('\n');
                    out.append("Camera.Menu.FWversion=").append(firmware).append('\n');
                }
                out.append("Camera.Menu.").append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        } else if ("Camera.DevType".equals(property)) {
            out.append("Camera.DevType=").append(devType).append('\n');
        } else if ("Camera.Menu.SDCardStatus".equals(property)) {
            out.append(property).append('=').append(sdStatus()).append('\n');
        } else if ("Camera.Menu.FWversion".equals(property)) {
            out.append(property).append('=').append(firmware).append('\n');
        } else if (property != null && property.startsWith("Camera.Menu.")
                && values.containsKey(property.substring(12))) {
            out.append(property).append('=').append(values.get(property.substring(12))).append('\n');
        } else {
            return null;
        }
        return out.toString();
    }

    /**
     * A set command: SD0 preformat/format, FactoryReset, or a menu value (only known keys).
     * Returns false for an unknown property or an SD format that failed.
     */
    public synchronized boolean set(String property, String value) {
        if (property == null || value == null) {
            return false;
        }
        if (property.equals("SD0")) {
            if (value.equals("preformat")) {
                values.put("SD0", "PREFORMAT");
                return true;
            }
            if (value.equals("format")) {
                boolean ok = empty(card);
                values.put("SD0", "READY");
                Log.line("recorder SD card formatted: " + ok);
                return ok;
            }
            return false;
        }
        if (property.equals("FactoryReset")) {
            reset();
            Log.line("recorder factory reset");
            return true;
        }
        if (!values.containsKey(property)) {
            return false;
        }
        values.put(property, value);
        return true;
    }

    /** Stores one uploaded firmware part under its file name. */
    public void upload(String name, byte[] data) throws IOException {
        uploads.mkdirs();
        String safe = new File(name).getName();
        FileOutputStream out = new FileOutputStream(new File(uploads, safe));
        try {
            out.write(data);
        } finally {
            out.close();
        }
        Log.line("recorder firmware part stored: " + safe + " (" + data.length + " bytes)");
    }

    /** "total GB,free MB" of the card folder. */
    private String sdStatus() {
        long used = size(card);
        long free = CARD_GB * 1000L - (used + (1 << 20) - 1) / (1 << 20);
        return CARD_GB + "," + free;
    }

    private static long size(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long sum = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                sum += size(c);
            }
        }
        return sum;
    }

    /** Deletes everything inside dir, keeping dir and its folders' names. */
    private static boolean empty(File dir) {
        boolean ok = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    ok &= empty(c);
                } else {
                    ok &= c.delete();
                }
            }
        }
        return ok;
    }
}
