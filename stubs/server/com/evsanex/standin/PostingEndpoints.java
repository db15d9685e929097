/*
 * The web-server stand-in's posting area: synPostPhoto.php takes a photo post (the poster's key,
 * the section fid, the text and up to 9 picture files, multipart) into the community state
 * (Community.posts, so the feeds show it); the pictures are kept here and served back by
 * postPicture.php?file=<post id>_<n>.<ext>. synPostVideo.php takes a video post (key, message,
 * the cover picture "pic" and the zip "file" holding the clip, as the upload service sends them):
 * the clip comes out of the zip and is served by postVideo.php?file=<post id>.mp4.
 */
package com.evsanex.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PostingEndpoints {
    public static final int MAX_PICTURES = 9;
    /** Posted pictures by file name. */
    public static final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
    /** Posted clips by file name. */
    public static final Map<String, byte[]> videos = new LinkedHashMap<String, byte[]>();

    static void register(WebServer web) {
        web.on("/DVR/synPostPhoto.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return CommunityEndpoints.notLoggedIn();
            }
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>(Multipart.files(request));
            if (files.size() > MAX_PICTURES) {
                return CommunityEndpoints.answer(1003, "At most 9 pictures");
            }
            String message = request.param("message") == null ? "" : request.param("message").trim();
            if (message.isEmpty() && files.isEmpty()) {
                return CommunityEndpoints.answer(1004, "The post is empty");
            }
            Community.Post post = new Community.Post();
            post.id = Community.newId();
            post.uid = me.uid;
            post.fid = request.param("fid");
            post.subject = message.split("\n")[0];
            post.content = message;
            post.dateline = Community.now();
            int n = 0;
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String sent = String.valueOf(request.param(file.getKey())).toLowerCase();
                String name = post.id + "_" + n++ + (sent.endsWith(".png") ? ".png" : ".jpg");
                synchronized (pictures) {
                    pictures.put(name, file.getValue());
                }
                post.pictures.add(new String[]{"DVR/postPicture.php?file=" + name, ""});
            }
            synchronized (Community.class) {
                Community.posts.put(post.id, post);
            }
            Log.line("post " + post.id + " by " + me.uid + " in " + post.fid + " with " + n + " pictures");
            return CommunityEndpoints.answer(1001, "Posted");
        });
        web.on("/DVR/synPostVideo.php", request -> {
            Community.Account me = Community.byCookie(request.param("key"));
            if (me == null) {
                return CommunityEndpoints.notLoggedIn();
            }
            Map<String, byte[]> files = Multipart.files(request);
            byte[] clip = firstEntry(files.get("file"));
            if (clip == null) {
                return CommunityEndpoints.answer(1005, "No video in the upload");
            }
            Community.Post post = new Community.Post();
            post.id = Community.newId();
            post.uid = me.uid;
            String message = request.param("message") == null ? "" : request.param("message").trim();
            post.subject = message.split("\n")[0];
            post.content = message;
            post.dateline = Community.now();
            addVideo(post, clip);
            post.fid = FeedEndpoints.SECTIONS[0][0];
            post.time = request.param("time") == null ? "" : request.param("time");
            post.resolution = request.param("resolution") == null ? "" : request.param("resolution");
            if (files.get("pic") != null) {
                synchronized (pictures) {
                    pictures.put(post.id + "_0.jpg", files.get("pic"));
                }
                post.pictures.add(new String[]{"DVR/postPicture.php?file=" + post.id + "_0.jpg", ""});
            }
            synchronized (Community.class) {
                Community.posts.put(post.id, post);
            }
            Log.line("video post " + post.id + " by " + me.uid + ", " + clip.length + " bytes, " + request.param("time"));
            return CommunityEndpoints.answer(1001, "Posted");
        });
        web.on("/DVR/postVideo.php", request -> {
            String name = String.valueOf(request.param("file"));
            byte[] clip;
            synchronized (videos) {
                clip = videos.get(name);
            }
            if (clip != null) {
                request.contentType = "video/mp4";
            }
            return clip;
        });
        web.on("/DVR/postPicture.php", request -> {
            String name = String.valueOf(request.param("file"));
            byte[] picture;
            synchronized (pictures) {
                picture = pictures.get(name);
            }
            if (picture != null) {
                request.contentType = name.endsWith(".png") ? "image/png" : "image/jpeg";
            }
            return picture;
        });
    }

    /** Keeps the post's clip, served by postVideo.php. */
    public static void addVideo(Community.Post post, byte[] clip) {
        synchronized (videos) {
            videos.put(post.id + ".mp4", clip);
        }
        post.video = "DVR/postVideo.php?file=" + post.id + ".mp4";
    }

    /** The first file in a zip, or null. */
    private static byte[] firstEntry(byte[] zip) throws IOException {
        if (zip == null) {
            return null;
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                return WebServer.readAll(in);
            }
        }
        return null;
    }
}
