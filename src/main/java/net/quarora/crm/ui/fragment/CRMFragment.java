/*
 * Builds the CRM home tab: a vertical list of the entity entries the user may open, topped by an
 * optional header of function tabs that show counts. Entries come from local menu and permission
 * tables and are rebuilt on a broadcast. Tab models come from the active-function table, and their
 * counts are refreshed from the server on each resume and whenever the fragment becomes visible.
 * tabModels is read by the page listener, setLabel callers, the count update and
 * refreshFuncActive, so replacing the list changes what all of them see.
 */
package net.quarora.crm.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarora.widgetlib.xrecyclerview.SimpleRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityFuncActiveDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuEntryDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.basicdata.BasicFuncCountEntity;
import net.quarora.crm.data.model.FragmentListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.factory.QuaroraListPageActivityFactory;
import net.quarora.crm.widget.crm.CrmBaseTabModel;
import net.quarora.crm.widget.crm.CrmTabLayout;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class CRMFragment extends CrmBaseFragment {
    public static final String TAG = "CRMFragment";

    SimpleRecyclerView listview;
    LinearLayoutManager layoutManager;
    FragmentListAdapter adapter;
    CrmTabLayout crmTabLayout;
    List<FragmentListItem> itemList = new ArrayList<>();
    List<CrmBaseTabModel> tabModels;

    /**
     * This flag is separate from the private flag in CrmBaseFragment. It is set once the view
     * exists and never reset here, which lets refreshView skip requests made before onCreateView.
     */
    boolean init = false;
    SimpleTask simpletask;
    public CRMFragment() {
        // The actions are registered in the constructor so they are known before the fragment
        // attaches; onBroadCast dispatches them.
        registerBroadCast(new String[]{BroadcastConstants.REFRESH_DYNAMICENTITY, BroadcastConstants.REFRESH_FUNCATIVE});
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup viewGroup, Bundle saveInstanceState) {
        super.onCreateView(mInflater, viewGroup, saveInstanceState);
        // rootview survives onDestroyView because CrmBaseFragment only detaches it, so a recreated
        // view reuses the existing list, adapter and header.
        if (rootview == null) {
            rootview = mInflater.inflate(R.layout.fragment_base, viewGroup, false);
            listview = (SimpleRecyclerView) rootview.findViewById(R.id.base_list);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(layoutManager);
            tabModels = EntityFuncActiveDALEx.get().findFunc();
            // The tab header is added only when active functions exist; otherwise crmTabLayout
            // stays null.
            if(tabModels.size() != 0){
                crmTabLayout = new CrmTabLayout(getActivity(), 3);
                crmTabLayout.initView(tabModels);
                crmTabLayout.setOnPageChangeListner(new CrmTabLayout.OnPageChangeListener() {
                    @Override
                    public void pageChange(int position) {
                        // This multiplier matches the 3 given to the constructor, so page 1 takes
                        // its group label from model 3, the first model on that page.
                        setLabel(tabModels.get(position * 3).getGroup());
                    }
                });
                setLabel(tabModels.get(0).getGroup());
                listview.addHeaderView(crmTabLayout);
            }
            adapter = new FragmentListAdapter(getContext(), itemList);
            listview.setAdapter(adapter);
            refreshDynamicEntityEntryList();
        }
        init = true;
        return rootview;
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void initFragmentActionBar() {
        if (isAdded()) {
            activity.getDefaultNavigation().setTitle(getString(R.string.crm)).getLeftButton().hide();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isInitView()){
            if (isVisibleToUser) {
                refreshView();
            }else{
                // Hiding the page resets the list to the top, so it opens at the first entry next
                // time.
                if(listview!=null)
                    layoutManager.scrollToPosition(0);
            }
        }

    }

    public void setLabel(String label){
        String display;
        // "{NOW}" is replaced by the server time formatted as yyyy-MM plus a space, so
        // "{NOW}Orders" shows that month, a space, then "Orders". Other labels pass through
        // unchanged.
        if(label.contains("{NOW}")){
            display = CoreTimeUtils.getTime("yyyy-MM",CrmAppContext.getInstance().getServiceTime()) + " ";
            display = label.replace("{NOW}",display);
        }else {
            display = label;
        }
        // Both callers reach this line only when crmTabLayout was created, because it is null when
        // no tab models were found.
        crmTabLayout.setLabel(display);
    }

    @SuppressLint("StaticFieldLeak")
    public void refreshView() {
        // Cancelling a running AsyncTask stops its onPostExecute from running, so only the latest
        // request updates the counts.
        if(simpletask!=null && simpletask.getStatus()== AsyncTask.Status.RUNNING){
            simpletask.cancel(true);
        }
        // Cancellation happens even before the view exists; only starting a new request requires
        // init.
        if(!init)return;
        simpletask = new SimpleTask() {
            BasicFuncCountEntity entity = new BasicFuncCountEntity();
            @Override
            protected Object doInBackground(String... params) {
                return entity.request();
            }

            @Override
            protected void onPostExecute(Object response) {
                entity.handleResponse((String) response, new BaseResponseEntity.OnResponseListener<BasicFuncCountEntity>() {
                    @Override
                    public void onSuccess(String dataver, BasicFuncCountEntity entity) {
                        // Counts map to tabs by position: count i updates tabModels i, and counts
                        // beyond the tab list are dropped. For example, three counts with two tabs
                        // update two tabs.
                        if (entity.data != null && entity.data.countdata != null && entity.data.countdata.size() != 0) {
                            for(int i=0;i<entity.data.countdata.size();i++ ){
                                if(tabModels.size()>i) {
                                    tabModels.get(i).refreshValue("" + String.valueOf(entity.data.countdata.get(i)));
                                }
                            }
                        }
                    }

                    // Errors and timeouts leave the previous counts in place.
                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        };
        simpletask.startTask();
    }


    @Override
    public void onBroadCast(Intent intent) {
        String action = intent.getAction();
        if(action.equals(BroadcastConstants.REFRESH_DYNAMICENTITY)){
            refreshDynamicEntityEntryList();
        }else if(action.equals(BroadcastConstants.REFRESH_FUNCATIVE)){
            refreshFuncActive();
        }
    }

    private void refreshDynamicEntityEntryList(){
        itemList.clear();
        List<EntityMenuEntryDALEx> entryDALExList = EntityMenuEntryDALEx.get().queryListByEntryType(0);
        List<String> funclist = UserFunctionDALEx.get().getListEntity();
        // i numbers the groups: it starts at 1, rises at each group row, and each entry receives
        // the current value as its last constructor argument. Entries [A, group, B, C] give A "1"
        // and give B and C "2"; the adapter compares these values to draw group breaks.
        int i=1;
        for(EntityMenuEntryDALEx entry : entryDALExList){
            if(entry.getIsgroup() == 1){
                i++;
                continue;
            }
            if(entry.getEntityid().equals(EntityDALEx.Entity_Repositoty))
                continue;//该实体不显示
            // Only entities present in the user's function list are shown.
            if(funclist.contains(entry.getEntityid())){
                itemList.add(new FragmentListItem(entry.getIcons(), entry.getEntryname(), entry.getEntityid(),
                        QuaroraListPageActivityFactory.getActivityClass(entry.getEntityid()), String.valueOf(i)));
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void refreshFuncActive(){
        // tabModels is replaced so page changes and count updates read the new list. An empty
        // result leaves the list and the header as they were. Without a header only the list is
        // replaced.
        List<CrmBaseTabModel> models = EntityFuncActiveDALEx.get().findFunc();
        if(models.size() != 0){
            tabModels = models;
            if(crmTabLayout != null){
                crmTabLayout.initView(tabModels);
                setLabel(tabModels.get(0).getGroup());
            }
        }
    }

}
