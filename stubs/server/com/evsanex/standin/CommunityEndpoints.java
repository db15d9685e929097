/*
 * The web-server stand-in's community pages: my posts and delete, favourites, post detail, replies,
 * views and likes, the author page, replies to me and mark read, the system-message summary, list
 * and delete, daily sign-in and coins, feedback, the app-update check, profile fields and password
 * recovery (the code goes to the stand-in's log instead of an SMS or e-mail). State: Community.
 * Codes: 1001 success; the message endpoints send them as strings, as the app reads them.
 */
package com.evsanex.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class CommunityEndpoints {
    /** Served pictures and their colours. */
    static final String[][] IMAGES = {
            {"img/avatar.png", "3366cc"}, {"img/cover.png", "88aacc"}, {"img/pic1.png", "cc6633"},
            {"img/pic2.png", "66aa44"}, {"img/pic3.png", "aa44aa"}, {"img/system.png", "444444"},
            {"img/notice.png", "ddaa22"}};

    static void register(WebServer web) {
        for (final String[] image : IMAGES) {
            web.on("/" + image[0], request -> {
                request.contentType = "image/png";
                return png(Integer.parseInt(image[1], 16));
            });
        }
        web.on("/page/notice.html", request -> {
            request.contentType = "text/html; charset=utf-8";
            return "<html><body><h1>Notice</h1><p>A notice of the service.</p></body></html>".getBytes("UTF-8");
        });
        web.on("/" + Community.appUrl, request -> {
            request.contentType = "text/html; charset=utf-8";
            return ("<html><body>Version " + Community.appVersion + "</body></html>").getBytes("UTF-8");
        });

        web.on("/DVR/getMyPost.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return notLoggedIn();
            }
            List<Object> records = new ArrayList<Object>();
            for (Community.Post p : Community.posts.values()) {
                if (p.uid.equals(me.uid)) {
                    records.add(map("id", p.id, "pic", firstPic(request, p), "subject", p.subject, "dateline", String.valueOf(p.dateline)));
                }
            }
            return ok("records", records);
        });
        web.on("/DVR/delPost.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            Community.Post p = Community.posts.get(request.param("Id"));
            if (me == null) {
                return notLoggedIn();
            }
            if (p == null || !p.uid.equals(me.uid)) {
                return answer(1002, "No such post of yours");
            }
            Community.posts.remove(p.id);
            return answer(1001, "Deleted");
        });
        web.on("/DVR/getFavorite.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return notLoggedIn();
            }
            List<Object> records = new ArrayList<Object>();
            for (Community.Post p : Community.posts.values()) {
                if (p.favourites.contains(me.uid)) {
                    records.add(map("tid", p.id, "pic", firstPic(request, p), "subject", p.subject,
                            "author", nameOf(p.uid), "dateline", String.valueOf(p.dateline)));
                }
            }
            return ok("records", records);
        });

        // the post: with a key (…Status) the caller's like and favourite states come along
        WebServer.Endpoint detail = request -> {
            Community.Post p = Community.posts.get(request.param("id"));
            if (p == null) {
                return answer(1002, "No such post");
            }
            Community.Account me = Community.byCookie(request.param("key"));
            Community.Account author = Community.accounts.get(p.uid);
            List<Object> pics = new ArrayList<Object>();
            for (String[] pic : p.pictures) {
                pics.add(map("pic", request.base() + pic[0], "pic_explain", pic[1]));
            }
            Map<String, Object> post = map("id", p.id, "uid", p.uid, "avatar", request.base() + author.avatar,
                    "author", author.name, "subject", p.subject, "content", p.content,
                    "dateline", String.valueOf(p.dateline), "position", p.position,
                    "type", p.video == null ? "photo" : "video",
                    "video", p.video == null ? "" : request.base() + p.video,
                    "likes", String.valueOf(p.likes.size()), "views", String.valueOf(p.views),
                    "replies", String.valueOf(p.replies.size()), "favorite", String.valueOf(p.favourites.size()),
                    "like_status", me != null && p.likes.contains(me.uid) ? "1" : "0",
                    "favorite_status", me != null && p.favourites.contains(me.uid) ? "1" : "0",
                    "postpic", pics);
            List<Object> data = new ArrayList<Object>();
            data.add(post);
            return ok("data", data);
        };
        web.on("/DVR/getPostPart.php", detail);
        web.on("/DVR/getPostPartStatus.php", detail);
        web.on("/DVR/getPostReply.php", request -> {
            Community.Post p = Community.posts.get(request.param("id"));
            if (p == null) {
                return answer(1002, "No such post");
            }
            List<Object> records = new ArrayList<Object>();
            for (Community.Reply r : p.replies) {
                Community.Account from = Community.accounts.get(r.uid);
                String byname = "";
                for (Community.Reply to : p.replies) {
                    if (to.id.equals(r.mid)) {
                        byname = nameOf(to.uid);
                    }
                }
                records.add(map("id", r.id, "avatar", request.base() + from.avatar, "name", from.name,
                        "mid", r.mid, "byname", byname, "content", r.content, "dateline", String.valueOf(r.dateline)));
            }
            return ok("records", records);
        });
        web.on("/DVR/views.php", request -> {
            Community.Post p = Community.posts.get(request.param("tid"));
            if (p == null) {
                return answer(1002, "No such post");
            }
            synchronized (Community.class) {
                p.views++;
            }
            return answer(1001, "ok");
        });
        web.on("/DVR/synPostReply.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            Community.Post p = Community.posts.get(request.param("tid"));
            String content = request.param("content");
            if (me == null) {
                return notLoggedIn();
            }
            if (p == null || content == null || content.trim().isEmpty()) {
                return answer(1002, "Nothing to reply to");
            }
            Community.reply(me, p, content.trim(), request.param("mid"));
            return answer(1001, "Replied");
        });
        web.on("/DVR/like.php", request -> mark(request, true));
        web.on("/DVR/favorite.php", request -> mark(request, false));
        web.on("/DVR/getPostAuthor.php", request -> {
            Community.Account a = Community.accounts.get(request.param("uid"));
            if (a == null) {
                return answer(1002, "No such user");
            }
            List<Object> pics = new ArrayList<Object>();
            for (Community.Post p : Community.posts.values()) {
                if (p.uid.equals(a.uid) && !p.pictures.isEmpty()) {
                    pics.add(map("id", p.id, "pic", firstPic(request, p)));
                }
            }
            List<Object> data = new ArrayList<Object>();
            data.add(map("avatar", request.base() + a.avatar, "cover", request.base() + a.cover, "name", a.name,
                    "region", a.region, "gender", a.gender, "groups", a.groups,
                    "dateline", String.valueOf(a.regdate), "signature", a.signature, "postpic", pics));
            return ok("data", data);
        });

        web.on("/getUserInfo.php", request -> {
            // the login screen sends its cookie as the field Cookie = "key=<cookie>"
            String key = request.param("key") != null ? request.param("key") : request.param("Cookie");
            Community.Account a = Community.byCookie(key);
            if (a == null) {
                return notLoggedIn();
            }
            int unread = 0;
            for (Community.Notice n : Community.notices) {
                if (n.recUid.equals(a.uid) && !n.read) {
                    unread++;
                }
            }
            int share = 0;
            int favourite = 0;
            for (Community.Post p : Community.posts.values()) {
                share += p.uid.equals(a.uid) ? 1 : 0;
                favourite += p.favourites.contains(a.uid) ? 1 : 0;
            }
            List<Object> records = new ArrayList<Object>();
            records.add(map("uid", a.uid, "avatar", request.base() + a.avatar, "cover", request.base() + a.cover,
                    "name", a.name, "signature", a.signature, "kcoin", String.valueOf(a.kcoin),
                    "favorite", String.valueOf(favourite), "share", String.valueOf(share),
                    "systeminfor", String.valueOf(unread), "tel", a.tel, "email", a.email,
                    "gender", a.gender, "region", a.region));
            return json("errCode", 1001, "msg", "ok", "records", records);
        });
        web.on("/DVR/synUserinfo.php", request -> {
            Community.Account a = Community.byCookie(request.param("key"));
            if (a == null) {
                return notLoggedIn();
            }
            String field = request.param("field");
            String value = request.param("value") == null ? "" : request.param("value").trim();
            if ("name".equals(field)) {
                if (value.isEmpty()) {
                    return answer(1002, "The nickname must not be empty");
                }
                a.name = value;
            } else if ("gender".equals(field)) {
                a.gender = value;
            } else if ("signature".equals(field)) {
                a.signature = value;
            } else if ("region".equals(field)) {
                a.region = value;
            } else {
                return answer(1002, "Unknown field");
            }
            return answer(1001, "Saved");
        });

        // replies to me
        web.on("/DVR/getSystemInfo.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return notLoggedIn();
            }
            List<Object> records = new ArrayList<Object>();
            for (Community.Notice n : Community.notices) {
                if (n.recUid.equals(me.uid)) {
                    records.add(map("id", n.id, "tid", n.tid, "name", nameOf(n.fromUid), "content", n.content,
                            "dateline", String.valueOf(n.dateline), "status", n.read ? "1" : "0"));
                }
            }
            return ok("records", records);
        });
        web.on("/DVR/changeStatus.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return notLoggedIn();
            }
            for (Community.Notice n : Community.notices) {
                if (n.id.equals(request.param("Id")) && n.recUid.equals(me.uid)) {
                    n.read = true;
                    return answer(1001, "ok");
                }
            }
            return answer(1002, "No such message");
        });

        // system messages: the summary, the list (which reads them) and delete
        web.on("/DVR/getMessageList.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return json("errCode", "1002", "msg", "Please log in");
            }
            List<Community.SystemMessage> list = Community.systemMessagesOf(me);
            if (list.isEmpty()) {
                return json("errCode", "1002", "msg", "No messages");
            }
            int unread = 0;
            for (Community.SystemMessage m : list) {
                unread += m.read ? 0 : 1;
            }
            Community.SystemMessage newest = list.get(list.size() - 1);
            return json("errCode", "1001", "msg", "ok", "data", map("recuid", me.uid, "senduid", Community.SYSTEM_UID,
                    "unread", String.valueOf(unread), "sendavatar", request.base() + "img/system.png",
                    "sendname", Community.SYSTEM_NAME, "message", newest.message,
                    "dateline", Community.dateText(newest.dateline)));
        });
        web.on("/DVR/getMessage.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return json("errCode", "1002", "msg", "Please log in");
            }
            List<Object> data = new ArrayList<Object>();
            for (Community.SystemMessage m : Community.systemMessagesOf(me)) {
                m.read = true;
                data.add(map("id", m.id, "toppic", m.toppic == null ? "" : request.base() + m.toppic,
                        "link", m.link == null ? "" : request.base() + m.link, "message", m.message,
                        "sendavatar", request.base() + "img/system.png", "dateline", Community.dateText(m.dateline)));
            }
            if (data.isEmpty()) {
                return json("errCode", "1002", "msg", "No messages");
            }
            return json("errCode", "1001", "msg", "ok", "data", data);
        });
        web.on("/DVR/delMessage.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return json("errCode", "1002", "msg", "Please log in");
            }
            List<String> ids = new ArrayList<String>();
            if ("1".equals(request.param("type")) && request.param("id") != null) {
                for (String id : request.param("id").split(",")) {
                    ids.add(id.trim());
                }
            } else if (!"2".equals(request.param("type")) || !Community.SYSTEM_UID.equals(request.param("senduid"))
                    || !me.uid.equals(request.param("recuid"))) {
                return json("errCode", "1002", "msg", "Nothing to delete");
            }
            int deleted = 0;
            synchronized (Community.class) {
                for (Iterator<Community.SystemMessage> it = Community.systemMessages.iterator(); it.hasNext(); ) {
                    Community.SystemMessage m = it.next();
                    if (m.recUid.equals(me.uid) && ("2".equals(request.param("type")) || ids.contains(m.id))) {
                        it.remove();
                        deleted++;
                    }
                }
            }
            return deleted == 0 ? json("errCode", "1002", "msg", "Nothing to delete")
                    : json("errCode", "1001", "msg", "Deleted " + deleted);
        });

        // daily sign-in: the sign-in page (GET, root) and the coin page (POST, DVR)
        web.on("/getSignin.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return json("errCode", "1002", "msg", "Please log in");
            }
            return json("errCode", "1001", "msg", "ok", "data", map("signinCount", String.valueOf(me.signDays.size()),
                    "kcoin", String.valueOf(me.kcoin), "sign", String.valueOf(Community.cycleDays(me)),
                    "signinStatus", me.signDays.contains(Community.today()) ? 0 : 1));
        });
        web.on("/signin.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return json("errCode", "1002", "msg", "Please log in");
            }
            int coins = Community.signIn(me);
            if (coins < 0) {
                return json("errCode", "1009", "msg", "Already signed in today");
            }
            return json("errCode", "1001", "msg", "Signed in, +" + coins, "signDateline", Community.today());
        });
        web.on("/DVR/signin.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return notLoggedIn();
            }
            int coins = Community.signIn(me);
            return json("errCode", coins < 0 ? 1009 : 1001,
                    "msg", coins < 0 ? "Already signed in today" : "Signed in, +" + coins, "kcoin", String.valueOf(me.kcoin));
        });

        web.on("/DVR/synAdvise.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                return answer(1002, "The feedback is empty");
            }
            synchronized (Community.class) {
                Community.feedback.add(new String[]{me == null ? "" : me.uid, request.param("contact"), content});
            }
            return answer(1001, "Thank you for your feedback");
        });
        web.on("/DVR/checkVersion.php", request -> {
            String mine = request.param("vername");
            boolean newer = mine == null || compareVersions(Community.appVersion, mine) > 0;
            return json("meg", newer ? "需要更新" : "Already the newest version", "version", Community.appVersion,
                    "url", request.base() + Community.appUrl);
        });

        // password recovery: action=getcode sends a code (to the log); action=edit sets the password
        web.on("/forgetPassWord.php", request -> {
            String type = request.param("type");
            String name = "email".equals(type) ? request.param("email") : request.param("tel");
            Community.Account a = Community.byName(name);
            if (a == null) {
                return answer(1002, "No account with this " + ("email".equals(type) ? "e-mail address" : "number"));
            }
            if ("getcode".equals(request.param("action"))) {
                String code = String.format("%06d", (int) (Math.random() * 1000000));
                synchronized (Community.class) {
                    Community.codes.put(name, code);
                }
                Log.line("code " + name + " " + code);
                return answer(1001, "The code has been sent");
            }
            if ("edit".equals(request.param("action"))) {
                String code = request.param("code");
                String newpass = request.param("newpass");
                synchronized (Community.class) {
                    if (code == null || !code.equals(Community.codes.get(name))) {
                        return answer(1002, "Wrong code");
                    }
                    if (newpass == null || newpass.isEmpty()) {
                        return answer(1002, "No new password");
                    }
                    Community.codes.remove(name);
                    a.password = newpass;
                }
                return answer(1001, "The password has been changed");
            }
            return answer(1002, "Unknown action");
        });
    }

    /** like.php and favorite.php: cancel "1" marks, "0" takes it back. */
    private static byte[] mark(WebServer.Request request, boolean like) throws IOException {
        Community.Account me = Community.byCookie(request.param("key"));
        Community.Post p = Community.posts.get(request.param("tid"));
        if (me == null) {
            return notLoggedIn();
        }
        if (p == null) {
            return answer(1002, "No such post");
        }
        synchronized (Community.class) {
            if ("1".equals(request.param("cancel"))) {
                (like ? p.likes : p.favourites).add(me.uid);
            } else {
                (like ? p.likes : p.favourites).remove(me.uid);
            }
        }
        return answer(1001, "ok");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String nameOf(String uid) {
        Community.Account a = Community.accounts.get(uid);
        return a == null ? "" : a.name;
    }

    private static String firstPic(WebServer.Request request, Community.Post p) {
        return p.pictures.isEmpty() ? "" : request.base() + p.pictures.get(0)[0];
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return m;
    }

    static byte[] json(Object... pairs) throws IOException {
        return Json.value(map(pairs)).getBytes("UTF-8");
    }

    static byte[] ok(String name, Object value) throws IOException {
        return json("errCode", 1001, "msg", "ok", name, value);
    }

    static byte[] answer(int code, String msg) throws IOException {
        return json("errCode", code, "msg", msg);
    }

    static byte[] notLoggedIn() throws IOException {
        return answer(1002, "Please log in");
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
