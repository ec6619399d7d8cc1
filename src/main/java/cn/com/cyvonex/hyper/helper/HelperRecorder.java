/*
 * Keeps debug records for the hybrid web layer in static lists that the list screens bind to
 * directly, and adds a draggable floating button that opens the debug menu. A bridge call is
 * tracked under a caller-chosen key: recorderUrlStart creates the record, then recorderUrlParse,
 * recorderErrorMsg and recorderH5Callback fill it while it is pending, and recorderUrlInvokeTime
 * stamps the time and moves it to allData. After that move, later calls for the same key do
 * nothing. Offline-resource loads and console messages go to their own lists; only the pending map
 * is a concurrent collection.
 */
package cn.com.cyvonex.hyper.helper;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@Keep
public class HelperRecorder {

    /**
     * Pending bridge calls by key. An entry lives from recorderUrlStart until
     * recorderUrlInvokeTime moves it to allData. A second recorderUrlStart with the same key
     * replaces the pending record, and the earlier one is dropped.
     */
    private static ConcurrentHashMap<String,BridgeInvokeInfo> recorders = new ConcurrentHashMap<>();

    /**
     * Calls from native code into the page, added by recorderInvokeJs already complete and kept
     * apart from allData.
     */
    private static List<BridgeInvokeInfo> invokeJsRecorders = new ArrayList<>();

    /**
     * Finished bridge calls in the order their time was recorded; BridgeHelperActivity binds this
     * list itself.
     */
    public static List<BridgeInvokeInfo> allData = new ArrayList<>();

    /**
     * True while the floating button is being dragged and for 200 ms after the finger lifts. The
     * click listener checks it so that a drag does not also open the debug menu.
     */
    private static boolean sMoveing = false ;

    // 是否可以记录Hybooster离线资源的加载
    public static boolean enableHybooster = true;
    /**
     * Stays null until a recorderUrlLoadEnd call finds the offline cache check by reflection;
     * after that it is reused.
     */
    private static Method sLoadFromCacheMethod = null ;
    // 离线包资源加载日志
    public static List<OfflineResourceInfo> offlineResourceInfos = new ArrayList<>();
    // H5日志
    public static List<String> sConsoleLogs = new ArrayList<>();
    /**
     * Pretty printing makes each console entry a multi-line JSON string, shown as-is in the
     * console list.
     */
    private static Gson sGson  = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Drags the overlay window by adding each move's raw screen delta to the window's layout
     * position. It returns false, so the view's click handling still sees the touch.
     */
    private static class FloatingOnTouchListener implements View.OnTouchListener{

        private WindowManager mManager ;
        private WindowManager.LayoutParams params ;
        /**
         * Last raw touch position, updated on every move so that each step adds only the new
         * delta.
         */
        private int x ;
        private int y ;

