/*
 * IntentService that downloads a module's offline package, applies it as a binary patch when the
 * entry says so, checks the MD5, unzips it into the per-version offline folder and registers the
 * routes from its config file. onHandleIntent validates the entry and the version, then handleTask
 * runs that pipeline, with execDownloadTask doing the HTTP transfer and retrying on IO errors. The
 * last requested version and the module name are kept in fields across intents. Outcomes are
 * reported through trackResult together with the time elapsed since the intent started.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cyvonex.libs.hybooster.Constants;
import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.PatchUtil;
import cn.com.cyvonex.libs.hybooster.Utils;
import cn.com.cyvonex.libs.hybooster.mapping.UrlMapping;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadService extends BaseFileManagerService {
    private static final String EXTRA_DOWNLOAD_ENTRY = "download_entry";
    /**
     * Retry counters keyed by module name. The map is static, so every instance in the process
     * shares it; each accepted task resets its module's counter to zero.
     */
    private static final HashMap<String, AtomicInteger> retryMap = new HashMap<>();
    /**
     * IO failures allow at most this many extra attempts per task: one try plus three retries.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private long mStartTime;

    /**
     * Target version of the task in progress, or of the last one. An intent with the same value is
     * dropped without tracking, and reset() replaces it after a task so that version can be
     * requested again.
     */
    private volatile String mTargetVersion = "";

    /**
     * Serializes onHandleIntent on this instance.
     */
    private final Object mLock = new Object();

    /**
     * Only the main process starts the service; calls from other processes are silently ignored.
     */
    public static void start(Context context, DownloadEntry entry) {
        if (Utils.isMainProcess(context)) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra(EXTRA_DOWNLOAD_ENTRY, entry);
            context.startService(intent);
        }
    }

    private OkHttpClient mClient;

    public DownloadService(String name) {
        super("hybooster download service：" + name);

        // Ten-minute read and write timeouts leave room for large packages on slow links. No
        // connect timeout is set here, so the library default applies.
        mClient = new OkHttpClient.Builder().readTimeout(10, TimeUnit.MINUTES).writeTimeout(10, TimeUnit.MINUTES).build();
    }

    /**
     * Android needs this no-argument constructor to instantiate the service from the manifest.
     */
    public DownloadService() {
        this("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized (mLock) {
            mStartTime = System.currentTimeMillis();
            DownloadEntry entry = intent.getParcelableExtra(EXTRA_DOWNLOAD_ENTRY);
            if (entry != null && entry.isValid()) {
                String currentUsedVersion = HyBooster.INSTANCE.getVersion(entry.moduleName);
                // Proceeds only when a current version exists and
                // Utils.versionCompareLessthan(current, target) holds. Otherwise the entry is
                // tracked as a version-too-low error.
                if (TextUtils.isEmpty(currentUsedVersion) || !Utils.versionCompareLessthan(currentUsedVersion, entry.targetVersion)) {
                    trackResult(entry, Constants.ERROR_CODE_VERSION_LOW_ERROR);
                    return;
                }

                if (mTargetVersion.equals(entry.targetVersion)) {
                    return;
                }

                mTargetVersion = entry.targetVersion;
                mModuleName = entry.moduleName;
                // The module name must be set before handleTask, because the download, backup and
                // offline paths are all built from it.
                retryMap.put(mModuleName, new AtomicInteger(0));

                handleTask(entry);
                reset();
            } else {
                // entry may be null here; trackResult still reports it, with the patch flag taken
                // as false.
                trackResult(entry, Constants.ERROR_CODE_PARAMS_ERROR);
            }
        }
    }

    private void handleTask(DownloadEntry entry) {
        File targetFile = ensureTargetDownloadFileSafe(entry);
        boolean result = execDownloadTask(entry, targetFile);
        if (result) {
            // The download is a diff. PatchUtil is given the backed-up full package from the last
            // successful install, an output file named all.hybooster next to the download, and the
            // downloaded file. When the output is non-empty, it replaces the download as the file
            // to check and unzip.
            if (entry.isPatch) {
                File baseFile = getBaseBackFile();
                File patchedFile = new File(targetFile.getParentFile(), "all.hybooster");
                // The output file is recreated empty so a leftover from an earlier run cannot pass
                // the length check below.
                if (patchedFile.exists()) {
                    patchedFile.delete();
                }

                try {
                    boolean createResult = patchedFile.createNewFile();
                    Log.d(Constants.TAG, "handleTask: " + patchedFile.getAbsolutePath() + " createNewFile result " + createResult);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    PatchUtil.patch(baseFile.getAbsolutePath(), patchedFile.getAbsolutePath(), targetFile.getPath());
                    // An empty output and any exception from PatchUtil are both tracked as patch
                    // errors. With no backup, baseFile is null and the resulting exception falls
                    // into the same catch.
                    if (patchedFile.length() > 0) {
                        boolean deleteResult = targetFile.delete();
                        Log.d(Constants.TAG, "handleTask: " + targetFile.getAbsolutePath() + " delete result " + deleteResult);
                        targetFile = patchedFile;
                    } else {
                        HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onBsPathError(entry.fileUrl);
                        trackResult(entry, Constants.ERROR_CODE_PATCH_ERROR);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onBsPathError(entry.fileUrl);
                    trackResult(entry, Constants.ERROR_CODE_PATCH_ERROR);
                    return;
                }
            }


            // The MD5 is computed on the final full package, which is the patched output when
            // patching. It is compared case-insensitively, and only when the check is enabled
            // globally.
            String localFileMD5 = Utils.getFileMD5(targetFile);
            if (HyBooster.INSTANCE.getEnableMD5Check() && !entry.md5.equalsIgnoreCase(localFileMD5)) {
                Log.d(Constants.TAG, "handleTask: md5 checkError,file md5 is " + localFileMD5 + "; params md5 is " + entry.md5);
                HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onMD5CheckError(entry.fileUrl, localFileMD5);
                cleanFile(targetFile);
                trackResult(entry, Constants.ERROR_CODE_MD5CHECK_ERROR);
            } else {
                File unZipDirRoot = getUnZipDirRoot(entry.targetVersion);
                if (UnZip.unzip(targetFile, unZipDirRoot)) {
                    File routerConfigFile = new File(unZipDirRoot, Constants.CONFIG_FILE);
                    if (routerConfigFile.exists()) {
                        UrlMapping.parseRouterTable(entry.moduleName, entry.targetVersion, routerConfigFile.getAbsolutePath());
                        // Only after the routes are parsed does the package become the new backup
                        // that later patches are applied to. backupZip moves it out of the
                        // download folder.
                        boolean backupResult = backupZip(targetFile);
                        Log.d(Constants.TAG, "backUp : " + targetFile.getAbsolutePath() + " result" + backupResult);
                        trackResult(entry, Constants.ERROR_CODE_SUCCESS);
                    } else {
                        HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onRouterConfigFileNoExist(entry.fileUrl);

                        // A package without the config file is discarded along with its unzipped
                        // folder.
                        cleanFile(targetFile);
                        deleteFiles(unZipDirRoot.getAbsolutePath());
                        trackResult(entry, Constants.ERROR_CODE_CONFIG_MISS_ERROR);
                    }
                    reset();
                } else {
                    HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onUnZipFileError(entry.fileUrl);
                    cleanFile(targetFile);
                    deleteFiles(unZipDirRoot.getAbsolutePath());
                    trackResult(entry, Constants.ERROR_CODE_UNZIP_ERROR);
                }
            }
        } else {
            cleanFile(targetFile);

            HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onDownloadError(entry.fileUrl);
            trackResult(entry, Constants.ERROR_CODE_DOWNLOAD_ERROR);
        }
    }

    private void trackResult(DownloadEntry entry, int code) {
        // Elapsed time is measured from the start of onHandleIntent. The zip flag comes from
        // isPatch, and a null entry counts as not a patch.
        HyBooster.INSTANCE.getTrackListener().onDownloadTrack(entry, code, Utils.getErrorMsg(code), System.currentTimeMillis() - mStartTime, Utils.getZipFlag(entry != null && entry.isPatch));
    }

    private void reset() {
        mTargetVersion = "empty";
    }

    /**
     * Deletes any old file of the same name and creates an empty one in the module's download
     * folder. A create failure is only printed; the RandomAccessFile opened later in "rw" mode
     * creates the file anyway.
     */
    private File ensureTargetDownloadFileSafe(DownloadEntry entry) {
        File downloadTargetDir = new File(getFilesDir(), Constants.HY_BOOSTER_DIR + "/" + mModuleName + "/" + Constants.DOWNLOAD_DIR);
        ensureFileDirSafe(downloadTargetDir);

        File targetFile = new File(downloadTargetDir, entry.fileName);
        if (targetFile.exists()) {
            cleanFile(targetFile);
        }

        try {
            boolean createResult = targetFile.createNewFile();
            Log.d(Constants.TAG, "ensureTargetDownloadFileSafe: " + targetFile.getAbsolutePath() + " createNewFile result " + createResult);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return targetFile;
    }

    /**
     * Sends a Range request starting at the file's current length, and a 206 response appends the
     * body. For any other code, that response is closed and a plain GET is sent, whose 200 body is
     * written from offset 0. Returns true for a 206 with a body, or for a 200 that wrote at least
     * one byte.
     */
    private boolean execDownloadTask(DownloadEntry entry, File targetFile) {
        try (RandomAccessFile targetRandomAccessFile = new RandomAccessFile(targetFile, "rw")) {
            // Normally 0, since ensureTargetDownloadFileSafe emptied the file, giving "bytes=0-".
            // On a retry it is the length already written, e.g. 1500 gives "bytes=1500-".
            long startPosition = targetRandomAccessFile.length();
            Request request = new Request.Builder().addHeader("RANGE", "bytes=" + startPosition + "-").url(entry.fileUrl).build();
            Call call = mClient.newCall(request);

            Response response = call.execute();
            if (response.code() == 206) {
                if (response.body() != null) {
                    InputStream inputStream = response.body().byteStream();
                    byte[] buffer = new byte[2 * 1024];
                    int length = -1;

                    while ((length = inputStream.read(buffer)) != -1) {
                        // Each chunk is written at the current end of the file, so the resumed
                        // bytes follow those already on disk.
                        targetRandomAccessFile.seek(targetRandomAccessFile.length());
                        targetRandomAccessFile.write(buffer, 0, length);
                    }
                    inputStream.close();
                    return true;
                }
            } else {
                response.close();

                request = new Request.Builder().url(entry.fileUrl).build();
                response = mClient.newCall(request).execute();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        InputStream inputStream = response.body().byteStream();
                        byte[] buffer = new byte[2 * 1024];
                        int length = -1;
                        long position = 0;
                        while ((length = inputStream.read(buffer)) != -1) {
                            // Explicit positions overwrite from the start, so bytes left by an
                            // earlier partial attempt are replaced instead of appended to.
                            targetRandomAccessFile.seek(position);
                            targetRandomAccessFile.write(buffer, 0, length);
                            position += length;
                        }
                        inputStream.close();
                        // an empty body is no package
                        return position > 0;
                    }
                }
            }
            response.close();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // Each IOException, including one raised inside a recursive call, uses up one retry
            // from the module's counter; after three, the method returns false. The file is closed
            // before this block runs, and the retry reopens it and resumes from its current
            // length.
            AtomicInteger retryCount = retryMap.get(entry.moduleName);
            if (retryCount != null && retryCount.get() < MAX_RETRY_COUNT) {
                retryCount.incrementAndGet();
                return execDownloadTask(entry, targetFile);
            }
        }

        return false;
    }

    private void cleanFile(File targetFile) {
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }
}
