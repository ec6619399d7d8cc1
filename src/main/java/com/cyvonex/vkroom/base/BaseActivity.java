/*
 * Checks a set of runtime permissions and asks only for the missing ones. The callback fires once
 * per call. It fires at once when nothing is missing. Otherwise it fires from
 * onRequestPermissionsResult, after the callback is held in a field. The field is cleared before
 * the call, so a late or repeated result does nothing.
 */
package com.cyvonex.vkroom.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens; asks for runtime permissions and reports the result once.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 100;

    private PermissionCallback permissionCallback;

    /**
     * When all permissions are already held, the callback gets the full array. After a dialog, it
     * gets only the subset that was requested.
     */
    public void requestRunTimePermission(String[] permissions, PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.isAllGranted(true, permissions);
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        // An empty result array counts as not granted. That array arrives when the request is
        // interrupted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // The field is cleared before the callback runs, so a callback that starts a new request
        // keeps its new callback.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        callback.isAllGranted(allGranted, permissions);
    }

    public interface PermissionCallback {
        void isAllGranted(boolean isAllGranted, String[] permissions);
    }
}
