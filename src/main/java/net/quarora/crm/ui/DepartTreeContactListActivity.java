/*
 * Browses one department as a tree of subdepartments and contacts, starting at the department id
 * passed in the intent. The navigation bar holds a trail of department nodes: tapping a department
 * row pushes it onto the bar and reloads the list with its children, and picking an earlier item
 * on the bar reloads that node's children. Tapping a contact opens either the contact detail
 * screen or, for the signed-in user, the user's own detail screen. Tapping a phone sends a request
 * with the contact's user id in the background and places the call.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.entity.contact.ContactsRecentlyEntity;
import net.quarora.crm.data.model.contact.BaseContactModel;
import net.quarora.crm.data.model.contact.DevContactModel;
import net.quarora.crm.data.model.contact.LeafContactModel;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ContactTreeListAdapter;
import net.quarora.crm.util.PhoneCallUtils;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;

public class DepartTreeContactListActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {

    private static final String DEPARTMENTID = "deptid";
    private static final String TITLE = "title";

    @BindView(R.id.region_select_navigationbar)
    NavigationBar navBar;

    @BindView(R.id.treeselect_listview)
    XRecyclerView tree_listview;

    private ContactTreeListAdapter treeadatper;
    /**
     * Initial list handed to the adapter when it is created; later rows arrive through
     * refreshList.
     */
    private List<BaseContactModel> treeData_contacts = new ArrayList<>();

    private String deptid;

    /**
     * Tracks the background request started by a phone tap, so it can be cancelled in onDestroy
     * and a second tap is ignored while it runs.
     */
    private SimpleTask phoneCallTask;

    /**
     * deptId becomes the root node of the tree and title becomes the screen title.
     */
    public static void startActivity(Context context,String title,String deptId) {
        Intent intent = new Intent(context, DepartTreeContactListActivity.class);
        intent.putExtra(DEPARTMENTID, deptId);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_treelist);
        // Read before initview, which builds the root node and the first list from this id.
        deptid = getIntent().getStringExtra(DEPARTMENTID);
        // Binding must come before initview, which uses navBar and tree_listview.
        ButterKnife.bind(this);
        initview();

        getDefaultNavigation().setTitle(getIntent().getStringExtra(TITLE));

        getDefaultNavigation().setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens the contact list screen rather than filtering this tree.
                ContactListActivity.startActivity(DepartTreeContactListActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask(phoneCallTask);
    }

    private void initview(){
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tree_listview.setLayoutManager(linearLayoutManager);
        // Paging and pull-to-refresh are off; each level's rows are loaded whole through
        // refreshList.
        tree_listview.setLoadingMoreEnabled(false);
        tree_listview.setPullRefreshEnabled(false);
        tree_listview.addItemDecoration(new XRecyclerView.DivItemDecoration(this,3,false));

        treeadatper=new ContactTreeListAdapter(this,treeData_contacts);
        treeadatper.setOnPhoneClickListener(new ContactTreeListAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneClick(final ContactDALExNew contactItem) {
                // While an earlier request is still running, the tap is ignored entirely,
                // including the call itself.
                if (checkTaskIsRunning(phoneCallTask)) return;

                phoneCallTask = new SimpleTask(){
                    @Override
                    protected Object doInBackground(String... params) {
                        return new ContactsRecentlyEntity().request(contactItem.getUserid());
                    }
                };
                phoneCallTask.startTask();

                String phone = contactItem.getUserphone();
                // The call starts at once without waiting for the background request.
                PhoneCallUtils.usePhoneCall(DepartTreeContactListActivity.this, phone, true);
            }
        });

        treeadatper.setOnItemClickListener(new ContactTreeListAdapter.OnItemClickListener() {
            @Override
            public void onDirClick(DevContactModel contactItem) {
                // The department is pushed onto the trail before its children are shown, so the
                // bar's last item matches the list on screen.
                navBar.addNavigationItem(contactItem);
                treeadatper.refreshList(loadChildList(contactItem));
                tree_listview.smoothScrollToPosition(0);
            }

            @Override
            public void onContactClick(LeafContactModel contactItem) {
                Intent intent=new Intent();
                String loginuserid = CrmAppContext.getInstance().getLastOriginalAccount();
                // Appending an empty string turns the id into a string for comparison with the
                // login account; a match means the contact is the signed-in user.
                if (!(contactItem.getUserid()+"").equals(loginuserid)) {
                    intent.setClass(DepartTreeContactListActivity.this,ContactDetailActivity.class);
                }else {
                    intent.setClass(DepartTreeContactListActivity.this,UserDetailActivity.class);
                }
                intent.putExtra("id",contactItem.getUserid());
                startActivity(intent);
            }
        });

        tree_listview.setAdapter(treeadatper);

        navBar.setOnNavigationListener(this);
        // The root node goes on the bar before the first level loads, so selecting it later
        // reloads the top level through onNavigationItemSelect.
        initRootNav();
        treeadatper.refreshList(loadDataFirst());
    }



    @Override
    public void onNavigationItemSelect(NavigateAble navigateAble) {
        // Every bar item added in this class is a DevContactModel built from a department, so the
        // cast holds for them.
        DevContactModel treeModel = (DevContactModel) navigateAble;
        treeadatper.refreshList(loadChildList(treeModel));
    }


    protected void initRootNav(){
        // Looks up the starting department; this model's node id is what loadChildList queries
        // when the root is selected.
        EntityDeptDALEx item = (EntityDeptDALEx) EntityDeptDALEx.get().findById(deptid);
        DevContactModel rootModel = new DevContactModel(item);
        navBar.addNavigationItem(rootModel);
    }


    /**
     * Rows for the starting department: its direct subdepartments first, then the contacts in it.
     * The result has the same shape as loadChildList but is keyed by deptid instead of a node id.
     */
    protected List<BaseContactModel> loadDataFirst() {
        List<BaseContactModel> list = new ArrayList<>();
        List<EntityDeptDALEx> deptDalexes = new ArrayList<>();
        List<ContactDALExNew> contacts = new ArrayList<>();

            deptDalexes.addAll(EntityDeptDALEx.get().queryByPdepartmentid(deptid));
            contacts.addAll(ContactDALExNew.get().queryByDeptId(deptid));

        for (EntityDeptDALEx deptDalex : deptDalexes) {
            list.add(new DevContactModel(deptDalex));
        }
        for(ContactDALExNew contact: contacts){
            list.add(new LeafContactModel(contact));
        }
        return list;
    }

    protected List<BaseContactModel> loadChildList(DevContactModel contactEntity) {
        List<BaseContactModel> list = new ArrayList<>();
        List<EntityDeptDALEx> deptDalexes = new ArrayList<>();
        List<ContactDALExNew> contacts = new ArrayList<>();

        // The node id serves as both the parent department id for subdepartments and the
        // department id for contacts.
        deptDalexes.addAll(EntityDeptDALEx.get().queryByPdepartmentid(contactEntity.getNodeId()));
        contacts.addAll(ContactDALExNew.get().queryByDeptId(contactEntity.getNodeId()));
        for (EntityDeptDALEx deptDalex : deptDalexes) {
            list.add(new DevContactModel(deptDalex));
        }
        for(ContactDALExNew contact: contacts){
            list.add(new LeafContactModel(contact));
        }
        return list;
    }

}
