// Stand-in for the zip helper (com.leo618.zip), not served by any registry: only the members this app calls.
package com.leo618.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipManager {

    /**
     * Unpacks the archive into the folder on a background thread; the callback runs on that
     * thread: onStart, onProgress by entry count, then onFinish.
     */
    public static void unzip(final String targetZipFilePath, final String destinationFolderPath, final IZipCallback callback) {
        new Thread(() -> {
            callback.onStart();
            boolean success;
            try (ZipFile zip = new ZipFile(targetZipFilePath)) {
                File root = new File(destinationFolderPath);
                int total = zip.size();
                int done = 0;
                byte[] buffer = new byte[8192];
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(root, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        out.getParentFile().mkdirs();
                        try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                os.write(buffer, 0, n);
                            }
                        }
                    }
                    callback.onProgress(++done * 100 / total);
                }
                success = true;
            } catch (IOException e) {
                success = false;
            }
            callback.onFinish(success);
        }, "unzip").start();
    }
}
