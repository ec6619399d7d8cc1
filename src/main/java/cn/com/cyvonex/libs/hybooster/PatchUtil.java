package cn.com.cyvonex.libs.hybooster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * builds a new package from the old one and a bsdiff (BSDIFF40) patch
 */
public final class PatchUtil {

    public static void patch(String oldFile, String newFile, String patchFile) throws Exception {
        byte[] old = Files.readAllBytes(new File(oldFile).toPath());
        byte[] patch = Files.readAllBytes(new File(patchFile).toPath());
        try (OutputStream out = new FileOutputStream(newFile)) {
            Patch.patch(old, patch, out);
        }
    }
}
