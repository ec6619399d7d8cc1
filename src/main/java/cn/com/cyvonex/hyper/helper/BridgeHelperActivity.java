/*
 * Lists the bridge calls that HelperRecorder has moved into its shared allData list.
 */
package cn.com.cyvonex.hyper.helper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class BridgeHelperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_helper);
        // 显示日志
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content);
        recyclerView.setLayoutManager(new LinearLayoutManager(BridgeHelperActivity.this));
        // The adapter holds the live static list itself, so records added while this screen is
        // open can show up when rows are re-bound.
        recyclerView.setAdapter(new BridgeCommonAdapter(HelperRecorder.allData));


    }
}
