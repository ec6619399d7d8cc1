/*
 * A modal dialog with a title, an optional message, an optional custom view and up to two text
 * buttons. Chained setters only store values; init reads them when the dialog is first created, so
 * every setter has to be called before the dialog is first shown. One click listener class serves
 * both buttons: it closes the dialog, calls the matching confirm or cancel listener, then reports
 * the click to analytics. The window is sized to 80% of the display width.
 */
package com.cyvonex.vkroom.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;

/**
 * Dialog
 */
public class VKDialog extends Dialog {

    /**
     * Kept for inflating the layout and reading the display width in init.
     */
    private Context context;
    /**
     * An empty string means not set: an empty title falls back to the default text, and an empty
     * message or button text hides that view.
     */
    private String title = "";
    private String message = "";
    private View customView;
    private String confirmBtnText = "";
    private String cancelBtnText = "";
    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    /**
     * Applies R.style.DialogStyle; no layout is inflated until onCreate.
     */
    public VKDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * Null or empty keeps the default title, because init tests with TextUtils.isEmpty, which
     * treats null as empty.
     */
    public VKDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public VKDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * The view is added to llcontainer in init, and Android refuses to add a view that already has
     * a parent.
     */
    public VKDialog setView(View v) {
        this.customView = v;
        return this;
    }

    /**
     * Null or empty text hides the confirm button and the divider line. A null listener means a
     * click only dismisses the dialog.
     */
    public VKDialog setConfirmButton(String text, OnConfirmClickListener listener) {
        this.confirmBtnText = text;
        this.onConfirmClickListener = listener;
        return this;
    }

    /**
     * Same rules as setConfirmButton: empty text hides the cancel button and the divider.
     */
    public VKDialog setCancelButton(String text, OnCancelClickListener listener) {
        this.cancelBtnText = text;
        this.onCancelClickListener = listener;
        return this;
    }

    /**
     * Dialog runs onCreate once, on the first show or create, so setter calls made after that are
     * not applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        setContentView(v);

        LinearLayout contianer = v.findViewById(R.id.llcontainer);

        // The custom view is attached only on API 16 and higher; on older versions it is not
        // shown.
        if (customView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contianer.addView(customView);
        }

        //title,message,confirmText,cancelBtnText
        TextView title = v.findViewById(R.id.title);
        TextView message = v.findViewById(R.id.message);
        TextView confirm = v.findViewById(R.id.confirm);
        TextView cancel = v.findViewById(R.id.cancel);
        View line = v.findViewById(R.id.line);
        // The divider starts visible and is hidden by whichever branch below finds its button text
        // empty, so it stays only when both buttons show. Example: confirm text "OK" with no
        // cancel text hides both the cancel button and the line.
        line.setVisibility(View.VISIBLE);

        title.setText(TextUtils.isEmpty(this.title) ? "提示" : this.title);

        if (TextUtils.isEmpty(this.message)) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(this.message);
        }

        if (!TextUtils.isEmpty(confirmBtnText)) {
            confirm.setText(confirmBtnText);
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelBtnText)) {
            cancel.setText(cancelBtnText);
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // Both buttons get an instance of the same listener class, which tells them apart by view
        // id.
        confirm.setOnClickListener(new CustomDialogClickListener());
        cancel.setOnClickListener(new CustomDialogClickListener());

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 80% of the display width, truncated to an int: a 1080 px wide screen gives 864 px.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(layoutParams);

    }

    private class CustomDialogClickListener implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.confirm:
                    // Either button closes the dialog, also one made non-cancelable; only the
                    // cancel button reports a cancel.
                    dismiss();
                    if (onConfirmClickListener != null) {
                        onConfirmClickListener.doConfirm();
                    }
                    break;

                case R.id.cancel:
                    // cancel() also notifies any OnCancelListener set on the Dialog before it
                    // dismisses; doCancel runs after that.
                    cancel();
                    if (onCancelClickListener != null) {
                        onCancelClickListener.doCancel();
                    }
                    break;
            }
            // Runs after the switch, so the click is tracked once the dialog is closed and the
            // listener has returned.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Called after the dialog has been dismissed.
     */
    public interface OnConfirmClickListener {
        void doConfirm();
    }

    public interface OnCancelClickListener {
        void doCancel();
    }

}
