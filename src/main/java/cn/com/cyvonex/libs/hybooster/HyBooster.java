/*
 * Singleton that maps page URLs to local files of offline packages. The constructor keeps the
 * application context and builds an OkHttp client with a disk cache. In the main process only, it
 * also loads router tables from DaoCenter into firstTables. When that query returns, it marks the
 * database as ready, notifies any registered GetAllModuleCallback, and starts a thread that
 * deletes version directories other than the current one. convertToLocal resolves a URL through
 * the custom Convert first, then tables added with addRouterTable, then the loaded base tables.
 * clearModule and cleanHyBooster remove files under files/hybooster and the matching DaoCenter
 * records, and both do nothing outside the main process.
 */
package cn.com.cyvonex.libs.hybooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.cyvonex.libs.hybooster.filemanager.DefaultDownloadAndReleaseMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.DefaultReleaseInnerMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadAndReleaseMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadEntry;
import cn.com.cyvonex.libs.hybooster.filemanager.ReleaseInnerMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.TrackListener;
import cn.com.cyvonex.libs.hybooster.mapping.DaoCenter;
import cn.com.cyvonex.libs.hybooster.mapping.QueryCallback;
import cn.com.cyvonex.libs.hybooster.mapping.RouterTable;
import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebView;
import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 核心入口类
 */
public final class HyBooster {

  /**
   * Null until init runs; convertToLocal dereferences it without a check, so init must come before
   * any lookup.
   */
  @SuppressLint("StaticFieldLeak")
  public static HyBooster INSTANCE;

  //基础包和定制包中的配置文件
  private volatile List<RouterTable> firstTables = new CopyOnWriteArrayList<>();
  //增量更新后的配置文件
  private volatile List<RouterTable> secondTables = new CopyOnWriteArrayList<>();

  private Context mContext;
  private Convert mConvert;
  private SpeedMonitor mMonitor;
  private HitMonitor mHitMonitor;

  /**
   * Defaults mean callers get working monitors and a no-op track listener without calling the
   * setters.
   */
  private ReleaseInnerMonitor mReleaseInnerMonitor = new DefaultReleaseInnerMonitor();
  private DownloadAndReleaseMonitor mDownloadAndReleaseMonitor = new DefaultDownloadAndReleaseMonitor();
  private TrackListener mTrackListener = new TrackListener() {
    @Override
    public void onDownloadTrack(DownloadEntry entry, int code, String message, long time, String flag) {
    }

    @Override
    public void onResourceCountTrack(String url, int missCount, int hitCount) {
    }
  };

  private OkHttpClient mOkHttpClient;

  private boolean mEnableMD5Check = false;
  private boolean mDebugMode = false;

  private GetAllModuleCallback mGetAllModuleCallback;
  /**
   * Read by registerCallback to decide whether to fire at once; otherwise the DaoCenter result
   * fires the callback when it arrives.
   */
  private volatile boolean mDBInintSuccess = false;

  private HyBooster(Context context, Convert convert, SpeedMonitor monitor) {
    // Keeping the application context means a passed Activity is not held by the static instance.
    mContext = context.getApplicationContext();
    mConvert = convert;
    mMonitor = monitor;

    File cacheFile = new File(context.getFilesDir(), "hybooster_cache");
    if (!cacheFile.exists()) {
      cacheFile.mkdirs();
    }

    // Disk cache limit is 10 * 1024 * 1024 = 10,485,760 bytes.
    mOkHttpClient = new OkHttpClient.Builder().
        cache(new Cache(cacheFile, 10 * 1024 * 1024))
        .build();

    // In other processes firstTables stays empty, so lookups there rely only on Convert and
    // secondTables.
    if (Utils.isMainProcess(context)) {
      DaoCenter.init(context);
      DaoCenter.getInstance().getRouterTables(new QueryCallback() {
        @Override
        public void onResult(List<RouterTable> tables) {
          // Clearing before addAll replaces the tables rather than appending to them.
          firstTables.clear();
          firstTables.addAll(tables);
          mDBInintSuccess = true;
          if (mGetAllModuleCallback != null) {
            mGetAllModuleCallback.onGetAllModules(firstTables);
          }
          // clearOldVersion throws on the main thread, so it is started on a new thread.
          new Thread(new Runnable() {
            @Override
            public void run() {
              clearOldVersion();
            }
          }).start();
        }
      });
    }
  }

