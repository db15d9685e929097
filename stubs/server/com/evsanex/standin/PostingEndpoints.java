/*
 * The web-server stand-in's posting area: synPostPhoto.php takes a photo post (the poster's key,
 * the section fid, the text and up to 9 picture files, multipart) into an in-memory store that the
 * feeds can read; postPicture.php?tid=&n= serves a stored picture back.
 */
package com.evsanex.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostingEndpoints {
    public static final int MAX_PICTURES = 9;

    /** The posts made here, oldest first. */
    public static class Store {
        public static class Post {
            public String tid;
            public String key;
            public String fid;
            public String message;
            public String language;
            public long dateline;
            /** Picture file names as sent, and their bytes, in the order sent. */
            public final List<String> pictureNames = new ArrayList<String>();
            public final List<byte[]> pictures = new ArrayList<byte[]>();
        }

        public static final List<Post> posts = new ArrayList<Post>();
        private static int nextTid = 1;

        static synchronized Post add(Post post) {
            post.tid = String.valueOf(nextTid++);
            posts.add(post);
            return post;
        }

        public static synchronized Post find(String tid) {
            for (Post post : posts) {
                if (post.tid.equals(tid)) {
                    return post;
                }
            }
            return null;
        }

        public static synchronized Post last() {
            return posts.isEmpty() ? null : posts.get(posts.size() - 1);
        }
    }

    static void register(WebServer web) {
        web.on("/DVR/synPostPhoto.php", request -> {
            String key = request.param("key");
            if (key == null || key.isEmpty()) {
                return Json.obj("errCode", 1002, "msg", "Please sign in first").getBytes("UTF-8");
            }
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>(Multipart.files(request));
            if (files.size() > MAX_PICTURES) {
                return Json.obj("errCode", 1003, "msg", "At most 9 pictures").getBytes("UTF-8");
            }
            String message = request.param("message") == null ? "" : request.param("message").trim();
            if (message.isEmpty() && files.isEmpty()) {
                return Json.obj("errCode", 1004, "msg", "The post is empty").getBytes("UTF-8");
            }
            Store.Post post = new Store.Post();
            post.key = key;
            post.fid = request.param("fid");
            post.message = message;
            post.language = request.param("language");
            post.dateline = System.currentTimeMillis() / 1000;
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                post.pictureNames.add(request.param(file.getKey()));
                post.pictures.add(file.getValue());
            }
            Store.add(post);
            Log.line("post " + post.tid + " fid " + post.fid + " with " + post.pictures.size() + " pictures");
            return Json.obj("errCode", 1001, "msg", "Posted", "tid", post.tid).getBytes("UTF-8");
        });
        web.on("/DVR/postPicture.php", request -> {
            Store.Post post = Store.find(String.valueOf(request.param("tid")));
            int n;
            try {
                n = Integer.parseInt(String.valueOf(request.param("n")));
            } catch (NumberFormatException e) {
                return null;
            }
            if (post == null || n < 0 || n >= post.pictures.size()) {
                return null;
            }
            String name = String.valueOf(post.pictureNames.get(n)).toLowerCase();
            request.contentType = name.endsWith(".png") ? "image/png" : "image/jpeg";
            return post.pictures.get(n);
        });
    }
}
