/*
 * Builds the office tab: a vertical list of function entries, topped by a grid header of work
 * affairs, filtered by the entities the current user may use. refreshDynamicEntityEntryList
 * rebuilds the shared itemList in place and notifies the adapter, both on first view creation and
 * on each dynamic-entity broadcast. The entity list from UserFunctionDALEx gates every entry, and
 * the user's roles decide whether the affair grid gets contacts and group chat. The header view is
 * created once and is only refilled afterwards.
 */
package net.quarora.crm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarora.widgetlib.xrecyclerview.SimpleRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityMenuEntryDALEx;
import net.quarora.crm.data.dalex.basedata.EntityRolesDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.model.FragmentListItem;
import net.quarora.crm.ui.ChatGroupListActivity;
import net.quarora.crm.ui.NewContactListActivity;
import net.quarora.crm.ui.factory.QuaroraListPageActivityFactory;
import net.quarora.crm.widget.office.OfficeTabGridView;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class OfficeFragment extends CrmBaseFragment{

    public static final String TAG = "OfficeFragment";
    SimpleRecyclerView listview;
    /**
     * The adapter holds this same list, so the list is cleared and refilled in place, never
     * replaced.
     */
    List<FragmentListItem> itemList = new ArrayList<>();
    FragmentListAdapter adapter;
    LinearLayoutManager layoutManager;
    OfficeTabGridView officeTabGridView;

    public OfficeFragment(){
        super();

        registerBroadCast(new String[]{BroadcastConstants.REFRESH_DYNAMICENTITY});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs once; later calls reuse rootview and the adapter already attached.
        if(rootview == null){
            rootview = inflater.inflate(R.layout.fragment_base, container, false);
            listview = (SimpleRecyclerView)rootview.findViewById(R.id.base_list);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listview.setLayoutManager(layoutManager);
            adapter = new FragmentListAdapter(getContext(), itemList);
            listview.setAdapter(adapter);

            refreshDynamicEntityEntryList();
        }
        return rootview;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab is hidden the list jumps back to the top, so it shows the first entry next
        // time.
        if(isInitView() && !isVisibleToUser){
            if(listview != null){
                layoutManager.scrollToPosition(0);
            }
        }
    }

    @Override
    public void initFragmentActionBar() {
        if(isAdded()) {
            activity.getDefaultNavigation().setTitle(getString(R.string.office)).getLeftButton().hide();
        }
    }

    @Override
    public void onBroadCast(Intent intent) {
        String action = intent.getAction();
        if (action.equals(BroadcastConstants.REFRESH_DYNAMICENTITY)) {
            refreshDynamicEntityEntryList();
        }
    }

    //刷新动态实体的EntryList
    private void refreshDynamicEntityEntryList() {
        itemList.clear();
        List<OfficeTabGridView.Affair> officeAffairList = new ArrayList<>();

        List<String> entitylist = UserFunctionDALEx.get().getListEntity();
        boolean isWST = false;
        List<EntityRolesDALEx> rolesDALExes = EntityRolesDALEx.get().findAll();
        // isWST becomes true when any role matches either listed role id, and the affair grid then
        // gets no entries.
        for (EntityRolesDALEx entityRolesDALEx : rolesDALExes) {
            if (entityRolesDALEx.getRoleid().equals("9e3a0432-de83-44ec-a283-3bfbe3806111") || entityRolesDALEx.getRoleid().equals("1e568fe0-389a-4943-b1b6-d3b0099d9e98")) {
                isWST = true;
                break;
            }
        }
        if (!isWST) {
            //工作事务
            if (entitylist.contains(EntityDALEx.Entity_ContactList)) {
                String entityname = getString(R.string.office_contact);
                officeAffairList.add(new OfficeTabGridView.Affair(R.drawable.icon_office_contact, entityname, NewContactListActivity.class));
            }
            if (entitylist.contains(EntityDALEx.Entity_Group)) {
                String entityname = getString(R.string.office_groupchat);
                officeAffairList.add(new OfficeTabGridView.Affair(R.drawable.icon_office_chatgroup, entityname, ChatGroupListActivity.class));
            }
        }


        // The column count follows the number of affairs, which is 1 or 2. The header is added
        // only the first time it is needed; when the list is empty later, the existing header
        // stays attached but is refilled with an empty list.
        if (officeAffairList.size() != 0) {
            if (officeTabGridView == null) {
                officeTabGridView = new OfficeTabGridView(getContext());
                listview.addHeaderView(officeTabGridView);
            }
            officeTabGridView.setNumColumns(officeAffairList.size());
            officeTabGridView.adapter.refreshList(officeAffairList);
        } else {
            if (officeTabGridView != null) {
                officeTabGridView.adapter.refreshList(officeAffairList);
            }
        }


        //每个具体功能
        //考勤
        if (entitylist.contains(EntityDALEx.Entity_CheckIn)) {
            String entityname = getString(R.string.office_clockin);
            // The last argument is a string position value, the same kind that the menu loop below
            // builds from its group counter: check-in gets "1", and knowledge base and notice get
            // "3".
            itemList.add(new FragmentListItem(R.drawable.img_office_checkin, entityname, EntityDALEx.Entity_CheckIn, QuaroraListPageActivityFactory.getActivityClass(EntityDALEx.Entity_CheckIn), "1"));
        }
        //知识库
        if (entitylist.contains(EntityDALEx.Entity_Repositoty)) {
            String entityname = getString(R.string.office_knowledgebase);
            itemList.add(new FragmentListItem(R.drawable.img_office_repository, entityname, EntityDALEx.Entity_Repositoty, QuaroraListPageActivityFactory.getActivityClass(EntityDALEx.Entity_Repositoty), "3"));
        }
        //公告
        if (entitylist.contains(EntityDALEx.Entity_Notice)) {
            String entityname = getString(R.string.office_notice);
            itemList.add(new FragmentListItem(R.drawable.img_office_notice, entityname, EntityDALEx.Entity_Notice, QuaroraListPageActivityFactory.getActivityClass(EntityDALEx.Entity_Notice), "3"));
        }

        // Group rows of entry type 1 are not listed; each one increments postion, which is then
        // given to the entries after it. For example, rows [group, A, B, group, C] give A and B
        // "1" and C "2", and entries before the first group get "0".
        List<EntityMenuEntryDALEx> menuentrylist = EntityMenuEntryDALEx.get().queryListByEntryType(1);
        int postion =0;
        for (EntityMenuEntryDALEx entrydalex : menuentrylist) {
            if(entrydalex.getIsgroup() == 1){
                postion++;
                continue;
            }
            // The knowledge base entry is skipped here because it was already added above with its
            // own icon and label.
            if(!entrydalex.getEntityid().equals(EntityDALEx.Entity_Repositoty)){
                if (entitylist.contains(entrydalex.getEntityid())) {
                    itemList.add(new FragmentListItem(entrydalex.getIcons(), entrydalex.getEntryname(), entrydalex.getEntityid(), QuaroraListPageActivityFactory.getActivityClass(entrydalex.getEntityid()), String.valueOf(postion)));
                }
            }
        }
        // A single notify after the full rebuild, since itemList was cleared at the start.
        adapter.notifyDataSetChanged();
    }
}