  public static void init(Context context, Convert convert, SpeedMonitor monitor) {
    // A second init call is ignored, including its convert and monitor arguments.
    if (INSTANCE == null) {
      INSTANCE = new HyBooster(context, convert, monitor);
    }
  }

  public void setDebugMode(boolean debugMode) {
    this.mDebugMode = debugMode;
  }

  public boolean getDebugModel() {
    return mDebugMode;
  }

  public void setEnableMD5Check(boolean enable) {
    mEnableMD5Check = enable;
  }

  public boolean getEnableMD5Check() {
    return mEnableMD5Check;
  }

  private void clearOldVersion() {

    if (Thread.currentThread().getId() == (Looper.getMainLooper().getThread()).getId()) {
      throw new IllegalStateException("clear old version must in sub thread");
    }

    File hyBoosterPath = new File(mContext.getFilesDir(), Constants.HY_BOOSTER_DIR);
    // There is nothing to prune without the root directory or without loaded tables.
    if (!hyBoosterPath.exists() || hyBoosterPath.isFile() || firstTables.isEmpty()) {
      return;
    }
    for (RouterTable table : firstTables) {
      if (table == null) {
        continue;
      }
      // Example: table "home" at version "3" gives files/hybooster/home/hybooster_offline. Every
      // entry there whose name is not "3" (ignoring case) is deleted.
      String subPath = table.tableName + "/" + Constants.HY_BOOSTER_OFFLINE_DIR;
      File offLineFile = new File(hyBoosterPath, subPath);
      if (offLineFile.exists() && offLineFile.isDirectory()) {
        File[] files = offLineFile.listFiles();
        for (File file : files) {
          if (!file.getName().equalsIgnoreCase(table.version)) {
            deleteFiles(file.getAbsolutePath());
          }
        }
      }
    }
  }

  public interface GetAllModuleCallback {
    void onGetAllModules(List<RouterTable> tables);
  }

  private Convert getConvert() {
    return mConvert;
  }

  public SpeedMonitor getSpeedMonitor() {
    return mMonitor;
  }

  public void setHitMonitor(HitMonitor monitor) {
    this.mHitMonitor = monitor;
  }

  public HitMonitor getHitMonitor() {
    return mHitMonitor;
  }

  public void setReleaseInnerMonitor(ReleaseInnerMonitor monitor) {
    this.mReleaseInnerMonitor = monitor;
  }

  public ReleaseInnerMonitor getReleaseInnerMonitor() {
    return mReleaseInnerMonitor;
  }

  public void setDownloadAndReleaseMonitor(DownloadAndReleaseMonitor monitor) {
    this.mDownloadAndReleaseMonitor = monitor;
  }

  public DownloadAndReleaseMonitor getDownloadAndReleaseMonitor() {
    return mDownloadAndReleaseMonitor;
  }

  public void setTrackListener(TrackListener mTrackListener) {
    this.mTrackListener = mTrackListener;
  }

  public TrackListener getTrackListener() {
    return mTrackListener;
  }

  public OkHttpClient getOkHttpClient() {
    return mOkHttpClient;
  }

  public static String convertToLocal(String currentUrl) {

    if (INSTANCE.getConvert() != null) {
      String localPath = INSTANCE.getConvert().convert(currentUrl);
      if (!TextUtils.isEmpty(localPath)) {
        return localPath;
      }
    }

    // Updated tables are checked before base tables, so a patched package wins. The first table
    // whose matcher gives a non-empty path decides the result.
    for (RouterTable table : INSTANCE.secondTables) {
      String localPath = table.matcher(currentUrl);
      if (!TextUtils.isEmpty(localPath)) {
        return Constants.FILE_SCHEME + localPath;
      }
    }

    //如果没有匹配上更新后的URL再去尝试匹配基础包
    for (RouterTable table : INSTANCE.firstTables) {
      String localPath = table.matcher(currentUrl);
      if (!TextUtils.isEmpty(localPath)) {
        return Constants.FILE_SCHEME + localPath;
      }
    }

    // An empty string, not null, means no local file matched.
    return "";
  }

