/*
 * Test screen that reads a URL from a text field and, if it is non-empty, opens it in
 * WebTestActivity; an empty field only shows a toast.
 */
package com.cyvonex.vkroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String url = ((EditText)findViewById(R.id.edit)).getText().toString();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(TestActivity.this, "请输入url", Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(TestActivity.this, WebTestActivity.class);
                    // The "url" key must match the extra that WebTestActivity reads in onCreate.
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                // Tracking runs after both branches, so clicks with an empty field are recorded
                // too.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
