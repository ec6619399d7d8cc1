/*
 * Extracts every entry of a zip archive beneath a destination directory, creating directories as
 * needed and streaming file contents in 4096-byte chunks. unzip drives the loop over entries and
 * passes each entry name through entryFile, which resolves it against the destination and rejects
 * any name whose canonical path lies outside that directory.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.util.Log;

import cn.com.cyvonex.libs.hybooster.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * unzip file
 */
final class UnZip {

    /**
     * Returns true only when every entry was written; the first failing entry, including one
     * rejected by entryFile, stops extraction and returns false, and files already written stay in
     * place.
     */
    static boolean unzip(File zipFile, File dstFile) {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    int count;
                    byte[] buffer = new byte[4096];
                    String fileName = ze.getName();
                    // Names ending in "/" are directory entries; the slash is dropped before
                    // resolving, and no data is read for them.
                    if (fileName.endsWith("/")) {
                        File fmd = entryFile(dstFile, fileName.substring(0, fileName.length() - 1));
                        if (!fmd.exists()) {
                            boolean mkdirs = fmd.mkdirs();
                            Log.d(Constants.TAG, "unzip: " + fmd.getAbsolutePath() + " mkdirs result " + mkdirs);
                        }
                        continue;
                    }
                    File file = entryFile(dstFile, fileName);
                    File filePath = new File(file.getParent());
                    if (!filePath.exists()) {
                        boolean mkdirs = filePath.mkdirs();
                        Log.d(Constants.TAG, "unzip: " + filePath.getAbsolutePath() + " mkdirs result " + mkdirs);
                    }
                    // FileOutputStream truncates an existing file of the same name; zis.read
                    // returns -1 at the end of the current entry, not of the whole archive.
                    try (BufferedOutputStream bufferOut = new BufferedOutputStream(new FileOutputStream(file), 4096)) {
                        while ((count = zis.read(buffer, 0, 4096)) != -1) {
                            bufferOut.write(buffer, 0, count);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static File entryFile(File dstFile, String name) throws IOException {
        File file = new File(dstFile, name);
        String base = dstFile.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator keeps a sibling such as "/data/out2" from passing the startsWith
        // test for base "/data/out"; the equality test admits the destination itself, e.g. an
        // entry named ".".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("zip entry outside of target dir: " + name);
        }
        return file;
    }
}
