/*
 * Shows one month of day cells in a vertical grid of seven columns, so each row is one week.
 * initView(List) builds the layout and the adapter, so getPool, setPool and refreshView must only
 * run after it. The given days are copied into mdatas, and the adapter is built with that list.
 * refreshView refills the same list in place and notifies the adapter. A day click goes from the
 * adapter to the outer listener, and then every cell is redrawn.
 */
package com.quarora.widgetlib.calendarview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.calendarview.adapter.QuaroraCalendarAdapter;
import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Desction:单月份日历
 */

public class CalendarPagerView extends LinearLayout {
    private RecyclerView recyclerView;
    private int monthPosition = 0;
    private int appointedDay = 0;
    private List<WorkDayDataModel> mdatas = new ArrayList<>();
    private MonthDataModel monthDataModel;
    private OnDayItemClicklistener onDayItemClicklistener;
    private CalendarViewBase.CalendarType calendarType;

    public CalendarPagerView(Context context, CalendarViewBase.CalendarType calendarType) {
        super(context);
        this.calendarType = calendarType;
    }

    /**
     * Builds the month's day list from a month position and a selected day, and passes it to
     * initView(List).
     */
    @Deprecated
    public void initView(int monthPosition, int appointedDay) {
        this.monthPosition = monthPosition;
        this.appointedDay = appointedDay;
        monthDataModel = new MonthDataModel(monthPosition, appointedDay);
        initView(monthDataModel.getMonthDayDatas());
    }

    private QuaroraCalendarAdapter recyclerViewAdapter;

    /**
     * 获取回收池
     */
    public RecyclerView.RecycledViewPool getPool() {
        return recyclerView.getRecycledViewPool();
    }

    public void setPool(RecyclerView.RecycledViewPool pool) {
        recyclerView.setRecycledViewPool(pool);
    }

    /**
     * 初始化月份天数列表
     */
    public void initView(List<WorkDayDataModel> list) {
        mdatas.addAll(list);
        // With attachToRoot set to true, inflate returns this view itself, so the RecyclerView is
        // looked up among the children that were just added.
        LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.item_monthpager, this, true);
        recyclerView = (RecyclerView)linearLayout.findViewById(R.id.xrecyclerview_monthpager);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 7);
        // Children go back to the recycled pool when the RecyclerView detaches, which matters when
        // one pool is shared between pages through setPool.
        mLayoutManager.setRecycleChildrenOnDetach(true);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerViewAdapter = new QuaroraCalendarAdapter(getContext(), mdatas, calendarType);
        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.setOnDayItemClicklistener(new OnDayItemClicklistener() {
            @Override
            public void onDayItemClick(View view, WorkDayDataModel workDayDataModule, int position) {
                // The outer listener field is read only at click time, so it can be set before or
                // after initView. The redraw below runs even when no listener is set.
                if (null != onDayItemClicklistener)
                    onDayItemClicklistener.onDayItemClick(view, workDayDataModule, position);
                recyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears and refills the list the adapter was built with, then redraws all cells. It needs
     * initView to have run first, because recyclerViewAdapter is only assigned there.
     */
    public void refreshView(List<WorkDayDataModel> list) {
        mdatas.clear();
        mdatas.addAll(list);
        for (int i = 0; i < mdatas.size(); i++) {
            if (mdatas.get(i).isToDay()) {
                break;
            }
        }
        recyclerViewAdapter.notifyDataSetChanged();
    }

    public void setOnDayItemClicklistener(OnDayItemClicklistener onDayItemClicklistener) {
        this.onDayItemClicklistener = onDayItemClicklistener;
    }
}
