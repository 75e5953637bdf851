/*
 * Lets the user pick departments and users, either by browsing an organization tree one level at a
 * time or by a paged keyword search, and returns the chosen ids to the calling activity. Tree
 * browsing runs through the breadcrumb bar: opening a directory pushes it and reloads that level's
 * children, and tapping an earlier crumb reloads that level. Both lists and the options dropdown
 * share one selection, kept in `selected` and `checklist`, and every change resyncs the other
 * views. Tree loads and search refreshes share `refreshTask`, so while one runs the other is
 * skipped. Confirming splits the selection by node type into department and user id lists for the
 * result intent.
 */
package net.quarora.crm.ui.email;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.entity.email.EmailTransferInnerContactListEntity;
import net.quarora.crm.data.entity.email.EmailTransferInnerContactSearchListEntity;
import net.quarora.crm.data.model.contact.InnerContactModel;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailDistributeTreeListAdapter;
import net.quarora.crm.ui.adapter.email.EmailLocalContactSearchListAdapter;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Implements the breadcrumb listener so that tapping an earlier level reloads that level's
 * children.
 */
public class EmailDistributeActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener{
    @BindView(R.id.region_select_navigationbar)
    NavigationBar navBar;
    @BindView(R.id.treeselect_listview)
    XRecyclerView tree_listview;
    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;
    @BindView(R.id.layout_search)
    LinearLayout layout_search;
    @BindView(R.id.searchlistview)
    CustomizeXRecyclerView searchlistview;
    @BindView(R.id.searchview)
    SearchView searchview;

    private EmailDistributeTreeListAdapter treeadatper;
    /**
     * Backing list handed to the tree adapter when it is constructed.
     */
    private List<InnerContactModel> treeData_contacts = new ArrayList<>();
    /**
     * Backing list handed to the search adapter when it is constructed.
     */
    private List<InnerContactModel> listData_contacts = new ArrayList<>();
    private OptionsWindow optionsWindow;
    /**
     * Chosen nodes keyed by treeid; this map is counted in the confirm bar, listed in the options
     * window and returned on confirm.
     */
    private Map<String,InnerContactModel> selected = new HashMap<>();
    /**
     * The chosen treeids as a list, passed to each adapter's setLastSelected so that rows in both
     * lists show as checked; every add or remove path updates it together with `selected`.
     */
    private List<String> checklist = new ArrayList<>();
    /**
     * Shared by tree loads and search refreshes; while it is running, both refreshList and
     * refreshSearchList return early.
     */
    private SimpleDialogTask refreshTask;
    /**
     * Current load-more request; a new search refresh cancels it.
     */
    private SimpleTask loadDataTask;
    /**
     * Keyword of the search whose results are shown; load-more pages ask for this keyword.
     */
    private String searchKeyword = "";
    private EmailLocalContactSearchListAdapter searchListAdapter;
    /**
     * True while the search panel is open; it decides whether the back button closes the panel or
     * finishes the activity.
     */
    private boolean showSearchview;
    private boolean showMax = false;

