/*
 * Lists the locally loaded resources that HelperRecorder.recorderUrlLoadEnd adds to
 * offlineResourceInfos, binding that shared list directly. HybridDebugActivity opens it only while
 * enableHybooster is true.
 */
package cn.com.cyvonex.hyper.helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class OfflineResourceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_resource);
        // 显示日志
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BridgeCommonAdapter(HelperRecorder.offlineResourceInfos));
    }
}
