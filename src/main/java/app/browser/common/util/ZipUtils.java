/*
 * Writes a list of files into one new zip file, each as a top-level entry named by the file's own
 * name, copying in 8 KB chunks.
 */
package app.browser.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.file.Files;

/**
 * Packs files into a zip archive.
 */
public class ZipUtils {

    /** Writes the files (by name, flat) into a new zip at path; false when it fails. */
    public static Boolean zip(String path, List<File> files) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Folder parts are dropped, so two files with the same name make a duplicate
                // entry, which ZipOutputStream rejects with an exception that ends in false.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            // Any read or write failure returns false, and the partly written zip stays at path.
            return false;
        }
    }

    private ZipUtils() {
    }
}
