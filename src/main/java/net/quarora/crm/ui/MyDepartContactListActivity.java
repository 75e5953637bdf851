/*
 * Shows the contacts of one department, chosen by an id passed in the launching intent, in a
 * pull-to-refresh list with a letter side bar and a search box. onCreate reads the id, binds the
 * views, wires every listener in initview and then fills the list from a local query. Pulling down
 * clears the search text and runs a background contact sync; on success it broadcasts two refresh
 * intents and queries the list again, otherwise it shows the returned text as a toast. Each
 * reload, by search or refresh, gives the side bar the adapter's new letter list. Tapping a phone
 * icon starts a background recent-contact request and dials at once; tapping a row opens a detail
 * screen.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.contact.ContactsRecentlyEntity;
import net.quarora.crm.data.service.ContactService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.util.PhoneCallUtils;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class MyDepartContactListActivity extends BasicSherlockActivity {

    /**
     * Intent extra key. The launcher writes it and onCreate reads it, so both must use this same
     * constant.
     */
    private static final String DEPARTMENTID = "deptid";
    private String deptid;
    private List<ContactDALExNew> listData_contacts = new ArrayList<ContactDALExNew>();
    @BindView(R.id.contactListView)
    XRecyclerView contactListView;
    @BindView(R.id.filter_letters)
    SideBar filter_letters;
    @BindView(R.id.searchview)
    SearchView searchView_contact;
    @BindView(R.id.tv_letter)
    TextView overlay;
    private ContactListAdapter contactAdapter;
    private SimpleTask phoneCallTask;
    private SimpleTask refreshTask;
    private LinearLayoutManager layoutManager;

    public static void startMyDepartContactListActivity(Context context,String deptid){
        Intent intent=new Intent(context,MyDepartContactListActivity.class);
        intent.putExtra(DEPARTMENTID,deptid);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactlist);
        // Read before initview and refreshContactList, because every list query filters by this
        // id; a missing extra leaves it null.
        deptid=getIntent().getStringExtra(DEPARTMENTID);
        // Must follow setContentView so the views can be found in the inflated layout, and precede
        // initview, which uses the bound fields.
        ButterKnife.bind(this);
        initview();
        getDefaultNavigation().setTitle(getString(R.string.contact_mydeptment));
        // The first fill comes only from the local query; no network sync runs until the user
        // pulls to refresh.
        refreshContactList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a recent-contact request or contact sync still running when the screen closes.
        cancelTask(phoneCallTask);
        cancelTask(refreshTask);
    }

    /**
     * 初始化各监听
     */
    private void initview() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactListView.setLayoutManager(layoutManager);
        contactListView.setRefreshProgressStyle(22);
        contactListView.setLoadingMoreProgressStyle(7);
        contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, 3, false));
        contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(true);

        filter_letters.setTextView(overlay);
        filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Blank letters from the side bar are ignored.
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    // A letter with no contact in the current list has no indexer entry; the null
                    // check keeps unboxing from throwing. The +1 skips the refresh header row
                    // ahead of the adapter items, so indexer position 4 scrolls to list row 5.
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        int position = contactAdapter.getAlphaIndexer().get(s);
                        layoutManager.scrollToPositionWithOffset(position + 1, 0);
                    }
                }
            }
        });

        contactListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clears the search filter so the reload after the sync shows the whole
                // department.
                searchView_contact.getEditText().setText("");
                refreshTask = new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... params) {
                        return ContactService.getContactProxyNew();
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // The background result is taken as a String; anything other than the
                        // success tag is itself shown as the error message.
                        String result = (String) o;
                        if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                            sendBroadcast(new Intent(BroadcastConstants.CONTACT));
                            sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYSELFFRAGMENT));
                            refreshContactList();
                        } else {
                            onToast(result);
                        }
                        // Runs on both branches so the refresh header stops even when the sync
                        // fails.
                        contactListView.refreshComplete(CoreTimeUtils.getNowTime());
                    }
                };
                refreshTask.startTask();
            }

            @Override
            public void onLoadMore() {
            }
        });

        searchView_contact.setOnSearchListener(searchListener);
        searchView_contact.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CoreCommonUtil.keyboardControl(MyDepartContactListActivity.this, false, v);
                }
            }
        });

        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing focus triggers the focus listener above, which hides the keyboard.
                // Returning false leaves the touch to the list for scrolling and clicks.
                searchView_contact.getEditText().clearFocus();
                return false;
            }
        });

        // The adapter starts with the still-empty field list; refreshContactList fills it later.
        contactAdapter = new ContactListAdapter(this, listData_contacts, false, false, true);
        contactAdapter.setOnItemClickListener(itemClickListener);
        contactAdapter.setOnPhoneClickListener(new ContactListAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneClick(final ContactDALExNew contact) {
                // While an earlier request is still running, a second tap returns here and does
                // not dial either.
                if (checkTaskIsRunning(phoneCallTask)) {
                    return;
                }
                phoneCallTask = new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... params) {
                        return (new ContactsRecentlyEntity()).request(contact.getUserid());
                    }
                };
                // The request is not awaited: the call below starts at once, whatever the request
                // returns.
                phoneCallTask.startTask();
                String mobile = contact.getUserphone();
                PhoneCallUtils.usePhoneCall(MyDepartContactListActivity.this, mobile, true);
            }
        });
        contactListView.setAdapter(contactAdapter);
        // At this point the list is still empty; the letters are set again after each query.
        filter_letters.setLettersList(contactAdapter.getAlphaList());

    }
    private ContactListAdapter.OnItemClickListener itemClickListener = new ContactListAdapter.OnItemClickListener() {
        @Override
        public void onitemclick(View view, ContactDALExNew cdalen) {
            Intent intent = new Intent();
            String ac = CrmAppContext.getInstance().getLastOriginalAccount();
            // Prefixing "" turns the user id into a string for comparison with the stored account,
            // so the user's own row opens UserDetailActivity instead.
            if (!("" + cdalen.getUserid()).equals(ac)) {
                intent.setClass(MyDepartContactListActivity.this, ContactDetailActivity.class);
            } else {
                intent.setClass(MyDepartContactListActivity.this, UserDetailActivity.class);
            }
            intent.putExtra("id", cdalen.getUserid());
            startActivity(intent);
        }
    };

    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

        @Override
        public void onSearchEmpty() {
            // Same query as the initial load, with an empty filter, but without ending the refresh
            // header.
            contactAdapter.refreshList(ContactDALExNew.get().queryByDeptId(deptid, ""));
            filter_letters.setLettersList(contactAdapter.getAlphaList());
        }

        @Override
        public void onSearchChange(String input) {
            contactAdapter.refreshList(ContactDALExNew.get().queryByDeptId(deptid, input));
            filter_letters.setLettersList(contactAdapter.getAlphaList());
        }
    };
    /**
     * Public; it also ends the refresh header, which has no effect at startup when no refresh is
     * running.
     */
    public void refreshContactList() {
        contactAdapter.refreshList(ContactDALExNew.get().queryByDeptId(deptid,""));
        filter_letters.setLettersList(contactAdapter.getAlphaList());
        contactListView.refreshComplete(CoreTimeUtils.getNowTime());
    }
}
