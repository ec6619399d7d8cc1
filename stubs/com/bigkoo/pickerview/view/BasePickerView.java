// Stand-in for Android-PickerView (com.bigkoo.pickerview): a bottom panel with a cancel/confirm bar over NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final Context context;
    private final LinearLayout container;
    private final LinearLayout wheels;
    private final FrameLayout root;
    private Dialog dialog;

    /**
     * As a dialog the panel lives in its own window; otherwise it is laid over the activity's
     * content with a dim backdrop that dismisses it when tapped.
     */
    protected BasePickerView(Context context, boolean isDialog, int submitColor, int cancelColor,
                             final View.OnClickListener cancelListener) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        container.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = barButton("取消", cancelColor);
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismiss();
        });
        TextView submit = barButton("确定", submitColor);
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        container.addView(bar);
        wheels = new LinearLayout(context);
        container.addView(wheels);
        root = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (isDialog) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            root.setBackgroundColor(0x66000000);
            root.setOnClickListener(v -> dismiss());
        }
    }

    private TextView barButton(String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Shows labels on the wheel, whose value is then the index of the chosen label. */
    protected static void setItems(NumberPicker wheel, String[] labels, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(index);
    }

    /** Called with the confirm button when the user confirms. */
    protected abstract void onSubmit(View v);

    /**
     * The panel appears at once here, whereas Android-PickerView's show plays a slide-in
     * animation.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        } else if (root.getParent() == null) {
            Context c = context;
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            ViewGroup content = ((Activity) c).findViewById(android.R.id.content);
            content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The panel is removed at once here, whereas Android-PickerView's dismiss plays a slide-out
     * animation and removes the panel only after it ends.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /** The dialog in dialog mode, else null. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The panel; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
