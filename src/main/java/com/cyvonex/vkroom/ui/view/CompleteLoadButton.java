/*
 * Wraps a button and a progress spinner from one layout and switches between them, so a caller can
 * show a loading state in the button's place and restore it later. Text, text size and click
 * setters are forwarded to the inner button.
 */
package com.cyvonex.vkroom.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonex.vkroom.R;

public class CompleteLoadButton extends RelativeLayout {

    private Context context;
    private Button btn_complete;
    private ProgressBar pb_loading;

    public CompleteLoadButton(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public CompleteLoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public CompleteLoadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.complete_button_layout, this);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        btn_complete.setVisibility(View.VISIBLE);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        pb_loading.setVisibility(View.GONE);
    }

    /**
     * 设置view的大小
     */
    public void setSize(int width, int height) {
        // getLayoutParams() is null until the view has a parent or params, so call this only after
        // the view is placed in a layout. Sizes are in pixels.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * 显示正在加载
     */
    public void showLoading() {
        // Exactly one of the two children is visible in each state, and init starts with the
        // button shown.
        btn_complete.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
    }

    /**
     * 取消正在加载
     */
    public void dismissLoading() {
        btn_complete.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
    }

    /**
     * 设置按钮文字
     */
    public void setText(String text) {
        btn_complete.setText(text);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The inner Button takes its own clicks, so the listener goes on it too. The container's
        // copy catches taps outside the button, such as while the spinner is showing.
        super.setOnClickListener(l);
        btn_complete.setOnClickListener(l);
    }

    /**
     * 设置按钮文字大小
     */
    public void setTextSize(int textSize) {
        // TextView.setTextSize treats this value as sp.
        btn_complete.setTextSize(textSize);
    }
}