    /**
     * Intent extra keys under which result() returns department ids as strings and user ids as
     * integers.
     */
    public static final String Tag_Selected_Deptid = "Tag_Selected_Deptid";
    public static final String Tag_Selected_Userid = "Tag_Selected_Userid";
    public static final int ResultCode = 1011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_distribute);
        ButterKnife.bind(this);

        // initView also starts the first load of the root level.
        initView();

        getDefaultNavigation().setTitle(getString(R.string.email_innersend));
        // Opens the search panel and hides the search button until the panel is closed again.
        getDefaultNavigation().setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchview = true;
                layout_search.setVisibility(View.VISIBLE);
                getDefaultNavigation().getRightButton().hide();
            }
        });

        // While the search panel is open, back closes it and restores the search button; only a
        // press with the panel closed finishes the activity.
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showSearchview){
                    layout_search.setVisibility(View.GONE);
                    getDefaultNavigation().getRightButton().show();
                    showSearchview = false;
                }else {
                    finish();
                }
            }
        });
    }

    /**
     * Wires the tree list, search box and results, options dropdown and confirm bar, then loads
     * the root level.
     */
    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tree_listview.setLayoutManager(layoutManager);
        // The tree shows one level at a time, so it has neither paging nor pull-to-refresh.
        tree_listview.setLoadingMoreEnabled(false);
        tree_listview.setPullRefreshEnabled(false);

        treeadatper = new EmailDistributeTreeListAdapter(this,treeData_contacts);
        // Opening a directory pushes it onto the breadcrumb and loads its children by treeid.
        treeadatper.setOnItemClickListener(new EmailDistributeTreeListAdapter.OnItemClickListener() {
            @Override
            public void onDirClick(InnerContactModel item) {
                navBar.addNavigationItem(item);
                refreshList(item.getTreeid());
            }
        });
        // Updates the shared selection, refreshes the count and dropdown, then syncs the search
        // adapter so the same contact shows as checked there; validate always returns true, so
        // every toggle is accepted.
        treeadatper.setOnCheckBoxSelectedListener(new EmailDistributeTreeListAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(InnerContactModel contact, boolean isSelected) {
                if (isSelected)  addNode(contact);
                else removeNode(contact.getTreeid());
                options_layout.setTextDetail(selected.size(),999,showMax);
                optionsWindow.bindList(getOptionList());
                searchListAdapter.setLastSelected(checklist);
            }

            @Override
            public boolean validate(boolean isSelected) {
                return true;
            }
        });
        tree_listview.setAdapter(treeadatper);

        navBar.setOnNavigationListener(this);

        //search
        layout_search.setVisibility(View.GONE);

        // Adds the root crumb with an empty treeid, which matches the refreshList("") call at the
        // end of this method.
        initRootNav();
        searchview.setHint(getString(R.string.common_pleaseinput));
        // Hides the keyboard and starts a new search from the first page.
        searchview.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreCommonUtil.keyboardControl(EmailDistributeActivity.this,false,view);
                refreshSearchList();
            }
        });
        // Pull-to-refresh reruns the search from the first page; reaching the end fetches the next
        // page for the stored keyword.
        searchlistview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshSearchList();
            }

            @Override
            public void onLoadMore() {
                loadMoreSearchList();
            }
        });
        searchlistview.setFootViewText(getString(R.string.alert_loaddatanow), getString(R.string.alert_nomoredata));

        searchListAdapter = new EmailLocalContactSearchListAdapter(this,listData_contacts);
        // Mirrors the tree listener, but this one syncs the tree adapter so the row checked here
        // also shows as checked in the tree.
        searchListAdapter.setOnCheckBoxSelectedListener(new EmailLocalContactSearchListAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(InnerContactModel contact,boolean isSelected) {
                if (isSelected)  addNode(contact);
                else removeNode(contact.getTreeid());
                options_layout.setTextDetail(selected.size(),999,showMax);
                optionsWindow.bindList(getOptionList());
                treeadatper.setLastSelected(checklist);
            }

            @Override
            public boolean validate(boolean isSelected) {
                return true;
            }
        });
        searchlistview.setAdapter(searchListAdapter);

        searchview.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b){
                   CoreCommonUtil.keyboardControl(EmailDistributeActivity.this,false,view);
                }
            }
        });
        // Any touch on the results clears focus from the edit text, which fires the focus listener
        // above and hides the keyboard; returning false lets the list still handle the touch.
        searchlistview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchview.getEditText().clearFocus();
                return false;
            }
        });

        //option init

        optionsWindow = new OptionsWindow(this);
        // Bound while the selection is still empty; every later selection change rebinds it.
        optionsWindow.bindList(getOptionList());
        optionsWindow.setCurrentStyle(3);
        optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {
            @Override
            public void onDismissCallBack() {
                if (optionsWindow.isShowing()) {
                    options_layout.setRotation(0);
                }
            }

            @Override
            public void OnItemDeleteAll() {
                // Delete-all clears both collections and pushes the empty list to both adapters,
                // so no row stays checked.
                selected.clear();
                options_layout.setTextDetail(selected.size(),999,showMax);
                checklist.clear();
                searchListAdapter.setLastSelected(checklist);
                treeadatper.setLastSelected(checklist);
            }
        });
        optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {
            @Override
            public void OnItemDelete(String treeid) {
                // Removes one entry the same way removeNode does, then refreshes the count and
                // both adapters.
                selected.remove(treeid);
                options_layout.setTextDetail(selected.size(),999,showMax);
                checklist.remove(treeid);
                searchListAdapter.setLastSelected(checklist);
                treeadatper.setLastSelected(checklist);
            }
        });

        options_layout.setOnLayoutClickListener(new OptionsConfirmLayout.OnLayoutClickListener() {
            @Override
            public void OnLayoutClick() {
                // Tapping the bar toggles the dropdown below the navigation bar; the 180-degree
                // rotation marks it as open.
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    optionsWindow.showAsDropDown(navigation);
                    options_layout.setRotation(180);
                }
            }

            @Override
            public void OnConfirmClick() {
                // Confirm with the dropdown open only closes it; a confirm with the dropdown
                // closed submits.
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    result(selected);
                }
            }
        });


        //refresh
        refreshList("");

        options_layout.setTextDetail(selected.size(),999,showMax);
    }

    @Override
    public void onNavigationItemSelect(NavigateAble navigateAble) {
        // The cast holds because every crumb added in this class is an InnerContactModel.
        InnerContactModel item = (InnerContactModel) navigateAble;
        refreshList(item.getTreeid());

    }

    protected List<OptionListItem> getOptionList(){
        // Builds one option per selected contact, with the treeid as its id and the name under
        // "key1"; the order follows HashMap iteration.
        List<OptionListItem> list = new ArrayList<>();
        for (InnerContactModel model : selected.values()){
            OptionListItem listItem = new OptionListItem(model.getTreeid());
            listItem.setValue("key1",model.getTreename());
            list.add(listItem);
        }
        return list;
    }

    /**
     * An empty selection only shows an error toast; otherwise the user must confirm in a dialog
     * before the result is returned.
     */
    private void result(Map<String,InnerContactModel> selected){
        if (selected.size() > 0) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 0);
            sweetAlertDialog.setTitleText(getString(R.string.alert_distributeconfirm));
            sweetAlertDialog.setCancelText(getString(R.string.common_cancel));
            sweetAlertDialog.setConfirmText(getString(R.string.common_confirm));
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    ArrayList<String> deptIds = new ArrayList<>();
                    ArrayList<Integer> userIds = new ArrayList<>();
                    // Splits by nodetype: 0 gives a department id kept as a string, 1 gives a user
                    // id parsed to int, and other types are left out. For example, {"12" with
                    // nodetype 0, "345" with nodetype 1} yields deptIds ["12"] and userIds [345].
                    for (InnerContactModel model : selected.values()) {
                        if (model.getNodetype() == 0) deptIds.add(model.getTreeid());
                        else if (model.getNodetype() == 1) userIds.add(Integer.parseInt(model.getTreeid()));
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(Tag_Selected_Deptid, deptIds);
                    intent.putIntegerArrayListExtra(Tag_Selected_Userid, userIds);
                    // Returns RESULT_OK with both lists; cancelling the dialog keeps the activity
                    // open with the selection intact.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            sweetAlertDialog.show();
        }else {
            onToastErrorMsg(getString(R.string.alert_choosedistribute));
        }
    }


    /**
     * The root crumb has an empty treeid, so selecting it from the breadcrumb calls
     * refreshList("") and reloads the top level.
     */
    protected void initRootNav(){
        InnerContactModel treeContactModel = new InnerContactModel();
        treeContactModel.setNodetype(1);
        treeContactModel.setTreeid("");
        treeContactModel.setTreename(getString(R.string.email_all));
        navBar.addNavigationItem(treeContactModel);
    }

    /**
     * Keeps `checklist` and `selected` in step under the same treeid key.
     */
    private void addNode(InnerContactModel model){
        checklist.add(model.getTreeid());
        selected.put(model.getTreeid(),model);
    }

    private void removeNode(String treeid){
        checklist.remove(treeid);
        selected.remove(treeid);
    }

    /**
     * Loads the children of deptid into the tree adapter; a call made while any refresh is
     * running, including a search refresh, is dropped rather than queued.
     */
    private void refreshList(final String deptid){
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        refreshTask = new SimpleDialogTask(this){
            EmailTransferInnerContactListEntity entity = new EmailTransferInnerContactListEntity();
            @Override
            public Object onAsync() {
                return entity.requestJson(deptid);
            }

            @Override
            public void onResult(Object result) {
                String jsonData = (String)result;
                // Success is signalled by the returned string equalling TAG_SUCCESS, with rows in
                // entity.data; any other non-empty string is shown as the error, and an empty one
                // gets the generic message.
                if (BaseResponseEntity.TAG_SUCCESS.equals(jsonData)){
                    treeadatper.refreshList(entity.data);
                }else {
                    if (!TextUtils.isEmpty(jsonData))
                        onToastErrorMsg(jsonData);
                    else onToastErrorMsg(getString(R.string.alert_getdatafailed));
                }

            }
        };
        refreshTask.startTask(getString(R.string.alert_pleasewait));
    }

    private void refreshSearchList(){
        // Yields to a running refresh but still ends the pull spinner so the list does not stay in
        // the refreshing state.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchlistview.refreshComplete();
            return;
        }
        // A pending load-more belongs to the earlier result sequence, so it is cancelled and its
        // footer is reset.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
            searchlistview.loadMoreComplete();
        }
        // Starts again from the first page and keeps load-more off until that page arrives.
        searchlistview.resetPageIndex();
        searchlistview.setLoadingMoreEnabled(false);
        // Stored so that later load-more pages ask for this keyword even if the box is edited in
        // the meantime.
        searchKeyword = searchview.getEditText().getText().toString();
        refreshTask = new SimpleDialogTask(this){

            EmailTransferInnerContactSearchListEntity entity = new EmailTransferInnerContactSearchListEntity();
            // Page index and keyword are captured when the task is created, so the request uses
            // the values from the moment it started.
            int pageIndex = searchlistview.getPageIndex();
            String keyword = searchKeyword;

            @Override
            public Object onAsync() {
                return entity.requestJson(keyword,pageIndex);
            }

            @Override
            public void onResult(Object result) {
                String jsonData = (String)result;
                searchlistview.refreshComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(jsonData)){

                    handleResult(true,entity.data.datalist);
                }else if (!TextUtils.isEmpty(jsonData)){
                    onToastErrorMsg(jsonData);
                    // Redraws the current rows after the failed refresh.
                    searchListAdapter.notifyDataSetChanged();
                }else {
                    onToastErrorMsg(getString(R.string.alert_getdatafailed));
                    searchListAdapter.notifyDataSetChanged();
                }
            }
        };
        refreshTask.startTask(getString(R.string.alert_pleasewait));
    }

    private void loadMoreSearchList(){
        // Only one load-more runs at a time.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) return;
        loadDataTask = new SimpleTask() {

            // Read at creation; handleResult advances the index only after a full page arrives.
            int pageIndex = searchlistview.getPageIndex();
            EmailTransferInnerContactSearchListEntity entity = new EmailTransferInnerContactSearchListEntity();
            String keyword = searchKeyword;

            @Override
            protected String doInBackground(String... strings) {
                return entity.requestJson(keyword,pageIndex);
            }

            @Override
            protected void onPostExecute(Object o) {
                String jsonData = (String)o;
                searchlistview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(jsonData)){
                    handleResult(false,entity.data.datalist);
                }else {
                    // On failure the page index stays the same, so the next scroll retries the
                    // same page.
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        loadDataTask.startTask();
    }

    /**
     * A null list leaves the adapter and paging state unchanged.
     */
    private void handleResult(boolean bRefresh,List<InnerContactModel> contacts){
        if (contacts == null) {
            return;
        }
        if (bRefresh){
            searchListAdapter.refreshList(contacts);
            searchlistview.setLoadingMoreEnabled(true);
        }else {
            searchListAdapter.addList(contacts);
        }
        // A full page of 20 means more may follow, so the index advances; fewer ends paging. For
        // example, a first page of 20 rows turns load-more on, and a next page of 7 is appended
        // and sets no-more; with exactly 20 rows in total, a further request returning 0 ends it.
        int pageSize = 20;
        if (contacts.size() < pageSize){
            searchlistview.setLoadingMoreEnabled(false);
            searchlistview.setNoMore(true);
        }else {
            searchlistview.addPageIndex();
            searchlistview.setLoadingMoreEnabled(true);
        }
    }
}
