/*
 * Lets the user pick several contacts of one customer and returns their ids and names. onCreate
 * reads the customer id and the selected and limit id lists from the intent, builds a list with a
 * search header and an alphabet side bar, and fills it through refreshListView, which runs
 * contactSearch. Checking a row records its contact id in checkBoxSelected and adds an avatar to a
 * horizontal strip; unchecking removes both. Submit looks up each selected id's name and returns
 * both lists as the activity result. A CONTACT broadcast, registered in onCreate and unregistered
 * in onDestroy, refreshes the adapter and the letter index.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.ui.adapter.EntityContactListAdapter;
import net.quarora.crm.receiver.BroadcastConstants;

@SuppressLint({"NewApi", "UseSparseArrays"})
public class CustContactMutipleChoiceActivity extends BasicSherlockActivity {
    // Result extra: list of selected contact ids, in the order they were checked.
    public static final String Tag_Members = "members";
    // Result extra: contact names, index-aligned with the ids in Tag_Members.
    public static final String Tag_MembersName = "membersname";
    // Input extra; a non-empty list takes the first branch of contactSearch.
    public static final String Tag_limitSelected = "limitSelected";
    // Input extra whose ids are quoted and passed to the contact query.
    public static final String Tag_selectedMembers = "selectedMembers";

    // Holds the contacts from the last full refresh; refreshListView clears and refills it.
    List<BizCustContactDALEx> listData_contacts = new ArrayList<BizCustContactDALEx>();

    private List<String> selected;
    private List<String> limit;

    XRecyclerView contactListView = null;
    EntityContactListAdapter contactAdapter = null;

    QuaroraImageLoader imageLoader;

    protected Button btn_submit = null;
    LinearLayout scrollIconView = null;
    // Maps a contact id string to its avatar in the strip; created on the first check.
    Map<String, ImageView> scrollIconMap;

    // Ids of checked contacts as strings; add and remove use the same "" + id form so they match.
    protected List<String> checkBoxSelected;
    // Filled only at submit, one name per id.
    protected List<String> checkBoxSelectedName;

    protected SideBar filter_letters;
    BroadcastReceiver receiver = null;

    private TextView overlay = null;

    private String custid;
    private String opporid;
    private String sMembers = "";

    // Divider height passed to the list's item decoration.
    private int divHeight = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_mutiplechoice);

        getDefaultNavigation().setTitle("选择客户联系人");
        limit = getIntent().getStringArrayListExtra(Tag_limitSelected);
        selected = getIntent().getStringArrayListExtra(Tag_selectedMembers);
        custid = getIntent().getStringExtra("custid");
        opporid = getIntent().getStringExtra("opporid");

        checkBoxSelected = new ArrayList<String>();
        checkBoxSelectedName = new ArrayList<String>();
        btn_submit = (Button) findViewById(R.id.contact_mutiplechoice_submit);
        contactListView = (XRecyclerView) findViewById(R.id.contact_mutiple_listview);
        scrollIconView = (LinearLayout) findViewById(R.id.contact_mutiple_scrollicon);
        filter_letters = (SideBar) findViewById(R.id.filter_letters);
        overlay = (TextView) findViewById(R.id.tv_letter);
        filter_letters.setTextView(overlay);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        contactListView.setLayoutManager(layoutManager);
        contactListView.setRefreshProgressStyle(22);
        contactListView.setLoadingMoreProgressStyle(7);
        contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, divHeight, false));

        contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        // Pull refresh and load-more are both off; the list changes only through refreshListView
        // and the search listener.
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(false);

        imageLoader = QuaroraImageLoader.getInstance();

        SearchView searchView = new SearchView(this);
        searchView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        searchView.setOnSearchListener(searchListener);
        searchView.setMaxLength(20);
        // The search box is a header row, so rows ahead of the contacts must be skipped when
        // scrolling to a letter.
        contactListView.addHeaderView(searchView);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit does nothing until the adapter exists, and an empty selection only shows
                // a toast.
                if (contactAdapter != null) {
                    if (checkBoxSelected.size() == 0) {
                        onToast(CustContactMutipleChoiceActivity.this.getString(R.string.alert_pleaseselectpeople));
                        return;
                    } else {
                        // Names are fetched in the same order as the ids, so the two result lists
                        // line up by index.
                        for (String id : checkBoxSelected) {
                            BizCustContactDALEx temp = (BizCustContactDALEx) BizCustContactDALEx.get().findById(id);
                            checkBoxSelectedName.add(temp.getXwcontactname());
                        }
                        Intent intent = new Intent();
                        // The cast holds because checkBoxSelected is created as an ArrayList in
                        // onCreate.
                        intent.putStringArrayListExtra(Tag_Members, (ArrayList<String>) checkBoxSelected);
                        intent.putStringArrayListExtra(Tag_MembersName, (ArrayList<String>) checkBoxSelectedName);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        contactAdapter = new EntityContactListAdapter(this, listData_contacts, true, false, true);
        contactAdapter.setOnCheckBoxSelectedListener(new EntityContactListAdapter.OnCheckBoxSelectedListener() {

            @Override
            public void onSelected(final int position, boolean isChecked) {
                // The button shows the checked count from the adapter, e.g. 3 gives the confirm
                // text followed by "(3)", and the plain confirm text at 0.
                int count = contactAdapter.getChoiceCount();
                btn_submit.setText(count == 0 ? getString(R.string.common_confirm) : getString(R.string.common_confirm) + "(" + count + ")");
                if (isChecked) {
                    // The default contact image stays if the contact has no image path.
                    final ImageView iconView = new ImageView(CustContactMutipleChoiceActivity.this);
                    iconView.setImageResource(R.drawable.img_contact_default);
                    iconView.setPadding(5, 5, 5, 5);
                    BizCustContactDALEx d = contactAdapter.getItem(position);
                    if(!TextUtils.isEmpty(d.getXwimagepath())) {
                        String url = "";
                        // A path starting with "content" is used as is; any other path is treated
                        // as a file id and appended to the file service read address.
                        if(!TextUtils.isEmpty(d.getXwimagepath()) && d.getXwimagepath().startsWith("content"))
                            url = d.getXwimagepath();
                        else
                            url = "http://crm.customer.example:701/api/fileservice/read?fileid=" + d.getXwimagepath();
                        QuaroraImageLoader.getInstance().displayImage(url, iconView);
                    }
                    checkBoxSelected.add("" + d.getXwcontactid());
                    if (scrollIconMap == null) {
                        scrollIconMap = new HashMap<String, ImageView>();
                    }
                    // Icons are keyed by contact id, so unchecking must use the same
                    // id to find and remove its icon.
                    scrollIconMap.put("" + d.getXwcontactid(), iconView);
                    int size = CoreScreenUtil.dip2px(CustContactMutipleChoiceActivity.this, 42.0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    // Index 0 puts the newest pick at the start of the strip; each icon is 42dp
                    // square, converted to pixels.
                    scrollIconView.addView(iconView, 0, params);
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                } else {
                    // The icon and id are found by the contact id of the unchecked row.
                    BizCustContactDALEx temp = contactAdapter.getItem(position);
                    if (scrollIconMap != null) {
                        scrollIconView.removeView(scrollIconMap.get("" + temp.getXwcontactid()));
                        scrollIconMap.remove("" + temp.getXwcontactid());
                    }
                    // List.remove(Object) drops the first equal id string.
                    checkBoxSelected.remove("" + temp.getXwcontactid());
                }
            }
        });
        filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    // Letters with no contacts have no indexer entry; the check avoids unboxing a
                    // null position.
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        int position = contactAdapter.getAlphaIndexer().get(s);
                        // The indexer counts contacts only, so the position is shifted by two to
                        // skip the rows ahead of the data, e.g. index 10 scrolls to 12.
                        contactListView.scrollToPosition(position + 1 + 1);
                    }
                }
            }
        });
        contactListView.setAdapter(contactAdapter);
        refreshListView();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only CONTACT is registered; a true result refreshes the rows and rebuilds the
                // side bar letters, a false one shows a failure toast.
                if (action.equals(BroadcastConstants.CONTACT)) {
                    boolean result = intent.getBooleanExtra("result", false);
                    if (result) {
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

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.CONTACT);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchEmpty() {
            // Clearing the search restores the full list.
            refreshListView();
        }

        @Override
        public void onSearchChange(String key) {
            // Search results replace the adapter's rows, and the side bar letters are rebuilt to
            // match.
            contactAdapter.refreshList(contactSearch(key, selected, limit));
            contactAdapter.notifyDataSetChanged();
            filter_letters.setLettersList(contactAdapter.getAlphaList());
        }
    };

    private void refreshListView() {
        listData_contacts.clear();
        // An empty search string queries all contacts of the customer, filtered by the selected
        // ids.
        List<BizCustContactDALEx> contacts = contactSearch("", selected, limit);
        listData_contacts.addAll(contacts);
        // The adapter receives the same query result, and the letter bar is rebuilt from the
        // adapter's alpha list.
        contactAdapter.replaceData(contacts);
        contactAdapter.notifyDataSetChanged();
        filter_letters.setLettersList(contactAdapter.getAlphaList());
    }

    public List<BizCustContactDALEx> contactSearch(String searchcontent, List<String> select, List<String> limit) {
        List<BizCustContactDALEx> temp = null;
        if (limit != null && limit.size() != 0) {
            List<String> cs = new ArrayList<String>();
            for (int i = 0; i < limit.size(); i++) {
                cs.add("'" + limit.get(i) + "'");
            }
            return null;
        } else {
            // Each selected id is single-quoted and joined with commas, e.g. [a, b] becomes
            // 'a','b', and passed with custid and the search text to the contact query.
            List<String> cs = new ArrayList<String>();
            for (int i = 0; i < select.size(); i++) {
                cs.add("'" + select.get(i) + "'");
            }
            temp = BizCustContactDALEx.get().queryCustContactByLimitIds(custid, searchcontent, TextUtils.join(",", cs));
        }
        return temp;
    }
}
