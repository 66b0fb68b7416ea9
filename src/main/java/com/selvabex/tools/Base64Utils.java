package com.selvabex.tools;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.selvabex.beans.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Turns local files into the Base64 text the web service takes.
 * <p>
 * Photo uploads send two strings: the zip (getZipBase64Str) and the list of its entries
 * (getZipTitle / getZipTitle2). Both walk the photo list the same way: photos whose file is
 * missing are skipped, each remaining photo becomes one zip entry named after its file, and a
 * name already used gets a "1_", "2_", ... prefix. The lists name the entries in zip order:
 * <ul>
 * <li>getZipTitle2: "a.jpg^b.jpg^" (each entry name followed by "^");</li>
 * <li>getZipTitle: "a.jpg|description a^b.jpg|^" (entry name, "|", the photo's description,
 * then "^"; "|" and "^" inside a description are replaced by spaces).</li>
 * </ul>
 * No photos give "" for the zip and for both lists. All Base64 is android.util.Base64 NO_WRAP.
 */
public class Base64Utils {
    private static final String TAG = "Base64Utils";
    private static final String NAME_END = "^";
    private static final String DESC_SEPARATOR = "|";

    /**
     * The photos can be sent when their files together stay under a quarter of the heap: the
     * zip, its Base64 text and the request all hold copies of them at the same time.
     */
    public static boolean canUpload(List<Photo> photos) {
        // With no list there is nothing to send, which always fits.
        if (photos == null) {
            return true;
        }
        long total = 0;
        for (Photo photo : photos) {
            if (photo != null && !TextUtils.isEmpty(photo.getPath())) {
                // File.length() is 0 for a missing file, so missing photos add nothing, just as
                // collectEntries skips them.
                total += new File(photo.getPath()).length();
            }
        }
        // With a 256 MB heap the limit is 64 MB, and a total of exactly 64 MB is refused.
        return total < Runtime.getRuntime().maxMemory() / 4;
    }

    /**
     * Zips the photos' files and returns the zip as Base64; "" when there is nothing to send.
     */
    public static String getZipBase64Str(List<Photo> photos) {
        List<File> files = new ArrayList<File>();
        List<String> names = collectEntries(photos, files, null);
        // No readable photo gives "" rather than an empty zip, matching the empty lists.
        if (files.isEmpty()) {
            return "";
        }
        return zipToBase64(files, names);
    }

    /**
     * Zips one file (entry name = its file name) and returns the zip as Base64; "" when the file
     * cannot be read.
     */
    public static String getZipBase64Str(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        // isFile() is false for directories and for missing paths.
        if (!file.isFile()) {
            return "";
        }
        List<File> files = new ArrayList<File>();
        files.add(file);
        List<String> names = new ArrayList<String>();
        names.add(file.getName());
        return zipToBase64(files, names);
    }

    /**
     * "name|description^" for every zip entry, in zip order. The class the photos are posted
     * under travels as its own argument of the call, so it is not repeated here.
     */
    public static String getZipTitle(List<Photo> photos, String classId) {
        List<Photo> used = new ArrayList<Photo>();
        List<String> names = collectEntries(photos, null, used);
        StringBuilder builder = new StringBuilder();
        // collectEntries fills names and used together, so index i refers to the same photo in
        // both.
        for (int i = 0; i < names.size(); i++) {
            builder.append(names.get(i)).append(DESC_SEPARATOR)
                    .append(cleanDescription(used.get(i).getDescription())).append(NAME_END);
        }
        return builder.toString();
    }

    /**
     * "name^" for every zip entry, in zip order.
     */
    public static String getZipTitle2(List<Photo> photos) {
        List<String> names = collectEntries(photos, null, null);
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(name).append(NAME_END);
        }
        return builder.toString();
    }

    /**
     * The whole file as Base64 (not zipped); "" when it cannot be read.
     */
    public static String encodeBase64File(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole file is held in memory, then again as Base64 text.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "encodeBase64File: " + path, e);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The EXIF rotation of a picture in degrees (0, 90, 180 or 270); 0 when unknown.
     */
    public static int getBitmapDegree(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall to the default and count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "getBitmapDegree: " + path, e);
            return 0;
        }
    }

    /**
     * Walks the photos in order and returns the zip entry names of those whose file exists;
     * fills files / used (when given) with the matching files and photos.
     */
    private static List<String> collectEntries(List<Photo> photos, List<File> files, List<Photo> used) {
        List<String> names = new ArrayList<String>();
        if (photos == null) {
            return names;
        }
        Set<String> taken = new HashSet<String>();
        for (Photo photo : photos) {
            // These skip rules are shared by the zip and both lists. If they diverge, the lists
            // stop matching the zip entries.
            if (photo == null || TextUtils.isEmpty(photo.getPath())) {
                continue;
            }
            File file = new File(photo.getPath());
            if (!file.isFile()) {
                continue;
            }
            // "^" and "|" in a file name would break the list format. They become "_" before the
            // duplicate check.
            String name = cleanName(file.getName());
            String unique = name;
            int n = 1;
            // Three files named a.jpg become a.jpg, 1_a.jpg and 2_a.jpg. A later file named
            // 1_a.jpg then becomes 1_1_a.jpg.
            while (taken.contains(unique)) {
                unique = n + "_" + name;
                n++;
            }
            taken.add(unique);
            names.add(unique);
            if (files != null) {
                files.add(file);
            }
            if (used != null) {
                used.add(photo);
            }
        }
        return names;
    }

    private static String cleanName(String name) {
        return name.replace(NAME_END, "_").replace(DESC_SEPARATOR, "_");
    }

    private static String cleanDescription(String description) {
        if (description == null) {
            return "";
        }
        return description.replace(NAME_END, " ").replace(DESC_SEPARATOR, " ");
    }

    private static String zipToBase64(List<File> files, List<String> names) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        try {
            for (int i = 0; i < files.size(); i++) {
                // An unreadable file throws out of the loop, so the whole call returns "" and
                // never a partial zip.
                InputStream in = new FileInputStream(files.get(i));
                try {
                    zip.putNextEntry(new ZipEntry(names.get(i)));
                    copy(in, zip);
                    zip.closeEntry();
                } finally {
                    closeQuietly(in);
                }
            }
            // finish() writes the zip's central directory. The bytes are read only after this, so
            // the zip is complete.
            zip.finish();
            zip.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "zip failed", e);
            // Closing also ends the Deflater the stream holds. The half-written bytes are dropped.
            closeQuietly(zip);
            return "";
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
