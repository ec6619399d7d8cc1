/*
 * Batches full log files from BaseReport.onFull and uploads them to the APM server via
 * ApmReportService. Without encryption, files collect in fileChunk and are flushed once 1000 ms
 * have passed since the last upload or 40 files are waiting. Until then a single 200 ms poll from
 * postCheck keeps retrying the time test, and several files are merged into one numbered temp
 * file. With encryption, each file is sent alone at once. A trace id is fetched and cached before
 * the first upload, and NymphSubscriber cleans up afterwards.
 */
package cn.com.cyvonex.nymph;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.observables.SyncOnSubscribe;
import rx.schedulers.Schedulers;

/**
 * APM 日志上报类<br>
 * 用于{@link cn.com.cyvonex.log.LogStore.LogStoreListener}的返回事件中
 * 将日志文件上报至APM<br>
 */
public class ApmReport extends BaseReport {

    private static final String TAG = "ApmReport";

    /**
     * 打点日志缓存最大数量
     */
    private static final int MAX_COUNT = 40;

    /**
     * 2次上报间隔最短时间,1000ms
     */
    private static final long TIME_DELAY = 1000;

    /**
     * 每次检查时间,200ms
     */
    private static final long CHECK_TIME = 200;

    /**
     * 是否使用了传输加密
     */
    private boolean useEncrypt = false;

    /**
     * APM上报的配置类
     */
    private Config config;

    /**
     * 标志APM接口是否获取到TraceId
     */
    private String traceId;

    /**
     * APM服务
     */
    private ApmReportService reportService;
    /**
     * 缓存文件列表
     */
    private List<File> fileChunk;
    /**
     * 最后一次上报时间
     */
    private long lastReportTime = 0;

    /**
     * 延迟操作handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 是否已有检查
     */
    private boolean hasChecker = false;

    /**
     * 临时文件id
     */
    private int tempFileSuffix = 0;

    /**
     * 临时文件名称
     */
    private String TEMP_FILE_LOGS = "temp_apm_logs";

    @Override
    protected String getBaseUrl() {
        // The nymph.apm.host system property overrides BASE_URL; it is read only when BaseReport
        // first builds its Retrofit, so later changes to the property are not seen.
        return System.getProperty("nymph.apm.host", BASE_URL);
    }

    /**
     * Copies the Config, so later setter calls on the caller's object change nothing here until
     * setConfig is called.
     */
    public ApmReport(Config config) {
        this.config = new Config(config);
    }

    /**
     * Example without encryption: after an upload at uptime 5000 ms, a file arriving at 5300 is
     * queued (300 < 1000 and 1 < 40) and a poll is posted; polls near 5500, 5700 and 5900 see 500,
     * 700 and 900 ms, and the one near 6100 sees 1100 and flushes.
     */
    private void reportApm(File file) {

        if (useEncrypt) {
            //不需要执行打包流程
            List<File> fileChunk = new ArrayList<>();
            fileChunk.add(file);
            reportChunk(fileChunk);
        } else {

            if (this.fileChunk == null) {
                this.fileChunk = new ArrayList<>();
            }
            this.fileChunk.add(file);

            //检测时间 || 数量
            if (outOfDelayTime()) {
                //每次上报间隔需要1s，以免在打印大量日志情况下过于频繁的上报文件
                reportChunk();
            } else {
                //数量触发
                if (this.fileChunk.size() >= MAX_COUNT) {
                    // A batch of 40 is sent even inside the 1000 ms window; a poll that is already
                    // queued keeps running and may later flush a null list, which
                    // reportChunk(List) ignores.
                    reportChunk();
                } else {
                    postCheck();
                }
            }
        }
    }

