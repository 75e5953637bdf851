/*
 * Shows an office contact list whose rows are, in order, a "my department" entry, a company-wide
 * entry, the flagged contacts and then the recently contacted ones. listData_contacts is the one
 * list the adapter renders. onResume clears it and adds the two local department rows, then starts
 * flagTask, whose onPostExecute appends flagged rows and starts recentTask, which appends recent
 * rows and notifies the adapter. Tapping a phone on a flagged or recent row reports that contact
 * in the background and dials at once, while the search button opens ContactListActivity.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.entity.contact.ContactsFlagListEntity;
import net.quarora.crm.data.entity.contact.ContactsRecentlyEntity;
import net.quarora.crm.data.entity.contact.ContactsRecentlyListEntity;
import net.quarora.crm.data.model.contact.AllDepartContactItemModel;
import net.quarora.crm.data.model.contact.BaseContactItemModel;
import net.quarora.crm.data.model.contact.CareContactItemModel;
import net.quarora.crm.data.model.contact.FlagRecentContactModel;
import net.quarora.crm.data.model.contact.MyDepartContactItemModel;
import net.quarora.crm.data.model.contact.RecentlyContactItemModel;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.NewContactListAdapter;
import net.quarora.crm.util.PhoneCallUtils;

public class NewContactListActivity extends BasicSherlockActivity {
    @BindView(R.id.contactListView)
    XRecyclerView contactListView;
    /**
     * Created in initview over listData_contacts, so changes to that list appear only after a
     * notifyDataSetChanged call.
     */
    private NewContactListAdapter contactAdapter;

    /**
     * Mutable list shared with the adapter; refreshContactList empties it and every later step of
     * a refresh appends to it.
     */
    private List<BaseContactItemModel> listData_contacts = new ArrayList<BaseContactItemModel>();
    /**
     * Divider height passed to DivItemDecoration in initview.
     */
    private int divHeight = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcontactlist);
        // Binding has to run before initview, which uses contactListView.
        ButterKnife.bind(this);
        initview();
        getDefaultNavigation().setTitle(getString(R.string.office_contact));
        getDefaultNavigation().setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactListActivity.startActivity(NewContactListActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the list is cleared and the department rows are added before the network
        // tasks append flagged and recent rows after them.
        refreshContactList();
        updateFlagList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any of the three tasks still pending when the screen closes.
        cancelTask(flagTask,recentTask,phoneCallTask);
    }



    private SimpleTask flagTask;
    private void updateFlagList() {
        // A refresh that starts while the previous one is still in flight is dropped, not queued.
        if (checkTaskIsRunning(flagTask)) return;
        flagTask = new SimpleTask() {
            ContactsFlagListEntity entity = new ContactsFlagListEntity();
            @Override
            protected Object doInBackground(String... params) {
                // The response is kept in entity.data, and the returned value is not read in
                // onPostExecute.
                return entity.request();
            }

            @Override
            protected void onPostExecute(Object result) {
                if (entity.data != null) flagContact(entity.data.datalist);
                // The recent list is fetched only after the flagged rows are appended, which keeps
                // flagged rows above recent ones.
                updateRecentlyList();
            }
        };
        flagTask.startTask();
    }

    private SimpleTask recentTask;
    private void updateRecentlyList() {
        if (checkTaskIsRunning(recentTask)) return;
        recentTask = new SimpleTask() {
            ContactsRecentlyListEntity entity = new ContactsRecentlyListEntity();
            @Override
            protected Object doInBackground(String... params) {
                return entity.request();
            }

            @Override
            protected void onPostExecute(Object result) {
                if (entity.data != null) recentlyContact(entity.data.datalist);
                // One redraw after both flagged and recent rows are in the list.
                contactAdapter.notifyDataSetChanged();
            }
        };
        recentTask.startTask();
    }

    private void initview() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        contactListView.setLayoutManager(layoutManager);
        contactListView.setRefreshProgressStyle(22);
        contactListView.setLoadingMoreProgressStyle(7);
        contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, divHeight, false));
        contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        // With pull refresh and load-more off, the list changes only through the onResume refresh.
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(false);
        contactAdapter = new NewContactListAdapter(this, listData_contacts);
        // Flagged and recent rows send phone taps to the same phoneCall.
        contactAdapter.setOnCarePhoneClickListener(new NewContactListAdapter.OnCarePhoneClickListener() {
            @Override
            public void onCarePhoneClick(ContactDALExNew data) {
                phoneCall(data);
            }
        });
        contactAdapter.setOnRecentPhoneClickListener(new NewContactListAdapter.OnRecentPhoneClickListener() {
            @Override
            public void onRecentPhoneClick(ContactDALExNew data) {
                phoneCall(data);
            }
        });
        contactListView.setAdapter(contactAdapter);
    }

    private SimpleTask phoneCallTask;
    private void phoneCall(final ContactDALExNew contact) {
        // A new tap replaces an unfinished report for an earlier contact instead of being skipped.
        if (checkTaskIsRunning(phoneCallTask)) cancelTask(phoneCallTask);
        phoneCallTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // Reports this user id to the server as a recent contact; the result is not used.
                return new ContactsRecentlyEntity().request(contact.getUserid());
            }
        };
        phoneCallTask.startTask();
        // The call starts right away and does not wait for the report above to finish.
        PhoneCallUtils.usePhoneCall(NewContactListActivity.this, contact.getUserphone(), true);
    }

    public void refreshContactList() {
        // Emptying first keeps each resume from duplicating rows.
        listData_contacts.clear();
        //本部门
        EntityDeptDALEx myDept = EntityDeptDALEx.get().getMyDept();
        // The department's stored name is replaced by a localized label for display.
        myDept.setDeptname(getString(R.string.contact_mydeptment));
        listData_contacts.add(new MyDepartContactItemModel(myDept));

        //全公司
        List<EntityDeptDALEx> depeDalexs = EntityDeptDALEx.get().queryByPdepartmentid(EntityDeptDALEx.DefaultPdepartmentid);
        if (depeDalexs.size() != 0) {
            EntityDeptDALEx depeDalex = depeDalexs.get(0);
            String original = CrmAppContext.getInstance().getLastOriginalAccount();
            UserDalex userDalex = UserDalex.get().findById(original);
            String comName = userDalex.getEnterprise();
            // The name shown is the enterprise of the user found by the last original account id.
            depeDalex.setDeptname(comName);
            listData_contacts.add(new AllDepartContactItemModel(depeDalex));
        }
        contactAdapter.notifyDataSetChanged();
    }


    /**
     * Turns each flagged contact from the server into a care row, and marks the matching local
     * contact with flag 1 in the database; a null list adds nothing.
     */
    private void flagContact(List<FlagRecentContactModel> list) {
        if (list == null) return;
        for (FlagRecentContactModel data : list) {
            // A fresh bean holding only the copied fields, so the row does not depend on the local
            // record.
            ContactDALExNew dbean = new ContactDALExNew();
            dbean.setUserid(data.getUserid());
            dbean.setUsername(data.getUsername());
            dbean.setDeptname(data.getDeptname());
            dbean.setUserphone(data.getUserphone());
            dbean.setUsersex(data.getUsersex());
            dbean.setUserjob(data.getUserjob());
            dbean.setUsericon(data.getUsericon());
            dbean.setUsertel(data.getUsertel());
            dbean.setUseremail(data.getUseremail());
            listData_contacts.add(new CareContactItemModel(dbean));

            // The local record is looked up by the id converted to a string, then saved back with
            // its flag set.
            ContactDALExNew contact = ContactDALExNew.get().queryByUserId(String.valueOf(data.getUserid()));
            contact.setFlag(1);
            contact.saveOrUpdate();
        }
    }

    /**
     * Same field copy as flagContact, but the rows are wrapped as recent items and nothing is
     * written to the database.
     */
    private void recentlyContact(List<FlagRecentContactModel> list) {
        if (list == null) return;
        for (FlagRecentContactModel data : list) {
            ContactDALExNew dbean = new ContactDALExNew();
            dbean.setUserid(data.getUserid());
            dbean.setUsername(data.getUsername());
            dbean.setDeptname(data.getDeptname());
            dbean.setUserphone(data.getUserphone());
            dbean.setUsersex(data.getUsersex());
            dbean.setUserjob(data.getUserjob());
            dbean.setUsericon(data.getUsericon());
            dbean.setUsertel(data.getUsertel());
            dbean.setUseremail(data.getUseremail());
            listData_contacts.add(new RecentlyContactItemModel(dbean));
        }
    }
}
