/*
 * Robolectric tests of ImageUtils. In the first test a fake camera activity resolves the capture
 * intent. takePhoto starts nothing until the camera and storage permissions are granted, and once
 * granted it starts the capture with the request code and a content uri for the save path. Bytes
 * written through that uri land in the file. The second test stores a 1600x1200 noise bitmap,
 * checks that no descriptor for the file stays open, samples the file down, and recompresses a
 * bitmap without changing its size.
 */
package com.cyvonex.room.sdk.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void takePhotoHandsTheCameraAProviderUriForSavePathOnceCameraAndStorageAreGranted() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // This gives ACTION_IMAGE_CAPTURE an activity to resolve to, standing in for a camera app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getExternalCacheDir(), "photos/p.jpg");
        ImageUtils.takePhoto(activity, photo.getPath(), 7);
        // Without the permissions takePhoto starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageUtils.takePhoto(activity, photo.getPath(), 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider maps the external cache dir to the external_cache root, so photos/p.jpg
        // keeps its relative path in the uri.
        assertEquals("content://com.cyvonex.sdk.takePhoto/external_cache/photos/p.jpg", uri.toString());
        // the camera app writes its picture through the uri it was handed
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A width of 64 confirms that the picture written through the uri is the file at the save
        // path.
        assertEquals(64, BitmapFactory.decodeFile(photo.getPath()).getWidth());
    }

    /** The files this process holds open. */
    private static List<String> openFiles() throws IOException {
        List<String> open = new ArrayList<>();
        // Each entry in /proc/self/fd is a symlink to a file the process holds open. A descriptor
        // closed between the listing and the read throws, and it is skipped.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    open.add(Files.readSymbolicLink(fd).toString());
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return open;
    }

    @Test
    public void aPhotoIsStoredSampledDownAndReencodedKeepingItsSize() throws Exception {
        int[] noise = new int[1600 * 1200];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // The alpha is forced opaque and the seeded colours are random, so the JPEG stays
            // large and the test repeats exactly.
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File photo = new File(app.getCacheDir(), "p.jpg");
        ImageUtils.storeImage(Bitmap.createBitmap(noise, 1600, 1200, Bitmap.Config.ARGB_8888), photo.getPath());
        // storeImage has closed its stream once it returns.
        assertFalse(openFiles().contains(photo.getCanonicalPath()));
        // More than 100 KiB shows that real pixel data was written.
        assertTrue(photo.length() > 100 * 1024);

        // Called with 300 and 400, the 1600x1200 photo comes back at 400 by 300, a quarter of each
        // side.
        Bitmap sampled = ImageUtils.compressBySampleSize(photo.getPath(), 300, 400, app);
        assertEquals(400, sampled.getWidth());
        assertEquals(300, sampled.getHeight());
        Bitmap small = ImageUtils.compressImage(Bitmap.createBitmap(noise, 1600, 1200, Bitmap.Config.ARGB_8888));
        // compressImage keeps the pixel dimensions and only reencodes.
        assertEquals(1600, small.getWidth());
        assertEquals(1200, small.getHeight());
    }
}
