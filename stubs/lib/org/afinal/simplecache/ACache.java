/*
 * Stand-in for ACache (org.afinal.simplecache), which no registry serves: a file cache of strings
 * and bitmaps under the app's cache folder, each entry with an optional lifetime in seconds.
 */
package org.afinal.simplecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * Each call builds a new instance, and no size or count limit is kept, whereas ACache reuses
     * one instance per folder and by default trims the folder to 50 MB, dropping the least
     * recently used files.
     */
    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    /** saveTime: seconds the entry lives; -1 keeps it. */
    public void put(String key, String value, int saveTime) {
        try {
            write(key, value.getBytes("UTF-8"), saveTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            write(key, out.toByteArray(), -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Files are named by the key's MD5 in hex in this stub, while ACache names them by the key's
     * hashCode.
     */
    private File file(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(dir, new BigInteger(1, d).toString(16));
        } catch (Exception e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    /** Each file starts with its expiry time in ms (8 bytes, -1 for none). */
    private void write(String key, byte[] data, int saveTime) throws IOException {
        FileOutputStream out = new FileOutputStream(file(key));
        long expiry = saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L;
        try {
            java.io.DataOutputStream d = new java.io.DataOutputStream(out);
            d.writeLong(expiry);
            d.write(data);
            d.flush();
        } finally {
            out.close();
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            try {
                long expiry = raf.readLong();
                if (expiry != -1 && System.currentTimeMillis() > expiry) {
                    raf.close();
                    f.delete();
                    return null;
                }
                byte[] data = new byte[(int) (raf.length() - 8)];
                raf.readFully(data);
                return data;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