  public interface Convert {
    String convert(String currentUrl);
  }

  /**
   * @param table 热修复/热更新包配置
   */
  public void addRouterTable(RouterTable table) {

    // Tables are appended, so among updated tables the one added earliest wins in convertToLocal.
    secondTables.add(table);
  }

  public void preloadWebView(Activity activity) {
    // 预加载HyBoosterWebView
    HyBoosterWebView hyBoosterWebView = new HyBoosterWebView(activity);
    hyBoosterWebView.setWebViewClient(new HyBoosterWebViewClient());
    // Loads empty HTML into a throwaway instance, then tears it down; the view is destroyed and
    // never kept.
    hyBoosterWebView.loadData("", "text/html", "utf-8");
    hyBoosterWebView.stopLoading();
    hyBoosterWebView.getSettings().setJavaScriptEnabled(false);
    hyBoosterWebView.clearHistory();
    hyBoosterWebView.removeAllViews();
    hyBoosterWebView.destroy();
  }

  public void cleanHyBooster() {
    if (mContext == null || !Utils.isMainProcess(mContext)) {
      return;
    }
    File hyBoosterPath = new File(mContext.getFilesDir(), Constants.HY_BOOSTER_DIR);
    if (hyBoosterPath.exists()) {
      deleteFiles(hyBoosterPath.getAbsolutePath());
    }
    DaoCenter.getInstance().clean();
  }

  private void deleteFiles(String filePath) {
    File deleteFile = new File(filePath);
    if (deleteFile.exists()) {
      // 以参数数组传入路径，避免路径中的空格被拆分成多个参数
      String[] command = {"rm", "-rf", filePath};
      Runtime runtime = Runtime.getRuntime();
      try {
        // exec returns once the process has started and does not wait for rm, so files may still
        // exist when this method returns.
        runtime.exec(command);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public String getVersion(String moduleName) {
    // Unlike convertToLocal, base tables are checked first here, and "0" is returned when no table
    // has the name.
    for (RouterTable firstTable : firstTables) {
      if (firstTable.tableName.equalsIgnoreCase(moduleName)) {
        return firstTable.version;
      }
    }
    for (RouterTable routerTable : secondTables) {
      if (routerTable.tableName.equalsIgnoreCase(moduleName)) {
        return routerTable.version;
      }
    }
    return Constants.DEFAULT_VERSION;
  }

  public void registerCallback(GetAllModuleCallback callback) {
    mGetAllModuleCallback = callback;
    // If loading already finished, the callback runs immediately on the caller's thread with the
    // current base tables.
    if (mDBInintSuccess) {
      mGetAllModuleCallback.onGetAllModules(firstTables);
    }
  }

  public void clearModule(String moduleName) {
    if (mContext == null || !Utils.isMainProcess(mContext)) {
      return;
    }
    if (TextUtils.isEmpty(moduleName)) {
      return;
    }

    RouterTable deleteTable = null;
    for (RouterTable routerTable : firstTables) {
      if (routerTable.tableName.equalsIgnoreCase(moduleName)) {
        deleteTable = routerTable;
        break;
      }
    }
    // If no table matched, deleteTable is still null, and remove(null) leaves the list unchanged.
    firstTables.remove(deleteTable);

    for (RouterTable routerTable : secondTables) {
      if (routerTable.tableName.equalsIgnoreCase(moduleName)) {
        deleteTable = routerTable;
        break;
      }
    }
    secondTables.remove(deleteTable);

    File hyBoosterPath = new File(mContext.getFilesDir(), Constants.HY_BOOSTER_DIR);
    // A missing root makes the method return before DaoCenter.deleteModule, so the database record
    // is left in that case.
    if (!hyBoosterPath.exists() || hyBoosterPath.isFile()) {
      return;
    }
    // Deletes the whole module folder, files/hybooster/<moduleName>, including every version.
    deleteFiles(new File(hyBoosterPath, moduleName).getPath());
    DaoCenter.getInstance().deleteModule(moduleName);
  }
}
