/*
 * Shared base of the reporters: it receives LogStore's full-file callbacks, moves them onto the
 * main looper, lazily builds one Retrofit client from the subclass's getBaseUrl, lets the subclass
 * create its service through ensureServiceSafe, and then hands the file to reportFile. It also
 * builds multipart file parts and holds the delete-after-success flag that subclasses pass to
 * NymphSubscriber.
 */
package cn.com.cyvonex.nymph;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.cyvonex.log.LogStore;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

/**
 * BaseReport 日志上报基类
 */
abstract class BaseReport implements LogStore.LogStoreListener {

    private static final String TAG = "Nymph";

    static final String OS_VERSION = Build.VERSION.RELEASE;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Retrofit retrofit;

    private Retrofit buildRetrofit(String baseUrl) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);

        // Idle connections are kept for at most 1 ms, so they are dropped almost at once rather
        // than held for later uploads.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.MILLISECONDS)).build();

        retrofitBuilder.client(okHttpClient);

        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

        // Calls returned as Observables are executed on the io scheduler.
        retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()));

        return retrofitBuilder.build();
    }

    abstract protected void ensureServiceSafe(Retrofit retrofit);

    /**
     * Order matters: the Retrofit must exist before the subclass can create its service from it.
     */
    private void ensureSafe() {
        if (retrofit == null) {
            retrofit = buildRetrofit(getBaseUrl());
        }
        ensureServiceSafe(retrofit);
    }

    abstract protected void reportFile(File file);

    abstract protected String getBaseUrl();

    boolean deleteWhenUploadSuccess = true;

    MultipartBody.Part buildFileBody(File file, String mediaType, String partName) {
        RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * 是否在上报成功之后删除文件<br>
     * Note: 是否上报成功由{@link NymphResponse#successed()}判断.<br>
     * 如果与约定不符，需要另行继承本类或者子类实现{@link NymphResponse#successed()}进行处理
     *
     * @param deleteWhenUploadSuccess 是否需要删除
     */
    public void setDeleteWhenUploadSuccess(boolean deleteWhenUploadSuccess) {
        this.deleteWhenUploadSuccess = deleteWhenUploadSuccess;
    }

    @Override
    public void onFull(final String logFile, boolean full) {

        // Posting to the main looper puts every report on one thread, the same one ApmReport's
        // poll handler uses; a file removed before the runnable runs is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(logFile);
                if (!file.exists()) {
                    return;
                }

                ensureSafe();

                reportFile(file);
            }
        });

    }

    @Override
    public void onError() {
        Log.d(TAG, "onError");
    }
}
