package com.cyvonex.android.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class SchemeDispatchActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            uri = Uri.parse("");
        }
        // Every uri entering through this activity is flagged as external, so
        // OuterVisitControlInterceptor interrupts it unless the target route sets OUTTERVISIT.
        // A launch without a link stays empty and so goes to the default degrade strategy.
        if (intent.getData() != null) {
            uri = uri.buildUpon()
                    .appendQueryParameter(Constant.FLAG_EXTERNAL_ACCESS,Constant.IS_EXTERNAL_ACCESS).build();
        }

        Router.getInstance().build(uri).navigation(this);
        finish();
    }
}
