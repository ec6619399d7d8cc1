package com.cyvonex.vkroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvonex.libs.hyper.FinishListener;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.libs.hyper.webview.HyperWebViewClient;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.JoinRoomHelper;
import com.cyvonex.vkroom.presenter.LoginPresenter;

/**
 * An H5 page (extra "url", optional "title") in a HyperWebView with the account cookie, so the
 * page can use the bridge, including "logout".
 */
public class VKWebActivity extends BaseActivity {

    private HyperWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vk_web);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.web);
        webView.setWebViewClient(new HyperWebViewClient());
        webView.setFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        getLifecycle().addObserver(webView);
        JoinRoomHelper.setCookie(AccountManager.getCookie(), url);
        webView.load(url);
    }

    /**
     * Logs out on the server, clears the account and opens the login screen as a new task.
     */
    public void logout() {
        LoginPresenter.logout();
    }
}
