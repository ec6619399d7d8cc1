/*
 * Lists the cookies read from the app's WebView cookie database file each time onCreate runs. The
 * read happens on the main thread. When the file is missing, the list is empty and a toast is
 * shown.
 */
package cn.com.cyvonex.hyper.helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CookiesActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookies);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BridgeCommonAdapter(DebugUtils.getAllCookieInfos(this)));
    }
}
