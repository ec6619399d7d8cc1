package cn.com.cyvonex.libs.hybooster.filemanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cyvonex.libs.hybooster.Constants;
import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.Utils;
import cn.com.cyvonex.libs.hybooster.mapping.UrlMapping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ReleaseService extends BaseFileManagerService {
    private static final String EXTRA_RELEASE_ENTRY = "release_entry";

    public static void start(Context context, ReleaseEntry releaseEntry) {
        if (Utils.isMainProcess(context)) {
            Intent intent = new Intent(context, ReleaseService.class);
            intent.putExtra(EXTRA_RELEASE_ENTRY, releaseEntry);
            context.startService(intent);
        }
    }

    public ReleaseService() {
        this("release_server");
    }

    public ReleaseService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Unlike DownloadService, this service builds its paths from entry.moduleName directly and
        // never assigns mModuleName.
        ReleaseEntry entry = intent.getParcelableExtra(EXTRA_RELEASE_ENTRY);
        if (entry != null) {
            String localMaxVersion = HyBooster.INSTANCE.getVersion(entry.moduleName);
            // Uses the same version gate as DownloadService, but a rejected entry is dropped
            // without any report.
            if (TextUtils.isEmpty(localMaxVersion) || !Utils.versionCompareLessthan(localMaxVersion, entry.targetVersion)) {
                return;
            }

            File file = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + entry.moduleName + "/" + Constants.HY_BOOSTER_OFFLINE_DIR + "/" + entry.targetVersion);
            // An existing version folder counts as already released.
            if (file.exists() && file.isDirectory()) {
                return;
            }

            handleTask(entry);
        }
    }

    private void handleTask(ReleaseEntry entry) {
        File backUpDir = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + entry.moduleName + "/" + Constants.BACKUP_DIR);
        ensureFileDirSafe(backUpDir);

        File targetDoneDirTemp = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + entry.moduleName + "/" + Constants.HY_BOOSTER_OFFLINE_DIR + "/" + entry.targetVersion);
        // File.delete removes the folder only if it is empty, or removes a plain file at that
        // path. The folder is then recreated.
        targetDoneDirTemp.delete();
        ensureFileDirSafe(targetDoneDirTemp);

        // The asset is copied over the module's backup file, so the released package becomes the
        // base that DownloadService later applies patches to.
        File file = new File(backUpDir, Constants.HY_BOOSTER_BACKUP_NAME);
        if (!file.exists()) {
            try {
                boolean createResult = file.createNewFile();
                Log.d(Constants.TAG, "file: " + file.getAbsolutePath() + "  create result" + createResult);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Gives up without a monitor callback when the backup file could not be created.
        if (!file.exists()) {
            return;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean isIOError = false;

        try {
            // filePath is a path inside the app's assets. Each 2 KB chunk is flushed as it is
            // written.
            inputStream = getAssets().open(entry.filePath);
            byte[] data = new byte[2 * 1024];
            fileOutputStream = new FileOutputStream(file);
            int len = -1;
            while ((len = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, len);
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            isIOError = true;
            HyBooster.INSTANCE.getReleaseInnerMonitor().onReleaseAssetsError(entry.filePath);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Checked only after both streams are closed in the finally block.
        if (isIOError) {
            cleanOnError(entry);
            return;
        }

        ensureFileDirSafe(targetDoneDirTemp);

        // Unzips the copied backup file rather than reading the asset a second time.
        if (!UnZip.unzip(file, targetDoneDirTemp)) {
            HyBooster.INSTANCE.getReleaseInnerMonitor().onUnZipFileError(entry.filePath);
            cleanOnError(entry);
            return;
        }

        File routerFile = new File(targetDoneDirTemp, Constants.CONFIG_FILE);
        if (routerFile.exists()) {
            // Routes are registered under the module and target version; nothing else records a
            // successful release here.
            UrlMapping.parseRouterTable(entry.moduleName, entry.targetVersion, routerFile.getAbsolutePath());
        } else {
            HyBooster.INSTANCE.getReleaseInnerMonitor().onRouterConfigFileNoExist(entry.filePath);
            cleanOnError(entry);
        }
    }

    /**
     * Removes the backup file and the version folder. This keeps a partial package from serving as
     * the patch base and lets a later intent for this version pass the folder check. Folder
     * removal goes through rm -rf and is not waited for.
     */
    private void cleanOnError(ReleaseEntry entry) {
        File backUpDir = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + entry.moduleName + "/" + Constants.BACKUP_DIR);
        File file = new File(backUpDir, Constants.HY_BOOSTER_BACKUP_NAME);
        if (file.exists()) {
            file.delete();
        }

        File targetDoneDirTemp = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + entry.moduleName + "/" + Constants.HY_BOOSTER_OFFLINE_DIR + "/" + entry.targetVersion);
        if (targetDoneDirTemp.exists() && targetDoneDirTemp.isDirectory()) {
            deleteFiles(targetDoneDirTemp.getAbsolutePath());
        }
    }
}
