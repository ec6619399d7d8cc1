/*
 * Shows the web page console messages that HelperRecorder.recorderConsoleLog stored as
 * pretty-printed JSON strings, binding the shared sConsoleLogs list directly. HybridDebugActivity
 * opens this screen only when that list is non-empty.
 */
package cn.com.cyvonex.hyper.helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ConsoleLogsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_logs);
        // 显示日志
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BridgeCommonAdapter(HelperRecorder.sConsoleLogs));
    }
}
