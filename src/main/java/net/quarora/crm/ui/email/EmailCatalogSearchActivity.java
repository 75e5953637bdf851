/*
 * Searches mail folders by keyword and lets the user walk the resulting folder tree. The search
 * button runs loadData, whose result becomes both the shown list and initCatalogs, the copy that
 * the root navigation item restores. Tapping a folder with subfolders pushes it onto the
 * navigation bar, records it in catalogMap and shows its children. A folder without subfolders
 * opens the mail list instead. catalogType follows the level being shown and is sent with the next
 * search.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.entity.email.EmailCatalogTreeEntity;
import net.quarora.crm.data.model.email.EmailCatalog;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailCatalogTreeAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EmailCatalogSearchActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener{

    /**
     * Intent extra carrying the mailbox owner's user id.
     */
    private static final String TAG_USERID = "userid";

    @BindView(R.id.email_catalog_navigation_bar)
    NavigationBar mNavigation;

    @BindView(R.id.search_view)
    SearchView searchView;

    @BindView(R.id.search_result_list_view)
    CustomizeXRecyclerView catalogList;

    private SimpleDialogTask loadTask;
    private EmailCatalogTreeAdapter adapter;

    /**
     * Type of the level currently shown; reset to INBOX at the root and taken from a folder's
     * ctype when drilling in.
     */
    private String catalogType = EmailCatalog.INBOX;

    /**
     * Last successful search result, kept so that returning to the root item can show it again
     * without a new request.
     */
    private List<EmailCatalog> initCatalogs = new ArrayList<>();

    /**
     * Folders reachable from the navigation bar, keyed by recid; onNavigationItemSelect acts only
     * on entries put here.
     */
    private Map<String, EmailCatalog> catalogMap = new HashMap<>();

    private EmailCatalogTreeAdapter.OnItemClickListener clickListener = new EmailCatalogTreeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(EmailCatalog catalog) {
            List<EmailCatalog> subcatalogs = catalog.getSubcatalogs();
            // A non-null subcatalogs list, even an empty one, counts as a folder to drill into;
            // only null opens the mail list.
            if(subcatalogs != null){
                mNavigation.addNavigationItem(catalog);
                catalogMap.put(catalog.getRecid(), catalog);
                catalogType = String.valueOf(catalog.getCtype());
                adapter.refreshList(subcatalogs);
            }else{//跳到邮件列表页面
                String boxtype = "";
                // An empty catalogType picks the own-mailbox menu and anything else picks the
                // sub-mailbox menu; in both cases the list opens on INBOX.
                if(TextUtils.isEmpty(catalogType)){
                    boxtype = EmailListActivity.Menu_Mymailbox;
                }else{
                    boxtype = EmailListActivity.Menu_Submailbox;
                }
                EmailListActivity.startEmailListActivity(EmailCatalogSearchActivity.this, catalog.getRecid(), catalog.getRecname(), catalog.getViewuserid(), boxtype, EmailCatalog.INBOX);
            }
        }
    };

    private int userId;

    public static void startEmailCatalogSearchActivity(Context from, int userId){
        Intent i = new Intent(from, EmailCatalogSearchActivity.class);
        i.putExtra(TAG_USERID, userId);
        from.startActivity(i);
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
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) loadTask.cancel(true);
    }

    private void initView() {
        this.getDefaultNavigation().setTitle(getString(R.string.email_searchfolder));
        // Defaults to the last original account parsed as an int, and that default is evaluated
        // even when the extra is present.
        userId = getIntent().getIntExtra(TAG_USERID, Integer.parseInt(CrmAppContext.getInstance().getLastOriginalAccount()));

        searchView.setHint(getString(R.string.email_searchfolder));
        searchView.setMaxLength(20);
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the dialog task starts.
                CoreCommonUtil.keyboardControl(EmailCatalogSearchActivity.this, false, view);
                loadData(searchView.getEditText().getText().toString());
            }
        });

        catalogList.setPullRefreshEnabled(false);
        catalogList.setLoadingMoreEnabled(false);
        List<EmailCatalog> catalogs = new ArrayList<>();
        // Starts empty, so nothing is listed until the first search.
        adapter = new EmailCatalogTreeAdapter(this, catalogs);
        adapter.setOnItemClickListener(clickListener);
        catalogList.setAdapter(adapter);

        // The root breadcrumb is added last, once the adapter exists.
        addRootNav();
    }

    private void loadData(final String keyword){
        // A search started while another is running is dropped, not queued.
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) return;
        loadTask = new SimpleDialogTask(this) {

            EmailCatalogTreeEntity entity = new EmailCatalogTreeEntity();
            @Override
            public Object onAsync() {
                // The keyword goes out with an empty second argument and the current catalogType.
                // The call returns a status code and fills entity.datalist.
                return entity.request(keyword, "", catalogType, userId);
            }

            @Override
            public void onResult(Object t) {
                String resCode = (String) t;
                if(BaseResponseEntity.TAG_SUCCESS.equals(resCode)){
                    adapter.refreshList(entity.datalist);
                    // initCatalogs is refilled only on success, so a failed search keeps the
                    // previous root contents.
                    initCatalogs.clear();
                    initCatalogs.addAll(entity.datalist);
                }else if (!TextUtils.isEmpty(resCode)) {
                    onToastErrorMsg(resCode);
                    adapter.notifyDataSetChanged();
                } else {
                    onToast(getString(R.string.alert_searchfailed));
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.startTask(getString(R.string.alert_loaddatanow));
    }

    //设置导航，根目录
    private void addRootNav() {
        // Clears the bar first so the root is its only item, then registers the root in catalogMap
        // so onNavigationItemSelect recognises it.
        mNavigation.clearItemViews();
        EmailCatalog catalog = new EmailCatalog();
        catalog.setRecname(getString(R.string.email_all));
        catalog.setRecid("00000000-0000-0000-0000-000000000000");
        mNavigation.addNavigationItem(catalog);
        mNavigation.setOnNavigationListener(this);

        catalogMap.put(catalog.getRecid(), catalog);
    }

    @Override
    public void onNavigationItemSelect(NavigateAble navigateAble) {
        EmailCatalog nav = (EmailCatalog) navigateAble;
        String recid = nav.getRecid();
        EmailCatalog catalog = catalogMap.get(recid);
        // A selection with an empty recid, or one never put in catalogMap, is ignored.
        if(!TextUtils.isEmpty(recid) && catalog != null){
            // The root id set in addRootNav restores the last search result and resets the type to
            // INBOX instead of reading subcatalogs.
            if("00000000-0000-0000-0000-000000000000".equals(recid)){
                catalogType = EmailCatalog.INBOX;
                adapter.refreshList(initCatalogs);
            }else{
                List<EmailCatalog> subcatalogs = catalog.getSubcatalogs();
                // A folder whose subcatalogs are null leaves both the list and the type unchanged.
                if(subcatalogs != null){
                    catalogType = String.valueOf(nav.getCtype());
                    adapter.refreshList(subcatalogs);
                }
            }
        }
    }
}
