/*
 * The web-server stand-in's car service, which can't be had here: the car certificate of each user
 * (getCert.php / synCert.php, kept per user and plate), the traffic-violation query
 * (OBD/getPeccancy--.php, plain text: one record "plate place date time offence points fine<br/>"
 * per found violation, computed from the plate, frame and engine numbers and the city asked for)
 * and the "video look" list (getVideo.php) with the posters and videos it names.
 */
package com.evsanex.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Imitates the car service from memory and made-up data. Certificates are kept per user key and
 * upper-cased plate. A plate that is saved again moves to the end, so getCert returns the newest
 * one. The violation query looks nothing up: peccancy builds each record from a hash of the plate,
 * frame and engine numbers, so a given car and city always get the same list. The listed posters
 * are one flat colour, and the videos are 2048 bytes holding only a header box, which no player
 * can show.
 */
public class CarServiceEndpoints {
    /** user key -> plate -> certificate fields, the newest plate last. */
    static final Map<String, LinkedHashMap<String, Map<String, String>>> certs = new LinkedHashMap<>();
    /** City codes the query supports, with their names. */
    static final Map<String, String> cities = new LinkedHashMap<>();
    static final String[] ROADS = {"人民路与解放路交叉口", "中山大道", "环城高速12公里处", "滨江路", "建设北路"};
    static final String[][] OFFENCES = {
            {"违反禁止标线指示", "3", "200"},
            {"机动车违反规定停放", "0", "150"},
            {"超过规定时速不到20%", "3", "200"},
            {"不按导向车道行驶", "2", "100"},
            {"驾驶时拨打接听手持电话", "2", "50"},
    };
    static final String[][] VIDEOS = {
            {"雨夜行车记录", "Driving at night in the rain"},
            {"高速公路追尾瞬间", "Rear-end collision on the motorway"},
            {"城市早高峰", "City rush hour"},
    };

    static {
        String[] list = {"BJ", "北京", "SH", "上海", "TJ", "天津", "CQ", "重庆", "GZ", "广州", "SZ", "深圳",
                "HZ", "杭州", "NB", "宁波", "NJ", "南京", "SUZ", "苏州"};
        for (int i = 0; i < list.length; i += 2) {
            cities.put(list[i], list[i + 1]);
        }
    }

