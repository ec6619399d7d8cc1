/*
 * Base for IntentService workers that keep each module's files under the app's private files
 * directory. Files are split by module name into a backup folder and an offline folder that holds
 * one unzipped folder per version. Creating the service first makes sure the top-level directory
 * exists. Subclasses assign mModuleName before calling backupZip, getUnZipDirRoot or
 * getBaseBackFile, because those helpers build their paths from it. Whole directory trees are
 * removed by a separate rm -rf process.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.app.IntentService;
import android.util.Log;

import cn.com.cyvonex.libs.hybooster.Constants;

import java.io.File;
import java.io.IOException;

/*
*
* file manager process base service
* */
public abstract class BaseFileManagerService extends IntentService {
    /**
     * Module folder name used by the path helpers. Until a subclass assigns it, paths resolve to
     * the "default" module's folders.
     */
    protected String mModuleName = "default";

    public BaseFileManagerService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any intent is handled, so a plain file occupying the top-level directory's
        // name is replaced by a directory first.
        ensureHyBoosterDirSafe();
    }

    /*
    * back up base file
    * */
    protected boolean backupZip(File file) {
        // Keeps a single backup per module: entries in the backup folder are deleted, then the
        // given file is moved in under the fixed backup name. Returns the rename result, so false
        // means the file stayed where it was.
        File backupDir = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + mModuleName + "/" + Constants.BACKUP_DIR);
        ensureFileDirSafe(backupDir);

        File[] files = backupDir.listFiles();
        if (files != null) {
            for (File oldFile : files) {
                oldFile.delete();
            }
        }

        return file.renameTo(new File(backupDir, Constants.HY_BOOSTER_BACKUP_NAME));
    }

    /*
    * directory for the unzipped files of a version
    * */
    protected File getUnZipDirRoot(String version) {
        // Builds files/<top dir>/<module>/<offline dir>/<version>. The parents are created with
        // mkdirs and the version folder itself with mkdir; a false result, for example when the
        // folder already exists, is only logged.
        File unZipRoot = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + mModuleName + "/" + Constants.HY_BOOSTER_OFFLINE_DIR);
        ensureFileDirSafe(unZipRoot);

        File unZipDirRoot = new File(unZipRoot, version);
        unZipDirRoot.deleteOnExit();
        boolean mkdirResult = unZipDirRoot.mkdir();
        Log.d(Constants.TAG, "getUnZipDirRoot: " + unZipDirRoot.getAbsolutePath() + " mkdir result" + mkdirResult);
        return unZipDirRoot;
    }

    /*
    * back up file
    * */
    protected File getBaseBackFile() {
        // Returns the module's backup file only when it exists, otherwise null. The backup folder
        // is created either way.
        File backupDir = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + mModuleName + "/" + Constants.BACKUP_DIR);
        ensureFileDirSafe(backupDir);

        File backFile = new File(backupDir, Constants.HY_BOOSTER_BACKUP_NAME);
        if (backFile.exists()) {
            return backFile;
        }

        return null;
    }

    /*
    * ensure compatible file dir
    * */
    protected boolean ensureFileDir(File file) {
        // A plain file with the directory's name is removed first so mkdir can create the
        // directory. Returns true when the path already exists, otherwise the mkdir result.
        if (file.isFile()) {
            file.delete();
        }

        if (!file.exists()) {
            return file.mkdir();
        } else {
            return true;
        }
    }

    private void ensureHyBoosterDirSafe() {
        File fileDir = new File(getFilesDir(), Constants.HY_BOOSTER_DIR);

        // Only this top-level directory gets the file-to-directory repair. A single mkdir suffices
        // because getFilesDir() is its parent.
        if (fileDir.exists() && fileDir.isFile()) {
            fileDir.delete();
        }

        if (!fileDir.exists()) {
            boolean mkdirResult = fileDir.mkdir();
            Log.d(Constants.TAG, "ensureHyBoosterDirSafe: " + fileDir.getAbsolutePath() + "mkdir result " + mkdirResult);
        }
    }

    protected void ensureFileDirSafe(File file) {
        // Unlike ensureFileDir, this leaves an existing plain file at the path as is. mkdirs
        // creates any missing parents, and its result is only logged.
        if (!file.exists()) {
            boolean mkdirResult = file.mkdirs();
            Log.d(Constants.TAG, "ensureFileDirSafe: " + file.getAbsolutePath() + " mkdirs result " + mkdirResult);
        }
    }

    protected void deleteFiles(String parentDirPath) {
        // exec starts the process without waiting for it, so deletion may still be running when
        // this method returns. A failure to launch is only printed.
        File parentFile = new File(parentDirPath);
        if (parentFile.exists()) {
            // path passed as a single argument so spaces in it cannot add further arguments
            String[] command = {"rm", "-rf", parentDirPath};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
