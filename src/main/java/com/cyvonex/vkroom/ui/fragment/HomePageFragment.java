/*
 * Shows the home tab. Three buttons open class creation, the join screen, or the host activity's
 * schedule tab. A list shows today's classes. Each resume requests the list again. The reply
 * replaces classData, refreshes the adapter, and switches between the list and the empty view.
 * Tapping a row opens that class's detail by its vroomSid.
 */
package com.cyvonex.vkroom.ui.fragment;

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

import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.adapter.ScheduleAdapter;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.ClassData;
import com.cyvonex.vkroom.ui.ClassDetailActivity;
import com.cyvonex.vkroom.ui.CreatSmallClassActivity;
import com.cyvonex.vkroom.ui.HomePageActivity;
import com.cyvonex.vkroom.ui.JoinClassActivity;

import java.util.ArrayList;

/**
 * Home tab: create and join entries, today's classes, and a link to the whole schedule.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

    private View ll_empty;
    private RecyclerView rv_today;
    private ScheduleAdapter adapter;
    /**
     * Starts empty so the adapter has a list before the first reply. The click handler indexes
     * this same list, so it must always match what the adapter shows.
     */
    private ArrayList<ClassData> classData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_layout, container, false);
        view.findViewById(R.id.tv_creat).setOnClickListener(this);
        view.findViewById(R.id.tv_join).setOnClickListener(this);
        view.findViewById(R.id.tv_more).setOnClickListener(this);
        ll_empty = view.findViewById(R.id.ll_empty);
        rv_today = view.findViewById(R.id.rv_today);
        rv_today.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ScheduleAdapter(getContext());
        // Called before any data is set, so the adapter is in today's mode for its first bind.
        adapter.setToday();
        adapter.setData(classData);
        adapter.setOnItemClickListener(new ScheduleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getContext(), ClassDetailActivity.class);
                // The position is looked up in classData. This relies on onResponse giving the
                // adapter the same list it assigns here.
                intent.putExtra("vroomSid", classData.get(position).getVroomSid());
                startActivity(intent);
            }
        });
        rv_today.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, so returning from creating or joining a class shows
        // fresh data.
        getData();
    }

    private void getData() {
        // The current time goes to the server as a string of epoch milliseconds. The server
        // decides which classes count as today.
        VKRoomReq.getTodayVRooms(String.valueOf(System.currentTimeMillis()), new IReqCallback<ArrayList<ClassData>>() {
            @Override
            public void onResponse(ArrayList<ClassData> data) {
                LogHelper.d("gettodayvrooms net succ", data.toString());
                // The field and the adapter must get the same list. Otherwise row clicks would
                // resolve against stale entries.
                classData = data;
                adapter.setData(classData);
                adapter.notifyDataSetChanged();
                // Exactly one of the empty view and the list is visible. An empty reply shows the
                // empty view and hides the list.
                ll_empty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                rv_today.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                LogHelper.d("gettodayvrooms net error", error);
                // The error text is toasted as is. A null context or an empty message shows
                // nothing.
                ToastUtils.showToastCustom(getContext(), error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_creat:
                startActivity(new Intent(getContext(), CreatSmallClassActivity.class));
                break;
            case R.id.tv_join:
                startActivity(new Intent(getContext(), JoinClassActivity.class));
                break;
            case R.id.tv_more:
                ((HomePageActivity) getActivity()).jumpScheduleFragment();
                break;
        }
    }
}
