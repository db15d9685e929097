/*
 * The web-server stand-in's feeds: the banner (getFocus), the recommended sections (getPopular),
 * the newest posts and a section's posts (with the reader's like and favourite states when a key
 * comes along), sharing, and avatar and cover uploads. A demo account with a few posts (its clip
 * kept by the posting endpoints) is made when there is none.
 */
package com.evsanex.standin;

import static com.evsanex.standin.CommunityEndpoints.answer;
import static com.evsanex.standin.CommunityEndpoints.map;
import static com.evsanex.standin.CommunityEndpoints.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class FeedEndpoints {
    /** The sections: fid, name, explanation, and whether they hold videos. */
    static final String[][] SECTIONS = {
            {"13", "Video clips", "Moments caught on the road, in motion", "video"},
            {"4", "Scenery", "The views along the way", "photo"}};

    static void register(WebServer web) throws IOException {
        seed();
        web.on("/DVR/getFocus.php", request -> {
            List<Object> records = new ArrayList<Object>();
            records.add(map("sequence", "1", "pic", request.base() + "img/pic1.png", "link", request.base() + "page/notice.html"));
            records.add(map("sequence", "2", "pic", request.base() + "img/pic2.png", "link", request.base() + "page/notice.html"));
            return ok("records", records);
        });
        web.on("/DVR/getPopular.php", request -> {
            List<Object> records = new ArrayList<Object>();
            for (String[] section : SECTIONS) {
                List<Object> lists = new ArrayList<Object>();
                for (Community.Post p : postsOf(section[0])) {
                    lists.add(map("pic", pic(request, p), "tid", p.id));
                }
                records.add(map("fid", section[0], "name", section[1], "explain", section[2], "lists", lists));
            }
            return ok("records", records);
        });
        WebServer.Endpoint newest = request -> ok("data", rows(request, postsOf(null)));
        web.on("/DVR/getPostNew.php", newest);
        web.on("/DVR/getPostNewStatus.php", newest);
        // getPostPart: with a fid the section's posts, with an id the post itself
        for (String path : new String[]{"/DVR/getPostPart.php", "/DVR/getPostPartStatus.php"}) {
            final WebServer.Endpoint detail = web.endpoint(path);
            web.on(path, request -> request.param("fid") == null ? detail.handle(request)
                    : ok("data", rows(request, postsOf(request.param("fid")))));
        }
        web.on("/DVR/share.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            Community.Post p = Community.posts.get(request.param("tid"));
            if (me == null) {
                return CommunityEndpoints.notLoggedIn();
            }
            if (p == null) {
                return answer(1002, "No such post");
            }
            synchronized (Community.class) {
                p.shares++;
            }
            return answer(1001, "Shared");
        });
        final WebServer.Endpoint fields = web.endpoint("/DVR/synUserinfo.php");
        web.on("/DVR/synUserinfo.php", request -> {
            String type = request.param("type");
            if (!"avatar".equals(type) && !"cover".equals(type)) {
                return fields.handle(request);
            }
            Community.Account a = Community.byCookie(request.param("key"));
            String data = request.param("base64Img");
            if (a == null) {
                return CommunityEndpoints.notLoggedIn();
            }
            if (data == null || !data.contains(",")) {
                return answer(1002, "No picture");
            }
            byte[] image = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
            String path = "upload/" + a.uid + "_" + type + "_" + Community.newId() + ".jpg";
            serve(web, path, image, "image/jpeg");
            synchronized (Community.class) {
                if ("avatar".equals(type)) {
                    a.avatar = path;
                } else {
                    a.cover = path;
                }
            }
            return answer(1001, "Uploaded");
        });
    }

    private static void serve(WebServer web, String path, final byte[] data, final String type) {
        web.on("/" + path, request -> {
            request.contentType = type;
            return data;
        });
    }

    /** Newest first; all posts when fid is null. */
    static List<Community.Post> postsOf(String fid) {
        List<Community.Post> list = new ArrayList<Community.Post>();
        synchronized (Community.class) {
            for (Community.Post p : Community.posts.values()) {
                if (fid == null || fid.equals(p.fid)) {
                    list.add(p);
                }
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static String pic(WebServer.Request request, Community.Post p) {
        return p.pictures.isEmpty() ? "" : request.base() + p.pictures.get(0)[0];
    }

    private static List<Object> rows(WebServer.Request request, List<Community.Post> posts) {
        Community.Account me = Community.byCookie(request.param("key"));
        List<Object> rows = new ArrayList<Object>();
        for (Community.Post p : posts) {
            Community.Account author = Community.accounts.get(p.uid);
            rows.add(map("id", p.id, "pic_small", pic(request, p), "author", author.name,
                    "dateline", String.valueOf(p.dateline), "likes", String.valueOf(p.likes.size()),
                    "views", String.valueOf(p.views), "favorite", String.valueOf(p.favourites.size()),
                    "replies", String.valueOf(p.replies.size()), "type", p.video == null ? "photo" : "video",
                    "time", p.time, "resolution", p.resolution, "position", p.position,
                    "avatar", request.base() + author.avatar, "subject", p.subject,
                    "like_status", me != null && p.likes.contains(me.uid) ? "1" : "0",
                    "favorite_status", me != null && p.favourites.contains(me.uid) ? "1" : "0"));
        }
        return rows;
    }

    /** The demo account (demo@example.com, password 123456) and its posts, once. */
    private static void seed() throws IOException {
        synchronized (Community.class) {
            if (Community.byName("demo@example.com") != null) {
                return;
            }
            Community.Account demo = Community.addUser("demo@example.com", "123456", "Demo driver");
            Community.addPost(demo, "Lake road", "Morning by the lake", "img/pic1.png", "img/pic2.png").fid = "4";
            Community.addPost(demo, "Mountain pass", "Clouds over the pass", "img/pic3.png").fid = "4";
            Community.Post clip = Community.addPost(demo, "City at night", "A night drive", "img/pic2.png");
            clip.fid = "13";
            PostingEndpoints.addVideo(clip, WebServer.readAll(FeedEndpoints.class.getResourceAsStream("/standin/sample.mp4")));
            clip.time = "00:01";
            clip.resolution = "64x36";
        }
    }
}
