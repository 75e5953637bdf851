/*
 * Shows a searchable, letter-indexed list of contacts and returns the one the user taps to the
 * calling activity as a user id and name. The caller's extras set which ids to exclude
 * (cannotselectedMembers), which ids to limit to (limitSelected) and a range mode; setSelectRange
 * applies the mode, either loading the list at once or first fetching the allowed ids from the
 * server. refreshListView and the search listener both go through contactSearch, which reads the
 * shared limit list and disableSelect flag, so those must be settled before the list can show
 * anyone. A broadcast receiver and two SimpleTasks live for the activity's lifetime and are
 * released in onDestroy.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.contact.ContactsListInPowerRangeEntity;
import net.quarora.crm.data.entity.contact.ContactsRecentlyEntity;
import net.quarora.crm.data.service.ContactService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.ui.interfaces.IContactSearch;
import net.quarora.crm.util.PhoneCallUtils;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

public class ContactSingleChoiceActivity extends BasicSherlockActivity implements IContactSearch {

    protected List<ContactDALExNew> listData_contacts = new ArrayList<ContactDALExNew>();
    protected XRecyclerView contactListView = null;
    protected ContactListAdapter contactAdapter = null;
    protected BroadcastReceiver receiver = null;
    public static final String Single_Choiced_Contact = "contact";
    public static final String Contact_Name = "contact_name";
    protected SearchView searchView_contact;
    protected SideBar filter_letters;
    protected TextView overlay;
    /**
     * Comma-joined ids to exclude, rebuilt from cannotSelected on each refreshListView and reused
     * by keyword searches.
     */
    protected String sMembers = "";

    private SimpleTask task, phoneCallTask;
    private List<String> allselected = new ArrayList<String>();
    /**
     * Set when the server returns an empty allowed-user list for MYRANGE; from then on
     * contactSearch returns an empty list for every search.
     */
    private boolean disableSelect = false;
    private int divHeight=3;  //画分割线的高度//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_singlechoice);
        getDefaultNavigation().setTitle(getString(R.string.conferencecall_choicestaff));


        // widgetContentId and selected are only stored here; the list content depends on
        // cannotSelected, limit and range.
        widgetContentId = getIntent().getStringExtra(Tag_widgetContentId);
        selected = getIntent().getStringArrayListExtra(Tag_selectedMembers);
        cannotSelected = getIntent().getStringArrayListExtra(Tag_CanNotselectedMembers);
        // limit may be null if the caller sent no such extra; the MYSELF and MYRANGE paths call
        // clear() on it, so those modes need the extra to be present.
        limit = getIntent().getStringArrayListExtra(Tag_limitSelected);
        range = getIntent().getIntExtra(Tag_Range, ALLCOMPANY);
        contactListView = (XRecyclerView)findViewById(R.id.contact_single_listview);
        filter_letters = (SideBar) findViewById(R.id.filter_letters);
        overlay = (TextView) findViewById(R.id.tv_letter);
        searchView_contact=(SearchView)findViewById(R.id.searchview);
        filter_letters.setTextView(overlay);
        final LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        contactListView.setLayoutManager(layout);
        contactListView.setRefreshProgressStyle(22); //下拉刷新的样式//
        contactListView.setLoadingMoreProgressStyle(7);  //上拉加载更多的样式//
        contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(ContactSingleChoiceActivity.this,divHeight,false));  //分割线高度为3//
        contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style); //设置头部刷新时出现的样式//
        // Pull-to-refresh and load-more are both turned off, so the list changes only through
        // search, refreshListView or the contact broadcast.
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(false);
        searchView_contact.setOnSearchListener(searchListener);
        contactAdapter = new ContactListAdapter(this, listData_contacts, false, true, true);
        contactAdapter.setOnItemClickListener(itemClickLitener);
        // Phone tap: starts a background ContactsRecentlyEntity request for the contact's user id
        // and, without waiting for it, places the call to the contact's phone number.
        contactAdapter.setOnPhoneClickListener(new ContactListAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneClick(ContactDALExNew contactDALExNew) {
                // While a previous request is still running, the tap does nothing at all,
                // including the call.
                if(checkTaskIsRunning(phoneCallTask))return;
                phoneCallTask = new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... strings) {
                        return new ContactsRecentlyEntity().request(contactDALExNew.getUserid());
                    }
                };
                phoneCallTask.startTask();

                String contactPhone = contactDALExNew.getUserphone();
                PhoneCallUtils.usePhoneCall(ContactSingleChoiceActivity.this, contactPhone, true);
            }
        });

        contactListView.setAdapter(contactAdapter);
        filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        // Example: if the alpha indexer maps "D" to 4, position 5 is scrolled to
                        // the top of the list with no offset, skipping the list's header row.
                        int i = contactAdapter.getAlphaIndexer().get(s);
                        //add a header,so adjust the position to set Selection.
                        layout.scrollToPositionWithOffset(i+1,0);
                    }
                }
            }
        });
            searchView_contact.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        //失去焦点时隐藏键盘//
                        CoreCommonUtil.keyboardControl(ContactSingleChoiceActivity.this,false,v);
                    }
                }
            });
        // Clearing focus here lets the focus listener above hide the keyboard.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击空白处，清空Edittext的焦点，并把键盘隐藏//
                searchView_contact.getEditText().clearFocus();

                // Returning false leaves the touch to the list, so scrolling and item taps still
                // work.
                return false;
            }
        });
        // Runs before the receiver is registered; for MYRANGE the list stays empty until the
        // server reply arrives.
        setSelectRange();
        // Listens for the CONTACT broadcast: a true "result" extra redraws the list and side bar
        // from the adapter's current data, and anything else shows a failure toast.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BroadcastConstants.CONTACT)) {
                    if (intent.getBooleanExtra("result", false)) {
                        if (contactAdapter != null) {
                            contactAdapter.notifyDataSetChanged();
                            filter_letters.setLettersList(contactAdapter.getAlphaList());
                        }
                    } else {
                        onToast("获取联系人失败");
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.CONTACT);
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered once and the field cleared so it is
        // not unregistered twice.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        cancelTask(task, phoneCallTask);
    }

    /**
     * Clearing the search rebuilds the exclusions and reloads; typing queries with the current
     * sMembers and limit.
     */
    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchEmpty() {
            refreshListView();
        }

        @Override
        public void onSearchChange(String key) {

            contactAdapter.replaceData(contactSearch(key, sMembers, limit));
            filter_letters.setLettersList(contactAdapter.getAlphaList());

        }
    };

    /**
     * Rebuilds the exclusion string and reloads the list. Example: cannotSelected ["12","30"]
     * gives sMembers "12,30"; none gives "".
     */
    protected void refreshListView() {
        sMembers = "";
        allselected.clear();
        if (cannotSelected != null && cannotSelected.size() != 0)
            allselected.addAll(cannotSelected);

        if (allselected.size() != 0) sMembers = TextUtils.join(",", allselected);
        // The empty key matches all contacts, within limit and minus sMembers.
        List<ContactDALExNew> result =  contactSearch("", sMembers, limit);

        contactAdapter.replaceData(result);
        filter_letters.setLettersList(contactAdapter.getAlphaList());
    }

    /**
     * Tap on a contact: returns RESULT_OK with the user id as a string under "contact" and the
     * name under "contact_name", then closes.
     */
    ContactListAdapter.OnItemClickListener itemClickLitener = new ContactListAdapter.OnItemClickListener() {
        @Override
        public void onitemclick(View view, ContactDALExNew mData) {
            Intent intent = new Intent();
            intent.putExtra(Single_Choiced_Contact, mData.getUserid() + "");
            intent.putExtra(Contact_Name,mData.getUsername());
            setResult(RESULT_OK, intent);
            finish();
        }

    };


    protected String widgetContentId;

    protected List<String> selected;
    /**
     * Ids that are listed but cannot be chosen; refreshListView turns them into sMembers.
     */
    private List<String> cannotSelected;
    /**
     * Ids the list is limited to; when empty or null every contact except the excluded ones is
     * shown.
     */
    protected List<String> limit;
    private int range;

    public static final String Tag_widgetContentId = "widgetContentId";
    public static final String Tag_selectedMembers = "selectedMembers";
    public static final String Tag_CanNotselectedMembers = "cannotselectedMembers";
    public static final String Tag_limitSelected = "limitSelected";
    //可选人员范围
    public static final String Tag_Range = "range";
    //全公司
    public static final int ALLCOMPANY = 0;
    //自己及上下级
    public static final int MYRANGE = 1;
    //我自己
    public static final int MYSELF = 2;
    //JS传过来
    public static final int RANGE_JSFILTER = 3;

    /**
     * Maps the range extra to a loading strategy; a value other than the four constants loads
     * nothing, leaving the list empty.
     */
    private void setSelectRange() {
        switch (range) {
            case ALLCOMPANY:
                refreshListView();
                break;
            case MYRANGE:
                getMyRnageTask();
                break;
            case MYSELF:
                // MYSELF replaces the allowed ids with the current account, so only that user can
                // be listed.
                limit.clear();
                limit.add(CrmAppContext.getInstance().getLastOriginalAccount());
                refreshListView();
                break;
            case RANGE_JSFILTER:
                refreshListView();
                break;
        }


    }

    /**
     * Fetches the ids visible to the current user, stores them in limit and reloads; does nothing
     * while an earlier fetch is still running.
     */
    private void getMyRnageTask() {
        if (checkTaskIsRunning(task)) return;
        task = new SimpleTask() {
            @Override
            protected Object doInBackground(String... strings) {
                return ContactService.getContactsInRange("");
            }

            @Override
            protected void onPostExecute(Object o) {

                String result = (String) o;
                // The response handler calls exactly one of onError, onSuccess or onTimeout; the
                // first and last only show a toast and leave the list unchanged.
                new ContactsListInPowerRangeEntity().handleResponse(result, new BaseResponseEntity.OnResponseListener<ContactsListInPowerRangeEntity>() {
                            @Override
                            public void onError(int type, String message) {
                                onToastErrorMsg(message);
                            }

                            @Override
                            public void onSuccess(String json, ContactsListInPowerRangeEntity data) {
                                if (TextUtils.isEmpty(json))
                                    return;
                                // The "data" object is cut out of the raw JSON and passed to Gson;
                                // if it is missing or cannot be parsed, ourid stays empty and the
                                // reply is ignored.
                                String ourid = "";
                                try {
                                    JSONObject jsonObject=new JSONObject(json);
                                    ourid= jsonObject.getJSONObject("data").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (TextUtils.isEmpty(ourid)) return;
                                Gson gson = new Gson();
                                ContactsList list  = gson.fromJson(ourid,ContactsList.class);
                                if (list == null || list.getPagedata() == null) return;
                                // limit is refilled with the returned user ids as strings, e.g.
                                // pagedata [{"userid":7}] gives ["7"].
                                limit.clear();
                                for (ContactsList.User user : list.getPagedata()) {
                                    limit.add(user.getUserid() + "");
                                }
                                // An empty allowed list blocks every later search rather than
                                // falling back to the whole company.
                                if (limit.size() == 0) {
                                    disableSelect = true;
                                    return;
                                }
                                // Runs only after a non-empty limit has been stored, so the first
                                // load is already filtered.
                                refreshListView();

                            }

                            @Override
                            public void onTimeout() {
                                onToastErrorMsg(getString(R.string.alert_requesttimeout));
                            }
                        }

                );

            }
        };
        task.startTask();
    }



    /**
     * Gson target for the "data" object: a "pagedata" array whose items carry an integer "userid".
     */
    static class ContactsList{

        List<User> pagedata;

        public List<User> getPagedata() {
            return pagedata;
        }

        public void setPagedata(List<User> pagedata) {
            this.pagedata = pagedata;
        }

        class User{
            private int userid;

            public int getUserid() {
                return userid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

        }

    }

    /**
     * Builds the list content for both refresh and search; callers pass the exclusions as a comma
     * string and the allowed ids as a list.
     */
    @Override
    public List<ContactDALExNew> contactSearch(String key, String excludeMember, List<String> members) {
        if (disableSelect) {
            return new ArrayList<ContactDALExNew>();
        }
        // A non-empty member list is joined with commas and limits the query; otherwise
        // queryOtherBySearch applies only the key and the exclusions.
        if (members!=null&&members.size()!= 0)
            return ContactDALExNew.get().queryBySearch(key,TextUtils.join(",",members),excludeMember);
        else
            return ContactDALExNew.get().queryOtherBySearch(key,excludeMember);
    }
}