    /**
     * 检查是否超过时间
     */
    private void postCheck() {

        // At most one poll is queued at a time; files arriving meanwhile wait for that poll.
        if (hasChecker) {
            return;
        }

        hasChecker = true;

        //每200ms检查一次
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before the test so that the repost below can queue the next poll.
                hasChecker = false;
                if (outOfDelayTime()) {
                    reportChunk();
                } else {
                    //200ms后再次检查
                    postCheck();
                }
            }
        }, CHECK_TIME);
    }

    /**
     * Detaches the batch so files arriving during the upload start a new list instead of changing
     * the one being sent.
     */
    private void reportChunk() {
        List<File> chunk = fileChunk;
        this.fileChunk = null;
        reportChunk(chunk);
    }

    private boolean outOfDelayTime() {
        // With lastReportTime still 0, the first batched file is sent at once whenever uptime is
        // 1000 ms or more.
        long time = SystemClock.uptimeMillis() - lastReportTime;
        return time >= TIME_DELAY;
    }

    private void reportChunk(final List<File> chunk) {

        // The window restarts before the empty check, so even a flush of a null list restarts the
        // 1000 ms wait.
        if (!useEncrypt) {
            lastReportTime = SystemClock.uptimeMillis();
        }

        if (chunk == null || chunk.size() == 0) {
            return;
        }

        // A merged temp file is needed only for two or more unencrypted files; otherwise the
        // source file itself is uploaded.
        final File temp;
        if (useEncrypt || chunk.size() == 1) {
            temp = null;
        } else {
            temp = createTempFile();
        }

        Observable<UploadFileResponse> observable;
        // The trace id is requested only while none is cached; a null reply or empty info gives an
        // empty stream, so nothing is uploaded, the sources stay on disk and the next flush asks
        // again. A received id is kept for every later upload.
        if (traceId == null) {//未请求traceId
            observable = reportService.getTraceId(
                    config.serviceId, config.appVersion, config.hwId, "Android", OS_VERSION, config.GUID, config.outsideIp)
                    .flatMap(new Func1<UploadFileResponse, Observable<UploadFileResponse>>() {
                        @Override
                        public Observable<UploadFileResponse> call(UploadFileResponse uploadFileResponse) {
                            if (uploadFileResponse == null || TextUtils.isEmpty(uploadFileResponse.getInfo())) {
                                return Observable.empty();
                            }

                            traceId = uploadFileResponse.getInfo();

                            return createReportFileObservable(temp, chunk);
                        }
                    });
        } else {
            observable = createReportFileObservable(temp, chunk);
        }

        // subscribeOn runs the subscription, and with it the merge copy, on an io thread rather
        // than the main looper.
        observable
                .subscribeOn(Schedulers.io())
                .subscribe(new NymphSubscriber(temp, chunk, deleteWhenUploadSuccess));

    }

    /**
     * Defers the merge until subscription: the SyncOnSubscribe emits one file, either the temp
     * file after copyFile or the lone source, then completes, and flatMap turns it into a
     * multipart upload carrying the cached trace id.
     */
    private Observable<UploadFileResponse> createReportFileObservable(final File temp, final List<File> chunk) {
        return Observable.create(new SyncOnSubscribe<Integer, File>() {
            @Override
            protected Integer generateState() {
                return 0;
            }

            @Override
            protected Integer next(Integer state, Observer<? super File> observer) {
                if (chunk.size() == 1 || temp == null) {
                    observer.onNext(chunk.get(0));
                } else {
                    copyFile(temp, chunk);
                    observer.onNext(temp);
                }
                observer.onCompleted();
                return 0;
            }
        })
                .flatMap(new Func1<File, Observable<UploadFileResponse>>() {
                    @Override
                    public Observable<UploadFileResponse> call(File file) {
                        // Sent as the part named log with type text/html, whatever the file
                        // contains.
                        MultipartBody.Part fileBody = buildFileBody(file, "text/html", "log");
                        return reportService.reportApmFile(traceId, config.userId, fileBody);
                    }
                });
    }

    /**
     * Concatenates the chunk files into temp in list order, overwriting temp. A read or write
     * error fails the upload, so no partial file is sent and the log files are kept.
     */
    private void copyFile(File temp, List<File> chunk) {

        FileOutputStream fos = null;
        FileInputStream fis = null;

        try {

            fos = new FileOutputStream(temp);

            byte[] buff = new byte[4096];

            for (File file : chunk) {
                fis = new FileInputStream(file);

                int len = 0;

                while ((len = fis.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }

                fis.close();
            }

        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Synchronized so the counter gives each flush its own name, temp_apm_logs_0, temp_apm_logs_1
     * and so on, in the app files directory; a leftover file of that name is deleted first.
     */
    private synchronized File createTempFile() {
        File file = new File(config.context.getFilesDir(), TEMP_FILE_LOGS + "_" + tempFileSuffix);

        if (file.exists()) {
            file.delete();
        }

        tempFileSuffix++;
        return file;
    }

    @Override
    protected void reportFile(File file) {
        reportApm(file);
    }

    @Override
    protected void ensureServiceSafe(Retrofit retrofit) {
        if (reportService == null) {
            reportService = retrofit.create(ApmReportService.class);
        }
    }

    /**
     * 设置配置类
     */
    public void setConfig(Config config) {
        this.config = new Config(config);
    }

    /**
     * 使用此方法对日志文件有加密要求的才设置为`true`, 不设置默认为`false`,
     * 使用此属性文件将直接上报不做打包合并处理
     *
     * @param useEncrypt 是否加密
     */
    public void setUseEncrypt(boolean useEncrypt) {
        // In encrypted mode reportChunk never stamps lastReportTime, so the 1000 ms window only
        // tracks batched uploads.
        this.useEncrypt = useEncrypt;
    }

    /**
     * 配置类
     */
    public static class Config {

        Context context;
        /**
         * 用户Id
         */
        String userId;

        /**
         * 服务Id
         */
        String serviceId;

        /**
         * 设备Id
         */
        String hwId;

        /**
         * WIFI MAC地址、ANDROID ID 或 IMEI 等
         */
        String GUID;

        /**
         * 外网IP
         */
        String outsideIp;

        /**
         * App 版本
         */
        String appVersion;


        public Config(Context context) {
            this.context = context;
        }

        /**
         * Field-by-field copy; the context and strings are shared references, not duplicated.
         */
        Config(Config config) {
            this.context = config.context;
            this.userId = config.userId;
            this.serviceId = config.serviceId;
            this.hwId = config.hwId;
            this.GUID = config.GUID;
            this.outsideIp = config.outsideIp;
            this.appVersion = config.appVersion;
        }
        /**
         * 设置用户Id
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * 设置服务Id
         */
        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        /**
         * 设置设备Id
         */
        public void setHwId(String hwId) {
            this.hwId = hwId;
        }

        /**
         * 设置WIFI MAC地址、ANDROID ID 或 IMEI 等
         */
        public void setGUID(String GUID) {
            this.GUID = GUID;
        }

        /**
         * 设置外网IP
         */
        public void setOutsideIp(String outsideIp) {
            this.outsideIp = outsideIp;
        }

        /**
         * 设置App 版本
         */
        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    private static final String BASE_URL = "http://apm.example/";

}
