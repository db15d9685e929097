/*
 * The web-server stand-in's community state, in memory: accounts (uid, md5 password, cookie,
 * profile, coins and sign-in days), posts (pictures, video, replies, likes, favourites, views), the
 * replies-to-me notices, system messages, feedback, password-recovery codes and the app's newest
 * version. The endpoints (CommunityEndpoints and later areas) read and change it; tests may fill it
 * directly. Image and video addresses are kept as paths and made absolute per request.
 */
package com.evsanex.standin;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Community {

    public static class Account {
        public String uid;
        public String tel = "";
        public String email = "";
        public String password;
        public String cookie;
        public String name;
        public String avatar = "img/avatar.png";
        public String cover = "img/cover.png";
        public String signature = "";
        public String gender = "";
        public String region = "";
        public String groups = "Member";
        public long regdate;
        public int kcoin;
        /** Days signed in, yyyyMMdd. */
        public final Set<String> signDays = new LinkedHashSet<String>();
    }

    public static class Post {
        public String id;
        public String uid;
        /** The forum section a post was made in (synPostPhoto.php), else null. */
        public String fid;
        public String subject;
        public String content;
        public String position = "";
        public long dateline;
        /** Picture paths; each has a text. */
        public final List<String[]> pictures = new ArrayList<String[]>();
        /** The video's path for a video post, else null. */
        public String video;
        /** For videos their length and size. */
        public String time = "";
        public String resolution = "";
        public int views;
        public int shares;
        public final Set<String> likes = new LinkedHashSet<String>();
        public final Set<String> favourites = new LinkedHashSet<String>();
        public final List<Reply> replies = new ArrayList<Reply>();
    }

    public static class Reply {
        public String id;
        public String uid;
        /** "0", or the reply this one answers. */
        public String mid = "0";
        public String content;
        public long dateline;
    }

    /** A reply to one of the receiver's posts. */
    public static class Notice {
        public String id;
        public String recUid;
        public String tid;
        public String fromUid;
        public String content;
        public long dateline;
        public boolean read;
    }

    public static class SystemMessage {
        public String id;
        public String recUid;
        public String message;
        /** A picture path; such a message opens its link. */
        public String toppic;
        public String link;
        public long dateline;
        public boolean read;
    }

    /** The sender of system messages. */
    public static final String SYSTEM_UID = "1";
    public static final String SYSTEM_NAME = "System";

    public static Clock clock = Clock.systemDefaultZone();
    public static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public static final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    public static final List<Notice> notices = new ArrayList<Notice>();
    public static final List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
    /** Feedback as {uid, contact, content}. */
    public static final List<String[]> feedback = new ArrayList<String[]>();
    /** Recovery codes by account name (phone number or e-mail). */
    public static final Map<String, String> codes = new LinkedHashMap<String, String>();
    public static String appVersion = "1.0";
    public static String appUrl = "app/download.html";

    private static int nextId = 100;
    private static final SecureRandom random = new SecureRandom();

    public static synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static long now() {
        return clock.millis() / 1000;
    }

    public static String today() {
        return LocalDate.now(clock).toString().replace("-", "");
    }

    /** Seconds as the list pages show them. */
    public static String dateText(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(ZoneId.systemDefault()));
        return format.format(new Date(seconds * 1000));
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account; name is its phone number or e-mail address; it is logged in (has a cookie). */
    public static synchronized Account addUser(String name, String password, String nickname) {
        Account a = new Account();
        a.uid = newId();
        if (name.contains("@")) {
            a.email = name;
        } else {
            a.tel = name;
        }
        a.password = md5(password);
        a.name = nickname;
        a.regdate = now();
        a.cookie = newCookie();
        accounts.put(a.uid, a);
        return a;
    }

    public static String newCookie() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static synchronized Account byCookie(String cookie) {
        if (cookie != null && cookie.startsWith("key=")) {
            cookie = cookie.substring(4);
        }
        if (cookie == null || cookie.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (cookie.equals(a.cookie)) {
                return a;
            }
        }
        return null;
    }

    /** The account with this phone number or e-mail address. */
    public static synchronized Account byName(String name) {
        for (Account a : accounts.values()) {
            if (name != null && !name.isEmpty() && (name.equals(a.tel) || name.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    /** Logs in with the md5 of the password: a new cookie, or null. */
    public static synchronized String login(String name, String md5Password) {
        Account a = byName(name);
        if (a == null || !a.password.equals(md5Password)) {
            return null;
        }
        a.cookie = newCookie();
        return a.cookie;
    }

    public static synchronized Post addPost(Account author, String subject, String content, String... pictures) {
        Post p = new Post();
        p.id = newId();
        p.uid = author.uid;
        p.subject = subject;
        p.content = content;
        p.dateline = now();
        for (String pic : pictures) {
            p.pictures.add(new String[]{pic, ""});
        }
        posts.put(p.id, p);
        return p;
    }

    /** A reply to a post (or to one of its replies); the post's author gets a notice. */
    public static synchronized Reply reply(Account from, Post post, String content, String mid) {
        Reply r = new Reply();
        r.id = newId();
        r.uid = from.uid;
        r.mid = mid == null || mid.isEmpty() ? "0" : mid;
        r.content = content;
        r.dateline = now();
        post.replies.add(r);
        if (!from.uid.equals(post.uid)) {
            Notice n = new Notice();
            n.id = newId();
            n.recUid = post.uid;
            n.tid = post.id;
            n.fromUid = from.uid;
            n.content = content;
            n.dateline = r.dateline;
            notices.add(n);
        }
        return r;
    }

    public static synchronized SystemMessage addSystemMessage(Account to, String message, String toppic, String link) {
        SystemMessage m = new SystemMessage();
        m.id = newId();
        m.recUid = to.uid;
        m.message = message;
        m.toppic = toppic;
        m.link = link;
        m.dateline = now();
        systemMessages.add(m);
        return m;
    }

    public static synchronized List<SystemMessage> systemMessagesOf(Account a) {
        List<SystemMessage> list = new ArrayList<SystemMessage>();
        for (SystemMessage m : systemMessages) {
            if (m.recUid.equals(a.uid)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Consecutive sign-in days ending today or yesterday. */
    public static synchronized int streak(Account a) {
        LocalDate day = LocalDate.now(clock);
        if (!a.signDays.contains(day.toString().replace("-", ""))) {
            day = day.minusDays(1);
        }
        int n = 0;
        while (a.signDays.contains(day.toString().replace("-", ""))) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    /** The days claimed in the current 7-day cycle. */
    public static synchronized int cycleDays(Account a) {
        int streak = streak(a);
        if (streak == 0) {
            return 0;
        }
        return a.signDays.contains(today()) ? (streak - 1) % 7 + 1 : streak % 7;
    }

    /** Signs in for today: the coins won (days 1 to 6 of a cycle 5, day 7 15), or -1 if already done. */
    public static synchronized int signIn(Account a) {
        if (a.signDays.contains(today())) {
            return -1;
        }
        a.signDays.add(today());
        int coins = cycleDays(a) == 7 ? 15 : 5;
        a.kcoin += coins;
        return coins;
    }
}
