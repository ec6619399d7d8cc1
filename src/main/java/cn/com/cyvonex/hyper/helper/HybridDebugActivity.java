/*
 * Debug menu opened from the floating button or from DebugUtils.startDebugActivity. onClick has
 * the public (View) signature that a layout's onClick attribute calls, and it chooses a screen by
 * the clicked view's id: the list screens or the bridge test screen. The offline-resource and
 * console-log entries check HelperRecorder state first and show a toast instead of opening the
 * screen.
 */
package cn.com.cyvonex.hyper.helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HybridDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid_debug);
    }

    @SensorsDataInstrumented
    public void onClick(View view) {

        int id = view.getId();
        if(id == R.id.look_register_bridges){
            startActivity(new Intent(this,BridgeRegisterRecorderActivity.class));
        }else if(id == R.id.look_bridges_invoke_message){
            startActivity(new Intent(this,BridgeHelperActivity.class));
        }else if(id == R.id.look_cookie){
            startActivity(new Intent(this,CookiesActivity.class));
        }else if(id == R.id.test_bridge){
            startActivity(new Intent(this,TestBridgeActivity.class));
        }else if(id == R.id.look_up_offline_resource){
            // enableHybooster turns false only after recorderUrlLoadEnd has failed to find the
            // library class. Before any load has been recorded it is still true, so the screen can
            // open with no rows.
            if(!HelperRecorder.enableHybooster){
                Toast.makeText(this,"检查是否没依赖HyBooster或者开了混淆",Toast.LENGTH_LONG).show();
            }else{
                startActivity(new Intent(this,OfflineResourceActivity.class));
            }
        }else if(id == R.id.look_up_console_logg){
            // An empty log gives a hint toast instead of a blank list.
            if(HelperRecorder.sConsoleLogs.isEmpty()){
                Toast.makeText(this,"暂无日志，检查是否extents HyperWebChromeClient",Toast.LENGTH_LONG).show();
            }else{
                startActivity(new Intent(this,ConsoleLogsActivity.class));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
