/*
 * RecyclerView adapter for a list of classes. Each row shows subject, start-end time and class ID.
 * By default it also shows a date header on the first row of each run of equal dates, and a status
 * text whose code sets the row colours. After setToday, header and status are hidden. Row clicks
 * are forwarded as positions to an optional listener. setData must be called before the list is
 * laid out, since getItemCount reads the list directly.
 */
package com.cyvonex.vkroom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.helper.DateFormatUtils;
import com.cyvonex.vkroom.net.bean.ClassData;

import java.util.ArrayList;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    /**
     * Kept by reference from setData, which does not notify the RecyclerView itself.
     */
    private ArrayList<ClassData> data;
    private Context context;
    /**
     * One-way switch: setToday can set it, nothing clears it.
     */
    private boolean isToday;
    private OnItemClickListener onItemClickListener;

    public ScheduleAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ClassData classData = data.get(position);
        long startTime = classData.getStartTime();
        long endTime = classData.getEndTime();
        String date = DateFormatUtils.getDate(startTime);
        String startTimeStr = DateFormatUtils.getTime(startTime);
        String endTimeStr = DateFormatUtils.getTime(endTime);
        String week = DateFormatUtils.getWeek(startTime);
        holder.tv_title.setText(classData.getSubject());
        // Start and end are each formatted by DateFormatUtils.getTime and joined with "-".
        holder.tv_time.setText(startTimeStr + "-" + endTimeStr);
        holder.tv_classId.setText("课程ID:" + classData.getVroomSid());

        // A new listener is attached on every bind and carries the position this row had at that
        // moment.
        holder.ll_class.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Without a listener a click only gets tracked.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // In today mode neither header nor status is shown, and setStatus is skipped, so the rows
        // keep their layout text colours.
        if (isToday) {
            holder.tv_date.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
        } else {
            // The header shows on row 0 and wherever the date differs from the row before. For
            // example, dates Mon, Mon, Tue give headers on rows 0 and 2 only.
            if (position == 0) {
                holder.tv_date.setVisibility(View.VISIBLE);
            } else {
                String preDate = DateFormatUtils.getDate(data.get(position - 1).getStartTime());
                if (date.equals(preDate)) {
                    holder.tv_date.setVisibility(View.GONE);
                } else {
                    holder.tv_date.setVisibility(View.VISIBLE);
                }
            }


            holder.tv_date.setText(date + " " + week);
            setStatus(classData, holder);
        }


    }

    private void setStatus(ClassData classData, ViewHolder holder) {
        // Codes 0 and 2 get the active colours, 1 and 3 the dimmed ones. Any other code changes
        // nothing, so a recycled holder keeps the text and colours of its previous row.
        switch (classData.getStatus()) {
            case 0:
                holder.tv_status.setText("待开始");
                setItemClickable(holder);
                break;
            case 1:
                holder.tv_status.setText("已结束");
                setItemUnClick(holder);
                break;
            case 2:
                holder.tv_status.setText("进行中");
                setItemClickable(holder);
                break;
            case 3:
                holder.tv_status.setText("已取消");
                setItemUnClick(holder);
                break;
        }
    }

    private void setItemClickable(ViewHolder holder) {
        holder.tv_status.setTextColor(context.getResources().getColor(R.color.colorMain));
        holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorBlacke6));
        holder.tv_time.setTextColor(context.getResources().getColor(R.color.colorBlacke8));
        holder.tv_classId.setTextColor(context.getResources().getColor(R.color.colorBlacke8));
    }
    /**
     * Only recolours the texts; the click listener attached in onBindViewHolder stays active.
     */
    private void setItemUnClick(ViewHolder holder) {
        holder.tv_status.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
        holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorBlacke99));
        holder.tv_time.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
        holder.tv_classId.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
    }

    @Override
    public int getItemCount() {
        // Reads data directly, so calling this before setData throws a NullPointerException.
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setData(ArrayList<ClassData> data) {
        this.data = data;
    }

    public void setToday() {
        this.isToday = true;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView tv_date;
        private LinearLayout ll_class;
        private TextView tv_title;
        private TextView tv_status;
        private TextView tv_time;
        private TextView tv_classId;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            initView();
        }

        private void initView() {
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            ll_class = (LinearLayout) view.findViewById(R.id.ll_class);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_classId = (TextView) view.findViewById(R.id.tv_classId);
        }
    }
}
