/*
 * Shows a contact picker for composing mail: a paged list headed by a customer-contacts entry and
 * a local-contacts entry, followed by recent contacts fetched from the server. onCreate binds the
 * views and initview wires the list and the adapter's click callbacks. Then refreshContactList
 * loads page one through a dialog task, and scrolling to the end runs loadMoreList with the list's
 * current page index. Both loads funnel into handleResult, which rebuilds or appends the shared
 * listData_contacts and decides whether more pages remain. Every pick ends in returnResult, which
 * hands a map of address to contact back to the caller under the Selected key and finishes.
 */
package net.quarora.crm.ui.email;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.entity.customize.CustomizeRecentlyContactListEntity;
import net.quarora.crm.data.model.email.EmailCustContactModel;
import net.quarora.crm.data.model.email.EmailLocalContactModel;
import net.quarora.crm.data.model.email.EmailRecentlyContactModel;
import net.quarora.crm.data.model.email.IEmailContactModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailAllContactListAdapter;
import net.quarora.crm.widget.emailtextarea.EmailContactListModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;

public class EmailAllContactListActivity extends BasicSherlockActivity {

    @BindView(R.id.contactListView)
    CustomizeXRecyclerView contactListView;

    /**
     * Extra key for the selection map, used both for this screen's own result and to read the
     * result of the two sub-pickers it starts.
     */
    public static final String Selected = "selected";
    /**
     * Rows handed to contactAdapter at construction; handleResult clears and refills this list on
     * refresh and then notifies the adapter.
     */
    private List<IEmailContactModel> listData_contacts = new ArrayList<>();
    private EmailAllContactListAdapter contactAdapter;
    private SimpleTask loadMoreTask;
    private SimpleDialogTask refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_allcontactlist);
        // Views must be bound before initview touches contactListView.
        ButterKnife.bind(this);
        initview();
        getDefaultNavigation().setTitle(getString(R.string.office_contact));
        // Runs after the adapter is attached, so the first page has somewhere to render.
        refreshContactList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pending loads are handed to cancelTask when the screen goes away.
        cancelTask(refreshTask, loadMoreTask);
    }

    private void initview() {
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        contactListView.setLayoutManager(layout);
        contactListView.setLoadingMoreProgressStyle(7);
        // Load-more stays off until a successful refresh in handleResult turns it on.
        // Pull-to-refresh is disabled and nothing here re-enables it, so the empty onRefresh below
        // is not reached by a pull.
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(false);
        contactListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Paging is driven only by this callback; the page index it reads is advanced in
                // handleResult.
                loadMoreList();
            }
        });

        //adapter
        contactAdapter = new EmailAllContactListAdapter(this, listData_contacts);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.setItemClickListener(new EmailAllContactListAdapter.OnItemClickListener() {
            @Override
            public void onRecentlyItemClick(EmailRecentlyContactModel model) {
                // A recent contact is returned at once as a single-entry selection.
                EmailContactListModel emailContactListModel = new EmailContactListModel();
                emailContactListModel.setUserid(model.getUserId());
                emailContactListModel.setAddress(model.getEmailAddress());
                // Falls back to the address as the display name, so a contact with no name still
                // shows something.
                if(TextUtils.isEmpty(model.getName())){
                    emailContactListModel.setName(model.getEmailAddress());
                }else{
                    emailContactListModel.setName(model.getName());
                }
                // Keyed by address, the same shape the sub-pickers return, so returnResult handles
                // both paths alike.
                Map<String, EmailContactListModel> selects = new LinkedHashMap<>();
                selects.put(emailContactListModel.getAddress(),emailContactListModel);
                returnResult(selects);
            }

            @Override
            public void onCustContactItemClick(EmailCustContactModel model) {
                Intent intent = new Intent(EmailAllContactListActivity.this, EmailCustContactListActivity.class);
                intent.putExtra(EmailCustContactListActivity.TITLE, model.getName());//客户联系人
                // Opens the customer-contact picker and forwards the selection map it returns
                // straight to this screen's caller, which also closes this screen.
                startActivityForListener(intent, new OnActivityResultListener() {
                    @Override
                    public void onResult(Intent intent) {
                        SerializableParams<Map<String, EmailContactListModel>> params = (SerializableParams<Map<String, EmailContactListModel>>) intent.getSerializableExtra(Selected);
                        returnResult(params.get());
                    }
                });
            }

            @Override
            public void onLocalContactItemClick(EmailLocalContactModel model) {
                // Same relay as the customer path, but through the local contact tree picker.
                Intent intent = new Intent(EmailAllContactListActivity.this,EmailLocalTreeContactListActivity.class);
                intent.putExtra(EmailLocalTreeContactListActivity.TITLE, model.getName());
                startActivityForListener(intent, new OnActivityResultListener() {
                    @Override
                    public void onResult(Intent intent) {
                        SerializableParams<Map<String, EmailContactListModel>> params = (SerializableParams<Map<String, EmailContactListModel>>) intent.getSerializableExtra(Selected);
                        returnResult(params.get());
                    }
                });
            }
        });
    }

    public void refreshContactList() {
        refreshList();
    }


    /**
     * Wraps the map in SerializableParams so it travels as one Serializable extra, then sets
     * RESULT_OK and finishes.
     */
    private void returnResult(Map<String, EmailContactListModel> selects) {
        Intent intent = new Intent();
        SerializableParams<Map<String, EmailContactListModel>> params = new SerializableParams<Map<String, EmailContactListModel>>(selects);
        intent.putExtra(Selected, params);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void refreshList() {
        // Skips a refresh while the previous one is still running.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) return;
        // The page index goes back to its start, and load-more is off until the new first page
        // decides otherwise.
        contactListView.resetPageIndex();
        contactListView.setLoadingMoreEnabled(false);
        refreshTask = new SimpleDialogTask(this) {

            int pageIndex = 1;
            CustomizeRecentlyContactListEntity entity = new CustomizeRecentlyContactListEntity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Read here, after resetPageIndex above, so the request uses the reset index.
                pageIndex = contactListView.getPageIndex();
            }

            @Override
            public Object onAsync() {
                // requestJson runs off the main thread and returns a status code string; the
                // parsed rows are read from entity afterwards in onResult.
                return entity.requestJson(pageIndex);
            }

            @Override
            public void onResult(Object t) {
                String resCode = (String) t;
                if (BaseResponseEntity.TAG_SUCCESS.equals(resCode)) {
                    // Marks the list as loaded on the first successful refresh.
                    if (!contactListView.isInit()) {
                        contactListView.setInit(true);
                    }
                    handleResult(true, entity.data.datalist);
                } else if (!TextUtils.isEmpty(resCode)) {
                    onToastErrorMsg(resCode);
                    contactAdapter.notifyDataSetChanged();
                } else {
                    onToast(getString(R.string.alert_getdatafailed));
                    contactAdapter.notifyDataSetChanged();
                }
            }
        };
        refreshTask.startTask(getString(R.string.alert_loaddatanow));
    }

    private void loadMoreList() {
        if (checkTaskIsRunning(loadMoreTask)) return;
        loadMoreTask = new SimpleTask() {

            // Captured when the task is built, which is the index handleResult advanced after the
            // last full page.
            int pageindex = contactListView.getPageIndex();
            CustomizeRecentlyContactListEntity entity = new CustomizeRecentlyContactListEntity();

            @Override
            protected Object doInBackground(String... params) {
                return entity.requestJson(pageindex);
            }

            @Override
            protected void onPostExecute(Object o) {
                String resCode = (String) o;
                // Ends the loading indicator before either branch, so a failed page does not leave
                // it showing. On failure the index is not advanced, so the next scroll asks for
                // the same page again.
                contactListView.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(resCode)) {
                    handleResult(false, entity.data.datalist);
                } else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        loadMoreTask.startTask();
    }

    /**
     * Turns each returned customer-contact row into a recent-contact model, then replaces or
     * extends the list. A null datalist returns early and changes nothing, not even the load-more
     * state.
     */
    private void handleResult(boolean isRefresh, List<EmailCustContactModel> datalist) {
        if (datalist == null) return;
        List<IEmailContactModel> recentlyDatalist = new ArrayList<>();
        for (EmailCustContactModel s : datalist) {
            EmailRecentlyContactModel recentlyModel = new EmailRecentlyContactModel();
            recentlyModel.setIconurl(s.getIconUrl());
            recentlyModel.setUseremail(s.getEmailaddress());
            recentlyModel.setUsername(s.getName());
            recentlyDatalist.add(recentlyModel);
        }
        // On refresh the list is rebuilt with the customer-contact entry first, then the
        // local-contact entry, then the recent contacts, so those two fixed rows lead the list.
        if (isRefresh) {
            listData_contacts.clear();
            EmailCustContactModel custContactModel = new EmailCustContactModel();
            custContactModel.setName(getString(R.string.email_custcontact));
            custContactModel.setIconurl(EntityIconDALEx.CustContact);
            listData_contacts.add(custContactModel);


            listData_contacts.add(new EmailLocalContactModel());

            listData_contacts.addAll(recentlyDatalist);
            contactAdapter.notifyDataSetChanged();
            contactListView.setLoadingMoreEnabled(true);
        } else {
            // Later pages are appended through the adapter, after the rows already shown.
            contactAdapter.addList(recentlyDatalist);
        }
        // Fewer than 20 rows marks the last page. For example, 20 rows advance the page index and
        // keep load-more on, while 13 rows turn it off. A full last page of exactly 20 leads to
        // one more request, whose shorter result then turns it off.
        if (datalist.size() < 20) {
            contactListView.setLoadingMoreEnabled(false);
        } else {
            contactListView.addPageIndex();
            contactListView.setLoadingMoreEnabled(true);
        }
    }
}
