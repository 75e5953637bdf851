/*
 * Shows a list of entity workflows read from the local store, with pull-to-refresh and load-more
 * turned off. onCreate sets the layout, binds the views, sets the title and fills the list in that
 * order, because the later steps use the bound fields.
 */
package net.quarora.crm.ui.workflow;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityWorkflowTypeListActivity extends BasicSherlockActivity {
    @BindView(R.id.list)
    CustomizeXRecyclerView listview;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;

    EntityWorkflowTypeListAdapter adapter;
    List<CustomizeListItem> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflowtype_list);
        // Must run before refreshList, which dereferences listview and emptylayout.
        ButterKnife.bind(this);
        refreshTitle();
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void refreshList(){
        listview.setPullRefreshEnabled(false);
        listview.setLoadingMoreEnabled(false);
        // The empty layout stands in for the list when the adapter has no rows, for example when
        // queryAll returns nothing.
        listview.setEmptyView(emptylayout);
        // addAll appends to data, which starts empty, so the single call from onCreate leaves
        // exactly the query result in the list.
        data.addAll(EntityWorkflowDALEx.get().queryAll());
        adapter = new EntityWorkflowTypeListAdapter(this, data);
        listview.setAdapter(adapter);
    }

    private void refreshTitle(){
        getDefaultNavigation().setTitle("选择流程");
    }

}
