/*
 * A RecyclerView subclass whose three constructors only forward to the matching RecyclerView
 * constructors, so it can be declared in layouts and behaves like a plain RecyclerView.
 */
package com.cyvonex.vkroom.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScheduleRecycleView extends RecyclerView {
    public ScheduleRecycleView(@NonNull Context context) {
        super(context);
    }

    public ScheduleRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
