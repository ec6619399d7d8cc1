/*
 * Lets a developer type a bridge URL and pass it straight to a HyperWebViewClient's
 * shouldOverrideUrlLoading, which exercises the native bridge handling without loading a page. The
 * input starts out filled with a sample URL. One client instance is set on the WebView and also
 * called by the button, so the test uses the same client the WebView holds.
 */
package cn.com.cyvonex.hyper.helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.libs.hyper.webview.HyperWebViewClient;

public class TestBridgeActivity extends AppCompatActivity{

    private EditText mInput ;
    private WebView mWebView ;
    private Button mSure ;
    private HyperWebViewClient hyperWebViewClient ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bridge);
        mInput = (EditText) findViewById(R.id.input_bridge);
        mInput.setText("vkappbridge://toast/show?text=1234&duration=3000");
        mWebView = (WebView) findViewById(R.id.webview);
        hyperWebViewClient = new HyperWebViewClient() ;
        mWebView.setWebViewClient(hyperWebViewClient);
        mSure = (Button) findViewById(R.id.test);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String url = mInput.getText().toString().trim();
                // trim() drops whitespace around pasted text. The (WebView, String) overload is
                // called directly, and its boolean result is ignored.
                hyperWebViewClient.shouldOverrideUrlLoading(mWebView,url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
