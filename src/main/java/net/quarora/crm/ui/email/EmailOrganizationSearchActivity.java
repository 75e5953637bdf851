/*
 * Searches employees by keyword and opens either a department's folder tree or its mail for a
 * tapped result. The search button hides the keyboard and passes the edit text's contents to
 * loadData. loadData runs a dialog-backed task whose entity holds the results, and onResult either
 * hands those results to the adapter or reports an error. menuId, read from the intent, decides
 * what a tap does: 1 opens the catalog tree, 2 opens the email list, and any other value does
 * nothing.
 */
package net.quarora.crm.ui.email;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;

import java.util.ArrayList;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.entity.email.EmailOrganizationEntity;
import net.quarora.crm.data.model.email.EmailOrganization;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailOrganizationAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.data.model.email.EmailCatalog;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Email Organization Search Activity
 */

public class EmailOrganizationSearchActivity extends BasicSherlockActivity {
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.search_result_list_view)
    CustomizeXRecyclerView catalogList;

    private EmailOrganizationAdapter adapter;
    /**
     * Taken from the TAG_MENU_ID extra, defaulting to 0 when absent; only the values 1 and 2 lead
     * anywhere on tap.
     */
    private int menuId;
    private SimpleDialogTask loadTask;

    public static final String TAG_MENU_ID = "Tag_Menu_Id";

    /**
     * Builds the intent this screen expects, carrying menuId under TAG_MENU_ID.
     */
    public static void startEmailOrganizationSearchActivity(Context context, int menuId) {
        Intent intent = new Intent(context, EmailOrganizationSearchActivity.class);
        intent.putExtra(TAG_MENU_ID, menuId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_search);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask(loadTask);
    }

    private void initView() {
        getDefaultNavigation().setTitle("搜索员工");
        searchView.setHint("搜索员工");
        // Keywords are limited to 20 characters.
        searchView.setMaxLength(20);
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(EmailOrganizationSearchActivity.this, false, v);
                loadData(searchView.getEditText().getText().toString());
            }
        });
        catalogList.setPullRefreshEnabled(false);
        catalogList.setLoadingMoreEnabled(false);
        // Read before the adapter is created; the click listener checks it on each tap.
        menuId = getIntent().getIntExtra(TAG_MENU_ID, 0);
        ArrayList<EmailOrganization> entities = new ArrayList<>();
        adapter = new EmailOrganizationAdapter(this, entities);
        adapter.setOnPersonItemClickListener(onPersonItemClickListener);
        catalogList.setAdapter(adapter);
    }


    private void loadData(final String keyword) {
        // A search started while another is running is dropped, and its keyword is not kept for
        // later.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        loadTask = new SimpleDialogTask(this) {
            EmailOrganizationEntity entity = new EmailOrganizationEntity();

            @Override
            public Object onAsync() {
                // The keyword is sent as the second argument, with an empty first argument.
                return entity.request("", keyword);
            }

            @Override
            public void onResult(Object result) {
                String statusCode = (String) result;
                // On success the adapter receives the entity's datalist; an error code or an empty
                // status only shows a toast and redraws the current rows.
                if (BaseResponseEntity.TAG_SUCCESS.equals(statusCode)) {
                    adapter.refreshList(entity.datalist);
                } else if (!TextUtils.isEmpty(statusCode)) {
                    onToastErrorMsg(statusCode);
                    adapter.notifyDataSetChanged();
                } else {
                    onToast(getString(R.string.alert_searchfailed));
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.startTask(getString(R.string.alert_loaddatanow));
    }

    private EmailOrganizationAdapter.OnPersonItemClickListener onPersonItemClickListener = new EmailOrganizationAdapter.OnPersonItemClickListener() {
        @Override
        public void onItemClick(EmailOrganization entity) {
            // treeid must parse as an int, otherwise Integer.parseInt throws NumberFormatException
            // on tap; the parsed value is passed on as the department id.
            int depId = Integer.parseInt(entity.getTreeid());
            String title = entity.getTreename();
            if (menuId == 1) {
                // The trailing 1 is passed to EmailCatalogTreeActivity as given.
                EmailCatalogTreeActivity.startCatalogTreeActivity(EmailOrganizationSearchActivity.this, depId, title, 1);
            } else if (menuId == 2) {
                // Opens the list with a fixed suffix appended to the department name as the title,
                // in Menu_Inside mode on the INBOX catalog.
                EmailListActivity.startEmailListActivity(EmailOrganizationSearchActivity.this, "", title + "的邮件",
                        depId, EmailListActivity.Menu_Inside, EmailCatalog.INBOX);
            }
        }
    };
}
