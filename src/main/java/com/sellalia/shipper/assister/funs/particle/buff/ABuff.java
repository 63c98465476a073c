/*
 * A process-wide file cache of strings and images under string keys. get() builds the single
 * instance on the cache directory under a lock. Every read and write goes through file(key), which
 * hashes the key so any string gives a valid file name. A string and a drawable stored under the
 * same key share one file, so the later write wins: reading it back as text gives the image bytes,
 * and reading text as an image gives null. I/O failures are printed and swallowed: writes do
 * nothing and reads return null.
 */
package com.sellalia.shipper.assister.funs.particle.buff;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sellalia.shipper.assister.funs.particle.MD5Util;
import com.sellalia.shipper.assister.shipper.Shipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Disk cache in the app's cache directory (cacheDir/ABuff): one file per key, named by the key's
 * MD5. Strings are stored as UTF-8 text, drawables as PNG.
 */
public class ABuff {
    /**
     * Set once by get(), which is synchronized on the class so two threads cannot create two
     * instances.
     */
    private static ABuff sInstance;
    private final File mDir;

    private ABuff(File dir) {
        mDir = dir;
    }

    public static synchronized ABuff get() {
        if (sInstance == null) {
            sInstance = new ABuff(new File(Shipper.getContext().getCacheDir(), "ABuff"));
        }
        return sInstance;
    }

    private File file(String key) {
        // Recreates the directory if it was removed, for example when the system cleared the app
        // cache; on an existing directory it does nothing.
        mDir.mkdirs();
        return new File(mDir, MD5Util.toMd5(key));
    }

    public void put(String key, String value) {
        // Opening the stream truncates whatever was stored for the key before, text or image.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            // The array is sized from the file length, and read may return fewer bytes than asked,
            // so the loop keeps reading until the array is full.
            byte[] bytes = new byte[(int) f.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // If the file shrank after its length was taken, the loop ends early and only the
                // bytes actually read are decoded.
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void put(String key, Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is compressed directly; any other drawable is rendered
        // into a new bitmap at its intrinsic size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, cannot be
            // rasterized, so nothing is written and any older entry stays.
            if (w <= 0 || h <= 0) return;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw; this changes the bounds of the caller's drawable.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under the key or the file is not an image.
     */
    public Drawable getDrawable(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        if (bitmap == null) return null;
        return new BitmapDrawable(Shipper.getContext().getResources(), bitmap);
    }

    /**
     * Sums only the files directly in the directory; gives 0 when the directory does not exist,
     * because listFiles then returns null.
     */
    public long cacheSize() {
        long size = 0;
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) size += f.length();
        }
        return size;
    }

    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            // The results of delete are ignored, so a file that cannot be deleted stays and still
            // counts in cacheSize.
            for (File f : files) f.delete();
        }
    }
}
