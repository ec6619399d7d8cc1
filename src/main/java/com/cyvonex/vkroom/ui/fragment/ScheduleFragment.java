/*
 * Lists the user's classes in a RecyclerView, switching between the list and an empty placeholder.
 * The list is fetched through VKRoomReq.getVRooms in onResume and again whenever
 * setUserVisibleHint reports the page as visible after its view exists, so one appearance can
 * trigger two requests. Each response replaces classData, which the item click listener indexes to
 * open ClassDetailActivity for the tapped class.
 */
package com.cyvonex.vkroom.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.adapter.ScheduleAdapter;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.ClassData;
import com.cyvonex.vkroom.ui.ClassDetailActivity;

import java.util.ArrayList;

public class ScheduleFragment extends Fragment {
    private View view;
    private ScheduleAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private ArrayList<ClassData> classData;
    private LinearLayout ll_empty;
    /**
     * Set in onCreateView and never cleared; it keeps setUserVisibleHint from fetching before the
     * views exist.
     */
    private boolean isViewCreated;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.schedule_layout, container, false);
        context = getContext();
        isViewCreated = true;
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void initView() {
        ll_empty = view.findViewById(R.id.ll_empty);
        ll_empty.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.rv_total);
        // The list and the placeholder both start hidden, so neither shows until the first
        // response or error.
        recyclerView.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new ScheduleAdapter(getContext());
        adapter.setOnItemClickListener(new ScheduleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                /**
                 * 点击一条  查看class data
                 */
                Intent intent = new Intent(context, ClassDetailActivity.class);
                // The position is looked up in classData, so the list held here must stay the same
                // as the one the adapter is showing.
                intent.putExtra("vroomSid", classData.get(position).getVroomSid());
                startActivity(intent);
            }
        });
    }
    private void getData(){
        VKRoomReq.getVRooms(new IReqCallback<ArrayList<ClassData>>() {
            @Override
            public void onResponse(ArrayList<ClassData> data) {
                classData = data;
                LogHelper.d("getvrooms net succ", classData.toString());
                // An empty list shows the placeholder and leaves the adapter holding its previous
                // rows.
                if (classData.size() == 0) {
                    showEmpty();
                } else {
                    showList();
                    setAdapter(classData);
                }
            }

            @Override
            public void onError(String error) {
                LogHelper.d("gettodayvrooms net error", ""+error);
                ToastUtils.showToastCustom(context, error);
                // After an error the placeholder is shown, but classData keeps whatever the
                // previous successful response stored.
                showEmpty();
            }
        });
    }
    private void setAdapter(ArrayList<ClassData> data) {
        adapter.setData(data);
        // Setting the adapter again on each response makes the RecyclerView rebind every row from
        // the new data.
        recyclerView.setAdapter(adapter);
    }



    private void showList() {
        ll_empty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        ll_empty.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both conditions are needed: a visible hint can arrive before onCreateView, when the
        // views used by showList and showEmpty are still null.
        if(isVisibleToUser && isViewCreated){
            getData();
        }
    }
}
