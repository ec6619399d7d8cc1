/*
 * Shows a card with a class's start time and host, counting down either whole days or, within a
 * day, hours, minutes and seconds. show() picks the mode. The second mode ticks once a second
 * through an RxJava interval on the main thread and hides the card when the ticks run out. The
 * single subscription field is cancelled before a new countdown, on detach, and whenever the view
 * goes GONE, including through the close icon or the finished countdown.
 */
package com.cyvonex.vkroom.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.helper.DateFormatUtils;
import com.cyvonex.vkroom.helper.LogHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CountDownView extends RelativeLayout {

    private Context context;

    private TextView tv_startTime;
    private ImageView iv_close;
    private TextView tv_host;
    private TextView tv_hour1;
    private TextView tv_hour2;
    private TextView tv_minute1;
    private TextView tv_minute2;
    private TextView tv_second1;
    private TextView tv_second2;
    private TextView tv_day1;
    private TextView tv_day2;
    private TextView tv_day3;
    private LinearLayout layout_day;
    private LinearLayout layout_second;

    private long startTime;
    /**
     * Captured once per show(). The day digits and the tick count are both computed from this
     * snapshot.
     */
    private long currentTimeMillis;
    /**
     * 86,400,000 ms. The int product fits without overflow before it is widened to long.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    private Subscription subscribe;

    public CountDownView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.count_down_layout, this);
        initView();
    }

    private void initView() {
        layout_day = (LinearLayout) findViewById(R.id.layout_day);
        layout_second = (LinearLayout) findViewById(R.id.layout_second);

        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_host = (TextView) findViewById(R.id.tv_host);
        iv_close = (ImageView) findViewById(R.id.iv_close);

        tv_hour1 = (TextView) findViewById(R.id.tv_hour1);
        tv_hour2 = (TextView) findViewById(R.id.tv_hour2);
        tv_minute1 = (TextView) findViewById(R.id.tv_minute1);
        tv_minute2 = (TextView) findViewById(R.id.tv_minute2);
        tv_second1 = (TextView) findViewById(R.id.tv_second1);
        tv_second2 = (TextView) findViewById(R.id.tv_second2);

        tv_day1 = (TextView) findViewById(R.id.tv_day1);
        tv_day2 = (TextView) findViewById(R.id.tv_day2);
        tv_day3 = (TextView) findViewById(R.id.tv_day3);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Going GONE also cancels a running countdown in onVisibilityChanged.
                setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 展示倒计时
     *
     * @param startTime
     * @param hostName
     */
    public void show(long startTime, String hostName) {
        setVisibility(View.VISIBLE);

        this.startTime = startTime;

        /*上课时间*/
        String date2String = DateFormatUtils.getDate2String(startTime, "yyyy年MM月dd日 HH:mm");
        tv_startTime.setText("课程时间：" + date2String);
        tv_host.setText("课程开始5分前可加入\n" + hostName + "创建的课程");

        /*倒计时*/
        currentTimeMillis = System.currentTimeMillis();
        // Dividing by a double keeps the fraction, so ceil exceeds 1 only for more than exactly
        // one day. For example, 25 hours gives ceil(1.04) = 2 and shows days, while 24 hours gives
        // 1 and starts the live countdown. This test measures to the start time, not to five
        // minutes before it.
        if (Math.ceil((startTime - currentTimeMillis) / (1.0 * ONE_DAY)) > 1) {/*大于一天*/
            showDayCountDown();
        } else {/*小于一天,开始倒计时*/
            showSecondCountDown();
        }
    }

    /**
     * 显示小时倒计时
     */
    private void showSecondCountDown() {
        layout_second.setVisibility(View.VISIBLE);
        layout_day.setVisibility(View.GONE);
        countDown();
    }

    /**
     * 显示天倒计时
     */
    private void showDayCountDown() {
        layout_second.setVisibility(View.GONE);
        layout_day.setVisibility(View.VISIBLE);

        tv_day1.setText("0");
        tv_day2.setText("0");
        tv_day3.setText("0");

        // Integer division floors to whole days. For example, 36.5 days becomes "36", which puts 3
        // in tv_day2 and 6 in tv_day3. The other slots keep the 0 set above, and four or more
        // digits leave all three at 0.
        String text = String.valueOf((startTime - currentTimeMillis) / ONE_DAY);
        if (text.length() == 1) {/*一位数*/
            tv_day3.setText(text);
        } else if (text.length() == 2) {/*两位数*/
            tv_day3.setText(text.charAt(1) + "");
            tv_day2.setText(text.charAt(0) + "");
        } else if (text.length() == 3) {/*三位数*/
            tv_day3.setText(text.charAt(2) + "");
            tv_day2.setText(text.charAt(1) + "");
            tv_day1.setText(text.charAt(0) + "");
        }
    }

    private void countDown() {

        // Seconds until the join point five minutes before the start. The long division truncates
        // before ceil, so 300,900 ms gives 300.
        long value = (long) Math.ceil((startTime - 1000 * 60 * 5 - currentTimeMillis) / 1000);
        // interval emits its first tick immediately. With value 90, that makes 92 ticks over 91
        // seconds, running past the target. A start less than five minutes away gives no ticks,
        // so the card hides at once.
        final long count = Math.max(value + 2, 0);/*最后会多执行两次*/
        LogHelper.d("count", count + "");

        // Only one countdown runs at a time, so a repeated show() drops the earlier ticker.
        if (null != subscribe && !subscribe.isUnsubscribed()) {/*取消已订阅*/
            subscribe.unsubscribe();
        }

        // Ticks are produced off the main thread and delivered on it, because the digit TextViews
        // may only be touched there.
        subscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take((int) count)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(final Long aLong) {
                        // Maps ticks to a descending remaining count, but onNext reads the clock
                        // instead of this value.
                        return count - aLong;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        // Setting GONE in turn clears the subscription through
                        // onVisibilityChanged.
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The remaining time is read from the clock on each tick, so the display
                        // follows real time even if ticks lag.
                        long timeLeft = startTime - 1000 * 60 * 5 - System.currentTimeMillis();

                        // Past the join point, the digits stay at their last values until the
                        // ticks run out.
                        if (timeLeft < 0) {
                            return;
                        }

                        String time = DateFormatUtils.transformTime(timeLeft);
                        LogHelper.d("倒计时", time);

                        // Reads characters 0-1, 3-4 and 6-7, which expects two-digit hour, minute
                        // and second fields with one character between each.
                        tv_hour1.setText(time.charAt(0) + "");
                        tv_hour2.setText(time.charAt(1) + "");

                        tv_minute1.setText(time.charAt(3) + "");
                        tv_minute2.setText(time.charAt(4) + "");

                        tv_second1.setText(time.charAt(6) + "");
                        tv_second2.setText(time.charAt(7) + "");
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating a view that has left the window. Nulling the field lets a
        // later show() start afresh.
        if (null != subscribe && !subscribe.isUnsubscribed()) {/*取消已订阅*/
            subscribe.unsubscribe();
            subscribe = null;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // This is called when this view or an ancestor changes visibility. Only GONE cancels the
        // countdown, so INVISIBLE keeps it running.
        if (visibility == View.GONE && null != subscribe && !subscribe.isUnsubscribed()) {/*取消已订阅*/
            subscribe.unsubscribe();
            subscribe = null;
        }
    }
}