    static void register(WebServer web) {
        web.on("/DVR/getCert.php", request -> {
            String key = request.param("key");
            if (key == null || key.isEmpty()) {
                return Json.obj("errCode", "4002", "msg", "请登录").getBytes("UTF-8");
            }
            Map<String, String> cert = newest(key);
            if (cert == null) {
                return Json.obj("errCode", "4001", "msg", "没有认证的车辆").getBytes("UTF-8");
            }
            Map<String, Object> msg = new LinkedHashMap<>(cert);
            // the series is stored as the server's escaped text
            msg.put("series", escape(cert.get("series")));
            return Json.obj("errCode", "1001", "msg", msg).getBytes("UTF-8");
        });
        web.on("/DVR/synCert.php", request -> {
            String key = request.param("key");
            String number = request.param("number");
            if (key == null || key.isEmpty()) {
                return Json.obj("errCode", "4002", "msg", "请登录").getBytes("UTF-8");
            }
            if (number == null || number.isEmpty()) {
                return Json.obj("errCode", "4003", "msg", "缺少车牌号").getBytes("UTF-8");
            }
            Map<String, String> cert = new LinkedHashMap<>();
            for (String name : new String[]{"number", "city", "brand", "series", "year", "frame", "engine"}) {
                cert.put(name, request.param(name) == null ? "" : request.param(name));
            }
            synchronized (certs) {
                LinkedHashMap<String, Map<String, String>> plates = certs.computeIfAbsent(key, k -> new LinkedHashMap<>());
                plates.remove(number.toUpperCase());
                plates.put(number.toUpperCase(), cert);
            }
            Log.line("car cert " + number + " saved");
            return Json.obj("errCode", "1001", "msg", "保存成功").getBytes("UTF-8");
        });
        web.on("/OBD/getPeccancy--.php", request -> {
            request.contentType = "text/plain; charset=utf-8";
            return peccancy(request).getBytes("UTF-8");
        });
        web.on("/DVR/getVideo.php", request -> {
            boolean cn = !"en".equals(request.param("lang"));
            List<Object> records = new ArrayList<>();
            for (int i = 0; i < VIDEOS.length; i++) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("title", VIDEOS[i][cn ? 0 : 1]);
                r.put("poster", request.base() + "video/poster" + (i + 1) + ".png");
                r.put("link", request.base() + "video/" + (i + 1) + ".mp4");
                records.add(r);
            }
            return Json.obj("errCode", 1001, "records", records).getBytes("UTF-8");
        });
        for (int i = 0; i < VIDEOS.length; i++) {
            final int n = i + 1;
            web.on("/video/poster" + n + ".png", request -> {
                request.contentType = "image/png";
                return poster(n);
            });
            web.on("/video/" + n + ".mp4", request -> video(request, n));
        }
        web.on("/video/fVobI0704-mobile.mp4", request -> video(request, 0));
    }

    static Map<String, String> newest(String key) {
        synchronized (certs) {
            LinkedHashMap<String, Map<String, String>> plates = certs.get(key);
            Map<String, String> last = null;
            if (plates != null) {
                for (Map<String, String> cert : plates.values()) {
                    last = cert;
                }
            }
            return last;
        }
    }

    /** The query: data={"data":[{"city","engine","frame","number"}]} with the cookie key=<user>. */
    static String peccancy(WebServer.Request request) {
        String cookie = request.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.startsWith("key=") || cookie.length() == 4) {
            return "错误:请先登录";
        }
        String data = request.param("data");
        if (data == null) {
            return "错误:缺少查询参数";
        }
        String city = field(data, "city");
        String number = field(data, "number");
        String frame = field(data, "frame");
        String engine = field(data, "engine");
        if (city == null || !cities.containsKey(city)) {
            return "错误:该城市暂不支持查询";
        }
        if (number == null || number.length() < 7 || frame == null || frame.length() < 6
                || engine == null || engine.length() < 6) {
            return "错误:车辆信息不正确";
        }
        // as many records as the plate's last character, modulo 3
        int count = Character.isDigit(number.charAt(number.length() - 1))
                ? (number.charAt(number.length() - 1) - '0') % 3 : number.charAt(number.length() - 1) % 3;
        if (count == 0) {
            return "该车无违章记录";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int h = (number + frame.toUpperCase() + engine.toUpperCase() + i).hashCode() & 0x7fffffff;
            String[] offence = OFFENCES[h % OFFENCES.length];
            sb.append(i == 0 ? "" : " ").append(number)
                    .append(' ').append(cities.get(city)).append(ROADS[h / 7 % ROADS.length])
                    .append(' ').append(String.format("2026-%02d-%02d", h / 11 % 12 + 1, h / 131 % 28 + 1))
                    .append(' ').append(String.format("%02d:%02d", h / 3677 % 24, h / 88001 % 60))
                    .append(' ').append(offence[0])
                    .append(' ').append(offence[1])
                    .append(' ').append(offence[2]).append("<br/>");
        }
        return sb.toString();
    }

    /** A string field of the flat JSON the app sends (Gson writes some characters as Unicode escapes). */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String raw = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                char e = raw.charAt(++i);
                if (e == 'u' && i + 4 < raw.length()) {
                    sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    static byte[] poster(int n) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40 * n, 90, 160));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A short MP4 header box naming the video; players here decode nothing. */
    static byte[] video(WebServer.Request request, int n) {
        request.contentType = "video/mp4";
        byte[] data = new byte[2048];
        byte[] box = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(box, 0, data, 0, box.length);
        // The filler after the header depends on n, so each video's bytes differ.
        for (int i = box.length; i < data.length; i++) {
            data[i] = (byte) (n * 17 + i);
        }
        return data;
    }
}
