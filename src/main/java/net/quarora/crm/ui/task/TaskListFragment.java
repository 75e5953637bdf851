/*
 * Shows a pull-to-refresh list of task records, fetched 20 at a time through background dialog
 * tasks. refreshData asks for the first page and replaces the rows. loadMoreList asks for the
 * list's current page index and appends the rows. Both pass their rows to handleResult, which
 * turns load-more on or off and advances the page index. The menu id and the filters map are
 * shared by both requests and are set from outside. Ticking a task's finished state or
 * long-pressing it goes through ScheduleEvents, and a successful change notifies observers through
 * CustomizeObserver instead of editing the rows here.
 */
package net.quarora.crm.ui.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarora.widgetlib.calendarview.view.ScheduleListEmptyLayout;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.schedule.ScheduleListEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.schedule.ScheduleListAdapter;
import net.quarora.crm.ui.schedule.ScheduleEvents;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class TaskListFragment extends Fragment {

    private BasicSherlockActivity activity;
    private View rootView;
    private CustomizeXRecyclerView listview;
    private ScheduleListEmptyLayout emptyLayout;
    private ScheduleListAdapter adapter;
    /**
     * Sent as the second argument of every list request, and kept as set, including null.
     */
    private String selectedMenuId;
    /**
     * Stored by reference from setFilters and also created lazily by either request, so the
     * userids entry put by refreshData lands in the caller's map.
     */
    Map<String, String> filters;

    /**
     * Each field holds the latest task of its kind, so onDestroy can cancel whichever ones are
     * still running.
     */
    private SimpleDialogTask refreshDataTask, loadMoreDataTask, deleteTask, finishedTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the adapter, listeners and first load are
        // set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tasklist, container, false);
            listview = (CustomizeXRecyclerView) rootView.findViewById(R.id.listview);
            emptyLayout = (ScheduleListEmptyLayout) rootView.findViewById(R.id.emptyview);

            ArrayList<ScheduleListModel> list = new ArrayList<>();
            adapter = new ScheduleListAdapter(getActivity(), list);

            listview.setPullRefreshEnabled(true);
            // Load-more stays off until handleResult sees a full page of 20 rows.
            listview.setLoadingMoreEnabled(false);
            listview.getItemAnimator().setChangeDuration(300);
            listview.getItemAnimator().setMoveDuration(300);
            listview.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }

                @Override
                public void onLoadMore() {
                    loadMoreList();
                }
            });

            listview.setAdapter(adapter);
            listview.setEmptyView(emptyLayout);
            adapter.setOnTaskFinishListener(new ScheduleListAdapter.OnTaskFinishListener() {
                @Override
                public void onFinishedTask(ScheduleListModel data, boolean isFinished) {
                    dealTaskFinished(data, isFinished);
                }
            });
            adapter.setOnItemLongClickLitener(longClickLitener);
            emptyLayout.setText("立即安排任务");
            emptyLayout.setImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskAddActivity.startActivity(activity);
                }
            });

            // Starts the first load when the view is first built; later loads come from pulls,
            // scrolling or refresh().
            listview.refresh();
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BasicSherlockActivity; any other context makes this cast throw a
        // ClassCastException.
        this.activity = (BasicSherlockActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a request still running, so its onResult does not touch views
        // that are going away.
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshDataTask.cancel(true);
        }
        if (loadMoreDataTask != null && loadMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreDataTask.cancel(true);
        }
        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteTask.cancel(true);
        }
        if (finishedTask != null && finishedTask.getStatus() == AsyncTask.Status.RUNNING) {
            finishedTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept rootView is removed from its old parent so that the next onCreateView can
        // return it into a new container.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void refreshData() {
        // While a refresh is running, another pull starts no second request.
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        refreshDataTask = new SimpleDialogTask(activity) {
            // Each task owns its own entity, and onResult reads the parsed page from it after the
            // request.
            ScheduleListEntity entity = new ScheduleListEntity();

            @Override
            public Object onAsync() {
                if (filters == null){
                    filters  = new HashMap<>();
                }
                // The current account is written into the shared filters on every refresh, and the
                // later load-more requests reuse it from that same map.
                filters.put("userids", CrmAppContext.getInstance().getLastOriginalAccount());
                HashMap<String, String> orderFilters = new HashMap<>();
                // The page size 20 must match the threshold in handleResult, or paging will stop
                // early or never stop. A refresh asks for the first page; the list's index goes
                // back to it only when handleResult replaces the rows.
                return entity.request(EntityDALEx.Entity_Task, selectedMenuId, 1, filters, "endtime DESC", 0, orderFilters, 20, 1);
            }

            @Override
            public void onResult(Object result) {
                // The result is a response code string; any code other than TAG_SUCCESS goes to
                // setDismissCallback.
                String resultCode = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(resultCode)) {
                    if (entity.data != null && entity.data.getPagedata() != null) {
                        handleResult(true, entity.data.getPagedata());
                    }
                } else {
                    setDismissCallback(resultCode);
                }
                // Runs on success and on failure, so the pull header always stops, stamped with
                // the formatted service time.
                listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        refreshDataTask.startTask();
    }

    private void loadMoreList() {
        if (loadMoreDataTask != null && loadMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        loadMoreDataTask = new SimpleDialogTask(activity) {
            ScheduleListEntity entity = new ScheduleListEntity();

            @Override
            public Object onAsync() {
                if (filters == null){
                    filters  = new HashMap<>();
                }
                HashMap<String, String> orderFilters = new HashMap<>();
                // Asks for the page index that handleResult last advanced, with the same sort and
                // page size as a refresh.
                return entity.request(EntityDALEx.Entity_Task, selectedMenuId, listview.getPageIndex(), filters, "endtime DESC", 0, orderFilters, 20, 1);
            }

            @Override
            public void onResult(Object result) {
                // Stops the load-more footer before the rows are checked, so it also stops when
                // the request fails.
                listview.loadMoreComplete();
                String resultCode = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(resultCode)) {
                    if (entity.data != null && entity.data.getPagedata() != null) {
                        handleResult(false, entity.data.getPagedata());
                    }
                } else {
                    setDismissCallback(resultCode);
                }
            }
        };
        loadMoreDataTask.startTask();
    }

    protected void handleResult(boolean refresh, List<ScheduleListModel> list) {
        // A null list changes nothing, not even the load-more state.
        if (list == null) return;
        // Each row is marked with data type 1 before the adapter binds it.
        for (ScheduleListModel model : list) {
            model.setDatatype(1);
        }
        if (refresh) {
            adapter.refreshList(list);
            // The page index is reset only after the rows are replaced, so it always matches the
            // page just shown.
            listview.resetPageIndex();
            listview.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(list);
        }

        // A short page means the end of the data: 7 rows turn load-more off, while 20 rows advance
        // the index so the next scroll asks for the following page.
        if (list.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }
    }

    public void setSelectedMenuId(String menuId) {
        this.selectedMenuId = menuId;
    }

    public String getSelectedMenuId() {
        return this.selectedMenuId;
    }

    public void setFilters(Map<String, String> filters){
        this.filters = filters;
    }

    public void refresh() {
        refreshData();
    }

    private void dealTaskFinished(final ScheduleListModel data, final boolean finished) {
        // The adapter has already shown the new state; on failure, the listener below restores the
        // opposite value and redraws the list.
        ScheduleEvents.taskFinished(finishedTask, activity, data.getRecid(), finished, new ScheduleEvents.OnRequstResponseListener() {
            @Override
            public void onResponseResult(boolean success, String message) {
                if (success) {
                    CustomizeObserver.notifyCustomizeList(activity);
                } else {
                    data.setAffairstatus(!finished);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private BaseRecyclerViewAdapter.OnItemLongClickLitener longClickLitener = new BaseRecyclerViewAdapter.OnItemLongClickLitener<ScheduleListModel>() {
        @Override
        public void onItemLongClick(View view, ScheduleListModel data) {
            String entityId = EntityDALEx.Entity_Task;
            // Deletes the record by its recid; the row is not removed here, and observers are
            // notified only on success.
            ScheduleEvents.deleteItem(deleteTask, activity, entityId, data.getRecid(), new ScheduleEvents.OnRequstResponseListener() {
                @Override
                public void onResponseResult(boolean success, String message) {
                    if (success) {
                        CustomizeObserver.notifyCustomizeList(activity);
                    }
                }
            });
        }
    };
}
