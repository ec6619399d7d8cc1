/*
 * Shows a bottom panel with modify-class, cancel-class and cancel options over a backdrop.
 * Construction inflates the layout, hides the backdrop and panel, works out the slide distance and
 * builds two 500 ms animators on the panel's translationY. show() makes everything visible and
 * slides the panel in. dismiss() slides it back out and hides the backdrop when the slide ends.
 * Taps go through onClick to the single OnSetClickListener, and only the cancel option and the
 * backdrop close the panel.
 */
package com.cyvonex.vkroom.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.helper.DensityUtil;

public class ClassSettingView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView tv_cancel_class;
    private TextView tv_set;
    private TextView tv_cancel;
    private LinearLayout ll_set;

    private ObjectAnimator translationAppear;/*弹出动画*/
    private ObjectAnimator translationDisAppear;/*弹入动画*/

    private int setHeight;/*布局高度*/
    /**
     * Start and end translationY values in pixels for the panel: startY is the screen height, and
     * endY is that height minus setHeight.
     */
    private int startY;
    private int endY;

    private OnSetClickListener onSetClickListener;
    private RelativeLayout viewParent;

    public ClassSettingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ClassSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ClassSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.class_set_layout, this);
        initView();
    }

    private void initView() {
        viewParent = (RelativeLayout) findViewById(R.id.viewParent);
        viewParent.setOnClickListener(this);
        // The backdrop and the panel both start GONE, so nothing shows until show() is called.
        viewParent.setVisibility(View.GONE);
        ll_set = (LinearLayout) findViewById(R.id.ll_set);
        ll_set.setVisibility(View.GONE);


        tv_set = (TextView) findViewById(R.id.tv_set);
        tv_cancel_class = (TextView) findViewById(R.id.tv_cancel_class);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        // The panel travels a fixed 189 dp. For example, if dip2px yields 567 px on a 1920 px tall
        // screen, startY is 1920 and endY is 1353.
        setHeight = DensityUtil.dip2px(context, 189);
        startY = DensityUtil.getScreenHeight(context);
        endY = startY - setHeight;

        // This must run after startY and endY are set, because ofFloat captures the values when
        // the animators are built. Later changes to the fields never reach the animators.
        setAnimator();

        tv_set.setOnClickListener(this);
        tv_cancel_class.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * The panel is made visible before the slide starts, and the backdrop is made visible by the
     * appear animator's start callback.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        ll_set.setVisibility(View.VISIBLE);
        translationAppear.start();
    }

    public void dismiss() {
        // Only the backdrop is hidden when the slide finishes. This view and the panel keep their
        // visibility, and show() sets both again.
        translationDisAppear.start();

    }

    /**
     * 设置动画相关属性
     */
    private void setAnimator() {
        translationAppear = ObjectAnimator.ofFloat(ll_set, "translationY", startY, endY);
        translationAppear.setDuration(500);
        translationAppear.setInterpolator(new AccelerateDecelerateInterpolator());
        translationAppear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The backdrop becomes visible as the slide begins, so a tap on it can dismiss the
                // panel even during the animation.
                viewParent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        translationDisAppear = ObjectAnimator.ofFloat(ll_set, "translationY", endY, startY);
        translationDisAppear.setDuration(500);
        translationDisAppear.setInterpolator(new AccelerateDecelerateInterpolator());

        translationDisAppear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewParent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Modify and cancel-class only notify the listener and leave the panel open. Cancel
        // notifies and then dismisses. A backdrop tap dismisses without any callback. With no
        // listener set, the callback is simply skipped.
        switch (v.getId()) {
            case R.id.tv_set: {/*修改课程*/
                if (null != onSetClickListener) {
                    onSetClickListener.onModifyClass();
                }
            }
            break;
            case R.id.tv_cancel_class: {/*取消课程*/
                if (null != onSetClickListener) {
                    onSetClickListener.onCancelClass();
                }
            }
            break;
            case R.id.tv_cancel:/*取消*/
                if (null != onSetClickListener) {
                    onSetClickListener.onCancel();
                }
                dismiss();
                break;
            case R.id.viewParent:
                dismiss();
                break;
        }
        // Every click, including backdrop taps, is reported to the analytics helper after it is
        // handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Replaces any earlier listener. Passing null silences the callbacks, while dismissing still
     * works.
     */
    public void setOnSetClickListener(OnSetClickListener onSetClickListener) {
        this.onSetClickListener = onSetClickListener;
    }

    /**
     * Callbacks for the three panel options. The host decides what modifying or cancelling the
     * class does.
     */
    public interface OnSetClickListener {

        /* 修改课程 */
        void onModifyClass();

        /*取消课程*/
        void onCancelClass();

        /**
         * 取消
         */
        void onCancel();
    }
}
