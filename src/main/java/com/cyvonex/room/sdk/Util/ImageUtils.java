/*
 * Static helpers that capture a camera photo into a given file, decode an image scaled down toward
 * a target size, re-encode a bitmap as JPEG until it is about 100 KB or less, and write a bitmap
 * to a JPEG file. On API 23 and up, takePhoto runs the private permission check before it launches
 * the capture app for a result. The path overload of compressBySampleSize turns the path into a
 * file URI and hands off to the URI overload, which reads the image twice: once for its size, once
 * for its pixels. The methods share no state.
 */
package com.cyvonex.room.sdk.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Returns without launching anything if a permission is missing, if no app handles the capture
     * intent, or if savePath already exists; otherwise the result reaches the activity's
     * onActivityResult with requestCode.
     */
    public static void takePhoto(Activity activity, String savePath, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(activity)) {
                return;
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File imageFile = new File(savePath);
            if (imageFile.exists()) {
                return;
            }
            // Creates any missing parent directories so the camera app can write the file.
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }
            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority =  "com.cyvonex.sdk.takePhoto";
                photoUri = FileProvider.getUriForFile(activity, authority, imageFile);
            } else {
                photoUri = Uri.fromFile(imageFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Throws FileNotFoundException for a null, empty or nonexistent path rather than returning
     * null.
     */
    public static Bitmap compressBySampleSize(String filepath, float targetHeight,
                                              float targetWidth, Context context) throws IOException {
        if (TextUtils.isEmpty(filepath)) {
            throw new FileNotFoundException();
        }
        File file = new File(filepath);
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        Uri uri = Uri.fromFile(file);
        return compressBySampleSize(uri, targetHeight, targetWidth, context);
    }

    public static Bitmap compressBySampleSize(Uri uri, float targetHeight,
                                              float targetWidth, Context context) throws IOException {

        InputStream is = context.getContentResolver().openInputStream(uri);
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        opts.inDither = true;
        opts.inPreferredConfig = Config.RGB_565;
        // Because inJustDecodeBounds is set, only outWidth and outHeight are filled and no pixels
        // are allocated; both stay -1 if the stream cannot be decoded.
        BitmapFactory.decodeStream(is, null, opts);
        is.close();
        int bmpWidth = opts.outWidth;
        int bmpHeight = opts.outHeight;

        if (bmpWidth == -1 || bmpHeight == -1) {
            return null;
        }
        int sampleSize = 1;
        // Scales by the longer side only; for example, 4000x3000 with targetWidth 800 gives
        // 4000/800 = 5. A square image, or one already inside the target, keeps 1, and the decoder
        // may round the value down to a power of two.
        if (bmpWidth > bmpHeight && bmpWidth > targetWidth) {
            sampleSize = (int) (bmpWidth / targetWidth);
        } else if (bmpWidth < bmpHeight && bmpHeight > targetHeight) {
            sampleSize = (int) (bmpHeight / targetHeight);
        }

        // Covers non-positive targets, where the quotient casts to zero or a negative number.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        opts = new Options();
        opts.inSampleSize = sampleSize;
        opts.inDither = true;
        opts.inPreferredConfig = Config.RGB_565;
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
        is.close();

        return bitmap;
    }

    public static void storeImage(Bitmap image, String path) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        // Always writes JPEG at quality 100, whatever extension the path has.
        image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
    }

    public static  Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality=100;
        // Integer division keeps the loop going while the JPEG is at least 101 KB (103424 bytes).
        // The qualities tried are 100, 90, ... down to 10; after the pass at 10, quality reaches 0
        // and the loop stops even if the output is still larger.
        while ( baos.toByteArray().length / 1024>100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
            if(quality <= 0) {
                break;
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Returns a bitmap decoded from the recompressed bytes, so it carries JPEG loss but keeps
        // the input's pixel dimensions.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Checks for both the camera permission and the external-storage write permission but never
     * requests them, so callers must obtain both before takePhoto does anything.
     */
    private static boolean checkPermission(Context context) {
        if (context == null) {
            return false;
        }
        boolean isCameraGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean isStorageGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (isCameraGranted && isStorageGranted) {
            return true;
        }
        return false;
    }
}