        public FloatingOnTouchListener(WindowManager manager,WindowManager.LayoutParams params){
            this.mManager = manager ;
            this.params = params ;
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    sMoveing = true ;
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Example: down at (500, 300) and a move to (520, 290) give movedX 20 and
                    // movedY -10. params.x grows by 20, params.y shrinks by 10, and the next move
                    // is measured from (520, 290).
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    params.x = params.x + movedX;
                    params.y = params.y + movedY;
                    mManager.updateViewLayout(v, params);
                    break;
                case MotionEvent.ACTION_UP:
                    // 在onTouch回调中UP事件会早于onClick事件发送，延迟重置拖动标记
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sMoveing = false ;
                        }
                    },200);
                    break;
            }
            // Not consuming the event leaves the view's own tap detection in place, so onClick
            // fires after a tap.
            return false ;
        }

    }

    /**
     * On Android M and above, when overlay permission is missing, this only opens the system
     * settings screen and returns. initDebug must then be called again once permission is granted
     * before the button appears. Each call that has permission adds another button.
     */
    public static void initDebug(final Application application){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(application)){
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
                return;
            }
        }

        WindowManager windowManager = (WindowManager) application.getSystemService(Application.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // API 26 and above need TYPE_APPLICATION_OVERLAY for app overlays, while older versions
        // use TYPE_SYSTEM_ALERT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL passes
        // touches outside the 150-pixel button to the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        params.width = 150 ;
        params.height = 150 ;

        // With top-start gravity, x and y are pixel offsets from the top-left corner. x = width -
        // 200 puts the 150-pixel button 50 pixels from the right edge, for example at 880 on a
        // screen 1080 pixels wide.
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = 150 ;
        params.x = application.getResources().getDisplayMetrics().widthPixels - 200 ;

        ImageView imageView = new ImageView(application);
        imageView.setImageResource(R.drawable.tools);

        windowManager.addView(imageView,params);

        // The touch listener gets the same params object that addView used, so drags change that
        // layout in place.
        imageView.setOnTouchListener(new FloatingOnTouchListener(windowManager,params));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // Skips opening the menu when the tap ended a drag.
                if(!sMoveing){
                    Intent intent = new Intent(application,HybridDebugActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Must come before the other key-based calls, which ignore a key with no pending record.
     */
    public static void recorderUrlStart(String key,String href){
        recorders.put(key,new BridgeInvokeInfo(href));
    }

    /**
     * Fills a record only while it is pending; once recorderUrlInvokeTime has moved it, this data
     * is dropped.
     */
    public static void recorderUrlParse(String key,String module,String methodName,String callBackId){
        BridgeInvokeInfo bridgeInvokeInfo = recorders.get(key);
        if(bridgeInvokeInfo != null){
            bridgeInvokeInfo.module = module ;
            bridgeInvokeInfo.methodName = methodName ;
            bridgeInvokeInfo.callBackId = callBackId ;
        }
    }

    public static void recorderUrlInvokeTime(String key,long time){
        BridgeInvokeInfo bridgeInvokeInfo = recorders.get(key);
        if(bridgeInvokeInfo != null){
            bridgeInvokeInfo.time = time ;
            // remove returns the same object that was just updated and appends it to allData, so a
            // second call with the same key finds nothing and adds nothing.
            allData.add(recorders.remove(key));
        }
    }

    /**
     * Attaches the error only while the record is pending, so it must run before
     * recorderUrlInvokeTime.
     */
    public static void recorderErrorMsg(String key,String msg) {
        BridgeInvokeInfo bridgeInvokeInfo = recorders.get(key);
        if (bridgeInvokeInfo != null) {
            bridgeInvokeInfo.errorMsg = msg;
        }
    }

    /**
     * Matches by callback id, not by key, and only the first pending record with that id gets the
     * data. A null callbackId matches a record without one.
     */
    public static void recorderH5Callback(String callbackId ,JSONObject returnJson){

        // ConcurrentHashMap has no fixed iteration order, so when two pending records share a
        // callback id, which one gets the data is not fixed. A callback that arrives after
        // recorderUrlInvokeTime finds no record.
        Iterator<Map.Entry<String, BridgeInvokeInfo>> iterator = recorders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BridgeInvokeInfo> entry = iterator.next();

            if(entry.getValue() != null && TextUtils.equals(callbackId, entry.getValue().callBackId)){
                entry.getValue().data = returnJson;

                return ;
            }
        }
    }

    /**
     * Builds the whole record at once, with no time, data or error set.
     */
    public static void recorderInvokeJs(String key,String href,String module,String methodName,String callBackId){
        BridgeInvokeInfo invokeInfo = new BridgeInvokeInfo(href);
        invokeInfo.module = module;
        invokeInfo.methodName = methodName;
        invokeInfo.callBackId = callBackId;
        invokeJsRecorders.add(invokeInfo);
    }

    /**
     * Records url only when the offline-cache check reports it was loaded locally. The first call
     * looks up the check, then records. If the library class is missing,
     * enableHybooster becomes false and every later call returns at once.
     */
    public static void recorderUrlLoadEnd(String url, long time) {
        if(!enableHybooster){
            return ;
        }
        if(sLoadFromCacheMethod != null){
            try {
                // invoke(null, url) calls the lookup as a static method. A true result adds an
                // OfflineResourceInfo with the given url and time; false records nothing.
                Boolean loadedLocally = (Boolean) sLoadFromCacheMethod.invoke(null, url);
                if (loadedLocally) {
                    offlineResourceInfos.add(new OfflineResourceInfo(url, time));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }else{
            try {
                Class.forName("cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebView");
                // The HyBoosterWebView check comes first, so a missing library sets
                // enableHybooster to false for good. A missing method leaves sLoadFromCacheMethod
                // null and the flag true, so the lookup is tried again on the next call and this
                // url goes unrecorded.
                sLoadFromCacheMethod = Class.forName("cn.com.cyvonex.libs.hybooster.Utils").getMethod("laodFromLocalFile",String.class);
                sLoadFromCacheMethod.setAccessible(true);
                // Runs only after sLoadFromCacheMethod has been set, so the recursive call takes
                // the invoke branch and recurses no further.
                recorderUrlLoadEnd(url, time);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                enableHybooster = false ;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gson serializes the message object's fields by reflection, so the stored text is made of
     * ConsoleMessage's field values.
     */
    public static void recorderConsoleLog(ConsoleMessage message) {
        sConsoleLogs.add(sGson.toJson(message));
    }
}
