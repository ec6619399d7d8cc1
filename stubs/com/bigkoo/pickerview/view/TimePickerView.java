// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date and time picker with one wheel per shown field, kept within a range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener selectListener;
    private final OnTimeSelectChangeListener changeListener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    /** The value of each wheel's first label. */
    private final int[] firstValues = new int[FIELDS.length];

    /**
     * type says which of year, month, day, hour, minute, second get a wheel; hidden fields keep
     * the value of the set date.
     */
    public TimePickerView(Context context, OnTimeSelectListener selectListener,
                          OnTimeSelectChangeListener changeListener, boolean[] type, Calendar date,
                          Calendar start, Calendar end, boolean isDialog, int submitColor,
                          int cancelColor, View.OnClickListener cancelListener) {
        super(context, isDialog, submitColor, cancelColor, cancelListener);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.start = (Calendar) start.clone();
        this.end = (Calendar) end.clone();
        for (int i = 0; i < FIELDS.length; i++) {
            if (type[i]) {
                final int index = i;
                wheels[i] = addWheel();
                wheels[i].setOnValueChangedListener((picker, oldValue, newValue) ->
                        select(FIELDS[index], firstValues[index] + newValue));
            }
        }
        setDate(date);
    }

    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
        refresh();
    }

    private void select(int field, int value) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // keep the day inside the new month, e.g. 31 March to February gives the 28th or 29th
            int day = date.get(Calendar.DAY_OF_MONTH);
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(field, value);
            date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            date.set(field, value);
        }
        refresh();
        changeListener.onTimeSelectChanged(date.getTime());
    }

    /**
     * Pulls the date into the range, then gives each wheel the values the range allows: a field
     * is bounded by start (or end) only while all larger fields equal those of start (or end).
     */
    private void refresh() {
        if (date.before(start)) {
            date.setTimeInMillis(start.getTimeInMillis());
        } else if (date.after(end)) {
            date.setTimeInMillis(end.getTimeInMillis());
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            if (wheels[i] != null) {
                int min = atStart ? start.get(field) : date.getActualMinimum(field);
                int max = atEnd ? end.get(field) : date.getActualMaximum(field);
                String[] labels = new String[max - min + 1];
                for (int value = min; value <= max; value++) {
                    labels[value - min] = (field == Calendar.MONTH ? value + 1 : value) + LABELS[i];
                }
                firstValues[i] = min;
                setItems(wheels[i], labels, date.get(field) - min);
            }
            atStart &= date.get(field) == start.get(field);
            atEnd &= date.get(field) == end.get(field);
        }
    }

    @Override
    protected void onSubmit(View v) {
        selectListener.onTimeSelect(date.getTime(), v);
    }
}
