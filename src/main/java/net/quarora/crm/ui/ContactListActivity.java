/*
 * Shows contacts from the local contact store in an XRecyclerView, with a letter side bar for
 * jumping and a search box for filtering. Every path that changes the list (start-up, search,
 * pull-to-refresh) queries ContactDALExNew, passes the rows to the adapter and then resets the
 * side bar letters from the adapter, so the bar matches what is on screen. Pull-to-refresh first
 * syncs contacts through ContactService in a background task and only reloads locally on success.
 * The two task fields keep at most one sync and one call record running at a time.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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

public class ContactListActivity extends BasicSherlockActivity {

    @BindView(R.id.contactListView)
    XRecyclerView contactListView;
    @BindView(R.id.filter_letters)
    SideBar filter_letters;
    @BindView(R.id.searchview)
    SearchView searchView_contact;
    @BindView(R.id.tv_letter)
    TextView overlay;// 显示字母的TextView

    /**
     * Passed to the adapter at construction while still empty, so the list starts blank until
     * refreshContactList runs.
     */
    private List<ContactDALExNew> listData_contacts = new ArrayList<>();
    private ContactListAdapter contactAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Held so that a new click is ignored while the previous call record is still running, and so
     * onDestroy can reach it.
     */
    private SimpleTask phoneCallTask;
    /**
     * Held so that a second pull is ignored while a sync is running, and so onDestroy can reach
     * it.
     */
    private SimpleTask task;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ContactListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before initview uses them, and initview creates
        // contactAdapter, which refreshContactList needs, so the first local load comes last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactlist);
        ButterKnife.bind(this);
        initview();
        getDefaultNavigation().setTitle(getString(R.string.office_contact));
        refreshContactList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks are handed over; either is still null if it was never started.
        cancelTask(phoneCallTask, task);
    }

    private void initview() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        contactListView.setLayoutManager(layoutManager);
        contactListView.setRefreshProgressStyle(22);
        contactListView.setLoadingMoreProgressStyle(7);
        contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, 3, false));
        contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        // Load-more is disabled, leaving onLoadMore below empty; pulling down is the only way to
        // resync.
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(true);

        filter_letters.setTextView(overlay);
        filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Blank letters are ignored; a letter with no entry in the adapter's alpha indexer
                // only updates the overlay and leaves the scroll position unchanged.
                if(s != null && s.trim().length() > 0){

                    overlay.setText(s);

                    if(contactAdapter.getAlphaIndexer().get(s) != null){
                        int position = contactAdapter.getAlphaIndexer().get(s);
                        // The indexer gives an adapter position and one is added before scrolling,
                        // so a letter whose first contact is at index 5 brings row 6 to the top
                        // with zero offset.
                        layoutManager.scrollToPositionWithOffset(position + 1, 0);
                    }
                }
            }
        });
        contactListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clearing the search box first keeps the list unfiltered after the sync.
                searchView_contact.getEditText().setText("");
                if (checkTaskIsRunning(task)) {
                    return;
                }
                task = new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... params) {
                        // Runs the server sync off the UI thread; its result is a status string,
                        // compared below with TAG_SUCCESS.
                        return ContactService.getContactProxyNew();
                    }

                    @Override
                    protected void onPostExecute(Object obj) {
                        String result = (String) obj;
                        // On success, other screens are notified by broadcast and the list is
                        // reloaded from the local store; otherwise the returned string itself
                        // becomes the toast text. Either way the refresh header is stopped
                        // afterwards.
                        if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                            sendBroadcast(new Intent(BroadcastConstants.CONTACT));
                            sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYSELFFRAGMENT));
                            refreshContactList();
                        } else {
                            onToast(result);
                        }
                        contactListView.refreshComplete(CoreTimeUtils.getNowTime());
                    }
                };
                task.startTask();
            }

            @Override
            public void onLoadMore() {

            }
        });
        searchView_contact.setOnSearchListener(searchListener);
        searchView_contact.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // Hides the soft keyboard once the search field loses focus.
                    CoreCommonUtil.keyboardControl(ContactListActivity.this, false, view);
                }
            }
        });
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the list takes focus from the search field, which in turn hides the
                // keyboard; returning false lets the list still handle the touch for scrolling.
                searchView_contact.getEditText().clearFocus();
                return false;
            }
        });
        contactAdapter = new ContactListAdapter(this, listData_contacts, false, false, true);
        contactAdapter.setOnItemClickListener(itemClickListener);
        contactAdapter.setOnPhoneClickListener(new ContactListAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneClick(final ContactDALExNew contact) {
                // While an earlier call record is still running, the whole click is dropped,
                // including the call itself.
                if (checkTaskIsRunning(phoneCallTask))
                    return;
                phoneCallTask = new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... params) {
                        // Records the contact by user id in the background; the result is not
                        // used.
                        return new ContactsRecentlyEntity().request(contact.getUserid());
                    }
                };
                phoneCallTask.startTask();
                String mPhone=contact.getUserphone();
                // The call is placed right away, without waiting for the record task.
                PhoneCallUtils.usePhoneCall(ContactListActivity.this,mPhone,true);
            }
        });
        contactListView.setAdapter(contactAdapter);
        // The adapter is still empty here, so the side bar gets its letters again after each
        // reload.
        filter_letters.setLettersList(contactAdapter.getAlphaList());
    }

    private ContactListAdapter.OnItemClickListener itemClickListener = new ContactListAdapter.OnItemClickListener() {
        @Override
        public void onitemclick(View view, ContactDALExNew cdalen) {
            Intent intent = new Intent();
            String myname = CrmAppContext.getInstance().getLastOriginalAccount();
            // The user id is turned into a string and compared with the last account name; a match
            // means the tapped row is the signed-in user, who gets UserDetailActivity instead of
            // ContactDetailActivity. Both receive the user id under the extra key id.
            if (!(cdalen.getUserid() + "").equals(myname)) {
                intent.setClass(ContactListActivity.this, ContactDetailActivity.class);
            } else {
                intent.setClass(ContactListActivity.this, UserDetailActivity.class);
            }
            intent.putExtra("id", cdalen.getUserid());
            startActivity(intent);
        }
    };

    public void refreshContactList() {
        // An empty search string loads every stored contact.
        contactAdapter.refreshList(ContactDALExNew.get().queryBySearch(""));
        filter_letters.setLettersList(contactAdapter.getAlphaList());
        // Stops the refresh header with the current time; after a successful sync this runs once
        // more from onPostExecute.
        contactListView.refreshComplete(CoreTimeUtils.getNowTime());
    }

    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchEmpty() {
            // Restores the full list with the same query as refreshContactList, but leaves the
            // refresh header alone.
            contactAdapter.refreshList(ContactDALExNew.get().queryBySearch(""));
            filter_letters.setLettersList(contactAdapter.getAlphaList());
        }

        @Override
        public void onSearchChange(String s) {
            // Each text change requeries the store with the typed string and rebuilds the side bar
            // letters to match the filtered rows.
            contactAdapter.refreshList(ContactDALExNew.get().queryBySearch(s));
            filter_letters.setLettersList(contactAdapter.getAlphaList());
        }
    };
}
