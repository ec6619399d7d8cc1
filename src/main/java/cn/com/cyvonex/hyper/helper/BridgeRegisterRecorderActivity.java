/*
 * Shows the bridge methods that DebugUtils.getAllBridgeInfo finds by reflection. The list is built
 * once in each onCreate, so it is a snapshot of the modules registered at that moment. If the
 * lookup fails, the screen has fewer rows or none.
 */
package cn.com.cyvonex.hyper.helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class BridgeRegisterRecorderActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_register_recorder);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BridgeCommonAdapter(DebugUtils.getAllBridgeInfo()));
    }
}
