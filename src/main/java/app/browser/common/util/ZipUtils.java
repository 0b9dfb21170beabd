package app.browser.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /** Writes the files into a zip archive at path; false on failure. */
    public static boolean zip(String path, List<File> files) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            timber.log.Timber.w(e);
            return false;
        }
    }
}
