/*
 * Builds a form for creating a class with a title field, a host phone field, a start time, a
 * duration and a checkbox whose state is reported as 0 or 1. Construction inflates the layout and
 * fills in defaults: a title from the account name, the account phone, the box checked, a start
 * time rounded up to 5 minutes, and one hour. It then builds a date-time picker and an hour/minute
 * picker, which open when their rows are tapped. selectTime and selectDuration, both in
 * milliseconds, are the shared state: the picker callbacks and setSelectTime write them and
 * refresh the two labels, and the getters read them back.
 */
package com.cyvonex.vkroom.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.helper.DateFormatUtils;
import com.cyvonex.vkroom.helper.LogHelper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreatClassView extends LinearLayout implements View.OnClickListener {

    private EditText tv_title,tv_teacher;
    private TextView tv_time,tv_duration;
    private RelativeLayout rl_start_time,rl_duration;
    private CheckBox cb_join_speaking;
    private TimePickerView datePicker;
    private OptionsPickerView durationPicker;
    /**
     * Start time as epoch milliseconds and duration in milliseconds; only the defaults,
     * setSelectTime and the picker callbacks change them.
     */
    private long selectTime,selectDuration;

    /**
     * Each constructor stores the context before init(), because init() inflates the layout and
     * builds both pickers with it.
     */
    public CreatClassView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public CreatClassView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public CreatClassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.creat_class_view_layout,this);
        tv_title=findViewById(R.id.tv_title);
        tv_teacher=findViewById(R.id.tv_teacher);
        tv_time=findViewById(R.id.tv_time);
        tv_duration=findViewById(R.id.tv_duration);
        rl_start_time=findViewById(R.id.rl_start_time);
        rl_duration=findViewById(R.id.rl_duration);
        cb_join_speaking=findViewById(R.id.cb_join_speaking);
        rl_start_time.setOnClickListener(this);
        rl_duration.setOnClickListener(this);
        // Order matters here: the views must be found before defaults are bound to them, and
        // setDefaultTime must run before initTimePicker, which reads selectTime as the picker's
        // initial date.
        setDefaultData();
        setDefaultTime();
        initTimePicker();
        initDurationPicker();
    }

    private void setDefaultData() {
        tv_title.setText(AccountManager.getAccountName() + "的小班课程");
        tv_teacher.setText(AccountManager.getAccountCellPhone());
        cb_join_speaking.setChecked(true);
    }

    private void setDefaultTime() {
        long timeMillis = System.currentTimeMillis();
        //向上取整到5分钟
        selectTime = (long) (Math.ceil(timeMillis/(1000*60*5.0))*(1000*60*5.0));
        // One hour, matching the duration picker's initial selection of rows (1, 0).
        selectDuration=3600*1000;
        bindView();
    }

    /**
     * Preloads an existing start and duration by updating both labels and moving both pickers to
     * match; it relies on the pickers built during construction.
     */
    public void setSelectTime(long selectTime,long selectDuration) {
        this.selectTime = selectTime;
        this.selectDuration=selectDuration;
        bindView();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectTime);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(selectTime);
        datePicker.setDate(selectedDate);
        // Picker row indices equal the hour and minute values, so 90 minutes (5,400,000 ms) gives
        // hour 1 and minute 30, selected as rows (1, 30).
        int hour= (int) (selectDuration/(1000*60*60));
        int min= (int) ((selectDuration%(1000*60*60))/(1000*60));
        durationPicker.setSelectOptions(hour,min);
    }

    private void bindView(){
        setStartView(selectTime);
        setDurationView(selectDuration);
    }

    private void initTimePicker() {
        //时间选择器
        Date date = new Date(System.currentTimeMillis());
        // Today's year, month and day as numbers; the end of the selectable range is built from
        // them, while the start of the range is the current moment.
        double pastYear = Double.parseDouble(new SimpleDateFormat("yyyy ").format(date));
        double pastMonth = Double.parseDouble(new SimpleDateFormat("MM ").format(date));
        double pastDay = Double.parseDouble(new SimpleDateFormat("dd ").format(date));
        //默认选中时间
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(selectTime);

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.set((int)pastYear,(int)pastMonth,(int)pastDay);
        //时间选择器
        datePicker = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                LogHelper.d("datePicker",DateFormatUtils.getDate2String(date));
                // The chosen date's epoch milliseconds become the new start time; only the start
                // label is refreshed, and the duration is left as it was.
                Timestamp t = new Timestamp(date.getTime());
                selectTime=t.getTime();
                setStartView(selectTime);
                LogHelper.d("selectStartTime",""+selectTime);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {

            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The cancel button only reports the click to the analytics SDK and leaves
                        // selectTime unchanged.
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setSubmitColor(context.getResources().getColor(R.color.colorMain))
                .setCancelColor(context.getResources().getColor(R.color.colorTextSelecet))
                .build();

        // When a dialog exists, its container is stretched to full width at the bottom, and the
        // window gets a slide animation and a 30% dim.
        Dialog mDialog = datePicker.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            datePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Wheel data for the duration picker; these initializers run before the constructor body, so
     * the lists exist when init() fills them.
     */
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<ArrayList<String>> minuteOptions = new ArrayList<>();
    private Context context;
    /**
     * Called once from init(); calling it again would append a second set of rows to both lists.
     */
    private void initDurationPicker() {
        //选项选择器
        hours.add("0小时");
        hours.add("1小时");
        hours.add("2小时");
        hours.add("3小时");
        hours.add("4小时");
        hours.add("5小时");

        // Hours 0 to 4 get minutes 00 to 59, while hour 5 gets only 00, so the longest selectable
        // duration is exactly 5 hours.
        for (int i = 0; i < 6; i++) {
            ArrayList<String> minutes = new ArrayList<>();
            if (i<5){
                for (int j = 0; j < 60; j++) {
                    if (j<10){
                        minutes.add("0"+j+"分钟");
                    }else {
                        minutes.add(j+"分钟");
                    }
                }
            }else {
                minutes.add("00分钟");
            }
            minuteOptions.add(minutes);
        }

        // Starts on rows (1, 0), which is one hour.
        durationPicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int hour, int min, int options3, View v) {
                //返回的分别是三个级别的选中位置
                LogHelper.d("durationPicker",hour+"----"+min);
                // Row indices are the values, so hour 1 and minute 30 give 3,600,000 + 1,800,000 =
                // 5,400,000 ms; the maximum of 5 hours is 18,000,000, well within int range.
                selectDuration=hour*60*60*1000+min*60*1000;
                setDurationView(selectDuration);
                LogHelper.d("selectDuration",""+selectDuration);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {

            }
        })
                .setItemVisibleCount(5)
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setSelectOptions(1,0)
                .setSubmitColor(context.getResources().getColor(R.color.colorMain))
                .setCancelColor(context.getResources().getColor(R.color.colorTextSelecet))
                .build();
        durationPicker.setPicker(hours, minuteOptions);//二级选择器
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Other ids open nothing, but every click is still reported to the analytics SDK
        // afterwards.
        switch (view.getId()){
            case R.id.rl_start_time:
                datePicker.show();
                break;
            case R.id.rl_duration:
                durationPicker.show();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /********业务代码*********/
    public String getTitle(){
        String title = tv_title.getText().toString();
        // A blank or whitespace-only title falls back to the placeholder, while a non-blank title
        // is returned with its surrounding spaces kept.
        if (title.trim().equals("")){
            return "无标题";
        }else {
            return title;
        }
    }

    public int getDefaultStandUp(){
       // Returns 1 when the box is checked and 0 when it is unchecked or not yet bound.
       if (cb_join_speaking!=null&&cb_join_speaking.isChecked()){
           return 1;
       }else {
           return 0;
       }
    }

    /**
     * Both this and getCellPhone return the same teacher field text, unchanged.
     */
    public String getHostCellphone(){
        return tv_teacher.getText().toString();
    }

    public String getCellPhone(){
        return tv_teacher.getText().toString();
    }

    public long getSelectStartTime() {
        return selectTime;
    }

    public long getSelectDuration() {
        return selectDuration;
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    public void setHostCellphone(String hostCellphone){
        tv_teacher.setText(hostCellphone);
    }
    public void setDefaultStandUp(int DefaultStandUp){
        // Only 0 unchecks the box; any other value, negative ones included, checks it.
        if (DefaultStandUp==0){
            cb_join_speaking.setChecked(false);
        }else {
            cb_join_speaking.setChecked(true);
        }
    }

    /**
     * Minutes are zero-padded only after a non-zero hour, and zero minutes are dropped: 65 minutes
     * shows 1小时05分钟, 5 minutes shows 5分钟, 60 minutes shows 1小时, and 0 leaves the text empty.
     */
    private void setDurationView(long duration){
        int hour= (int) (duration/(1000*60*60));
        int minutes= (int) ((duration%(1000*60*60))/(1000*60));
        String min="";
        if (minutes<10){
            if (minutes==0){
                min="";
            }else if (hour==0){
                min=minutes+"分钟";
            }else {
                min="0"+minutes+"分钟";
            }
        }else {
            min=minutes+"分钟";
        }
        if (hour==0){
            tv_duration.setText(min);
        }else {
            tv_duration.setText(hour+"小时"+min);
        }
    }

    private void setStartView(long time){
        //设置开始时间的文案
        tv_time.setText(DateFormatUtils.getDate2String(time,"yyyy-MM-dd HH:mm"));
    }

}
