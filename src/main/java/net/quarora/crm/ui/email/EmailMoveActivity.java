/*
 * Lets the user pick a destination email folder from a tree and returns the folder's id to the
 * caller. onCreate reads a title and catalog type from the intent. refreshList then loads the
 * folder tree in a dialog-backed background task, choosing the outbox tree for the send-side types
 * and the inbox tree for every other type. The first returned node becomes a root entry in the
 * navigation bar, and its children fill the list. Tapping a folder that has children drills into
 * it and records it in catalogMap. Tapping a leaf asks for confirmation and finishes with
 * ResultCode and the leaf's id. Selecting a navigation entry uses catalogMap to show that level
 * again.
 */
package net.quarora.crm.ui.email;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.email.EmailCatalogTreeEntity;
import net.quarora.crm.data.model.email.EmailCatalog;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailCatalogTreeAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EmailMoveActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {

    @BindView(R.id.email_catalog_navigation_bar)
    NavigationBar mNavigation;
    @BindView(R.id.email_catalog_list)
    CustomizeXRecyclerView mCatalogListView;
    /**
     * Empty list handed to the adapter when it is built; later levels are shown through
     * adapter.refreshList rather than by filling this list.
     */
    private List<EmailCatalog> catalogs = new ArrayList<>();
    /**
     * Children of the root node from the latest successful load, kept so that selecting the root
     * entry can show the top level again.
     */
    private List<EmailCatalog> initCatalogs = new ArrayList<>();
    /**
     * Every catalog pushed onto the navigation bar, keyed by recid; onNavigationItemSelect ignores
     * entries that are missing here, and a repeated recid overwrites the earlier catalog.
     */
    private Map<String, EmailCatalog> catalogMap = new HashMap<>();
    private EmailCatalogTreeAdapter adapter;

    private String title;
    private String ctype;
    /**
     * Intent extra key under which the chosen folder's recid is returned.
     */
    public static final String CatalogId = "catalogId";
    /**
     * Result code passed to setResult after a confirmed choice; callers compare against this
     * constant.
     */
    public static final int ResultCode = 1010;
    public static final String Tag_Title = "title";
    public static final String CatalogType = "ctype";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_catalog_tree);
        ButterKnife.bind(this);
        // ctype must be present, because the switch in refreshList throws NullPointerException on
        // a null String; title also decides the confirmation wording.
        title = getIntent().getStringExtra(Tag_Title);
        ctype = getIntent().getStringExtra(CatalogType);
        getDefaultNavigation().setTitle(title);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出界面时取消任务
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING)
            refreshDataTask.cancel(true);
    }

    private void initView() {
        adapter = new EmailCatalogTreeAdapter(this, catalogs);
        adapter.setOnItemClickListener(onItemClickListener);
        mCatalogListView.setAdapter(adapter);
        mCatalogListView.setLoadingMoreEnabled(false);
        mCatalogListView.setPullRefreshEnabled(false);

        // Starts the first load; the navigation listener is attached afterwards, so no navigation
        // callback is registered while the load begins.
        refreshList();
        mNavigation.setOnNavigationListener(this);
    }

    /**
     * Shared by refreshList, which uses it to reject overlapping loads, and by onDestroy, which
     * cancels it.
     */
    private SimpleDialogTask refreshDataTask;

    private void refreshList() {
        // While a load is running, a second call is ignored instead of starting another task.
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        refreshDataTask = new SimpleDialogTask(this) {
            // Each task gets its own entity: onAsync fills entity.datalist in the background and
            // onResult reads it afterwards.
            EmailCatalogTreeEntity entity = new EmailCatalogTreeEntity();

            @Override
            public Object onAsync() {
                String catalogType;
                // For example, CUST_SEND or PERSONDYN_SEND maps to OUTBOX, while INBOX or any
                // other value falls through to INBOX.
                switch (ctype) {
                    case EmailCatalog.OUTBOX:
                    case EmailCatalog.CUST_SEND:
                    case EmailCatalog.PERSON_SEND:
                    case EmailCatalog.UNKNOW_SEND:
                    case EmailCatalog.CUSTTYPE_SEND:
                    case EmailCatalog.CUSTDYN_SEND:
                    case EmailCatalog.PERSONDYN_SEND:
                        catalogType = EmailCatalog.OUTBOX;
                        break;
                    default:
                        catalogType = EmailCatalog.INBOX;
                        break;
                }
                // The account id comes from a String that Integer.parseInt converts, so a
                // non-numeric value throws NumberFormatException inside the task.
                return entity.request("", "", catalogType,
                        Integer.parseInt(CrmAppContext.getInstance().getLastOriginalAccount()));
            }

            @Override
            public void onResult(Object result) {
                // The task result is a status string with three cases: TAG_SUCCESS, a non-empty
                // error code shown by onToastErrorMsg, or null/empty, which shows a generic
                // refresh-failed toast.
                String statusCode = (String) result;
                mCatalogListView.setVisibility(View.VISIBLE);
                mCatalogListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(statusCode)) {
                    EmailCatalog rootCatalog = new EmailCatalog();
                    initCatalogs.clear();
                    // Only the first node is used; an empty datalist leaves initCatalogs cleared
                    // and the list unchanged.
                    if(entity.datalist.size() > 0) {
                        EmailCatalog node = entity.datalist.get(0);
                        if (node != null) {
                            rootCatalog.setRecname(node.getRecname());
                            // A fixed all-zero id marks the root entry; onNavigationItemSelect
                            // compares against the same literal to bring back initCatalogs.
                            rootCatalog.setRecid("00000000-0000-0000-0000-000000000000");
                            mNavigation.addNavigationItem(rootCatalog);
                            catalogMap.put(rootCatalog.getRecid(), rootCatalog);
                            adapter.refreshList(node.getSubcatalogs());

                            // The root's children are saved here as well as shown, so the top
                            // level can be restored without reloading.
                            initCatalogs.addAll(node.getSubcatalogs());
                        }
                    }
                } else if (!TextUtils.isEmpty(statusCode)) {
                    onToastErrorMsg(statusCode);
                    adapter.notifyDataSetChanged();
                } else {
                    onToast(getString(R.string.alert_refreshlistfailed));
                    adapter.notifyDataSetChanged();
                }

            }
        };
        refreshDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    private EmailCatalogTreeAdapter.OnItemClickListener onItemClickListener = new EmailCatalogTreeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(EmailCatalog catalog) {
            List<EmailCatalog> getCatalog = catalog.getSubcatalogs();
            // A null subcatalog list marks a leaf that can be chosen as a target. A non-null list,
            // even an empty one, is treated as a folder and drilled into.
            if (getCatalog != null) {
                mNavigation.addNavigationItem(catalog);
                catalogMap.put(catalog.getRecid(), catalog);
                adapter.refreshList(getCatalog);
            } else {
                SweetAlertDialog pDialog = new SweetAlertDialog(EmailMoveActivity.this, 3);
                String msg;
                // The verb in the confirmation title depends on whether the screen title equals
                // the move-email string; any other title gets the restore verb.
                if(getString(R.string.email_moveemail).equals(title)){
                    msg = "移动";
                }else{
                    msg = "恢复";
                }
                // The prompt is the verb, then the destination name, then a question mark.
                pDialog.setTitleText(msg + "到" + catalog.getRecname() + "？");
                pDialog.setConfirmText(getString(R.string.common_confirm));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirming returns the leaf's recid under CatalogId with ResultCode and
                        // closes the screen; cancelling only closes the dialog.
                        sweetAlertDialog.cancel();
                        Intent intent = new Intent();
                        intent.putExtra(CatalogId, catalog.getRecid());
                        EmailMoveActivity.this.setResult(ResultCode, intent);
                        finish();
                    }
                });
                pDialog.setCancelText(getString(R.string.common_cancel));
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                pDialog.show();
            }
        }

    };

    @Override
    public void onNavigationItemSelect(NavigateAble model) {
        // The cast assumes every navigation item is an EmailCatalog, which holds because only
        // EmailCatalog objects are added to mNavigation.
        EmailCatalog item = (EmailCatalog) model;
        String titleId = item.getRecid();
        EmailCatalog getCatalog = catalogMap.get(titleId);
        // An empty id, or an entry that was never recorded in catalogMap, leaves the list
        // unchanged.
        if (TextUtils.isEmpty(titleId) || getCatalog == null)
            return;

        // The root has no real subcatalogs of its own, so its level is rebuilt from the saved
        // initCatalogs.
        if ("00000000-0000-0000-0000-000000000000".equals(titleId)) {
            adapter.refreshList(initCatalogs);
        } else {
            // Every other entry shows its own children; an entry whose subcatalogs are null leaves
            // the list unchanged.
            if (getCatalog.getSubcatalogs() != null) {
                adapter.refreshList(getCatalog.getSubcatalogs());
            }
        }
    }


}
