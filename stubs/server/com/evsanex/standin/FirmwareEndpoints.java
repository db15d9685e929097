/*
 * The web-server stand-in's firmware catalogue: getFirmware.php names the newest firmware of a
 * recorder type (version <TYPE>_<yyyyMMdd>, size, the links of its five parts), and the parts
 * themselves are served under /firmware/.
 */
package com.evsanex.standin;

import java.util.LinkedHashMap;
import java.util.Map;

class FirmwareEndpoints {
    static final int PARTS = 5;
    static final int PART_SIZE = 4096;
    /** Newest firmware date per recorder type. */
    static final Map<String, String> newest = new LinkedHashMap<String, String>();

    static {
        newest.put("MINI1", "20240315");
        newest.put("X1", "20240320");
        newest.put("GKX1S", "20240301");
    }

    static void register(WebServer web) {
        web.on("/DVR/getFirmware.php", request -> {
            String type = request.param("apply");
            String date = type == null ? null : newest.get(type);
            if (date == null) {
                return Json.obj("errCode", 1002, "msg", "No firmware for this recorder").getBytes("UTF-8");
            }
            StringBuilder links = new StringBuilder("[");
            for (int i = 0; i < PARTS; i++) {
                links.append(i == 0 ? "" : ",").append(Json.str(request.base() + "firmware/" + type + "/fi.tar.00" + i));
            }
            links.append(']');
            return Json.obj("errCode", 1001, "msg", "New firmware " + type + "_" + date,
                    "version", type + "_" + date, "size", String.valueOf(PARTS * PART_SIZE),
                    "link", new Json.Raw(links.toString())).getBytes("UTF-8");
        });
        for (String type : newest.keySet()) {
            for (int i = 0; i < PARTS; i++) {
                final int part = i;
                web.on("/firmware/" + type + "/fi.tar.00" + i, request -> {
                    request.contentType = "application/octet-stream";
                    byte[] data = new byte[PART_SIZE];
                    for (int b = 0; b < data.length; b++) {
                        data[b] = (byte) (part * 31 + b);
                    }
                    return data;
                });
            }
        }
    }
}
