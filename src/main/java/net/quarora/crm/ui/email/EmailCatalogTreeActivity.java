/*
 * Shows one of three panels at a time: a mail folder tree for the current account or a chosen
 * sub-mailbox, an organization tree of sub-mailbox owners, and an inside-mail staff list. Creation
 * reads the launch extras, fires a background mail receive, builds the title menu and starts the
 * first load of each panel. The mutable fields menuid, userId, userName, isSubCatalog, pCatalogId,
 * refreshId and bList are shared by the title menu, click listeners, navigation bars and
 * onRestart. Together they decide which panel shows and what each request asks for. Every load
 * keeps its task in one field, is skipped while that task runs, and is cancelled in onDestroy.
 */
package net.quarora.crm.ui.email;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.email.EmailCatalogTreeEntity;
import net.quarora.crm.data.entity.email.EmailInsideStaffEntity;
import net.quarora.crm.data.entity.email.EmailOrganizationEntity;
import net.quarora.crm.data.entity.email.EmailReceiveEntity;
import net.quarora.crm.data.model.email.EmailCatalog;
import net.quarora.crm.data.model.email.EmailOrganization;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailCatalogTreeAdapter;
import net.quarora.crm.ui.adapter.email.EmailOrganizationAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;

/**
 * 邮箱目录页面
 */
public class EmailCatalogTreeActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {

    /**
     * Extra keys written by startCatalogTreeActivity and read back in onCreate.
     */
    public static final String TAG_USER_ID = "userId";//子邮箱ID
    public static final String TAG_USER_NAME = "userName";//子邮箱名称
    public static final String TAG_MENU_ID = "menuId";//菜单ID

    @BindView(R.id.layout_catalog) LinearLayout catalogLayout;//邮件目录布局
    @BindView(R.id.layout_organization) LinearLayout organLayout;//子邮箱组织结构组布局
    @BindView(R.id.layout_inside) LinearLayout insideLayout;//子邮箱内邮组布局
    @BindView(R.id.email_catalog_navigation_bar) NavigationBar catalogNav;//邮件目录导航
    @BindView(R.id.email_organ_navigation_bar) NavigationBar organNav;//子邮箱组织结构组导航
    @BindView(R.id.email_catalog_list) CustomizeXRecyclerView catalogListView;//邮件目录
    @BindView(R.id.email_organization_list) CustomizeXRecyclerView organizationListView;//子邮箱组织结构组
    @BindView(R.id.email_person_list) CustomizeXRecyclerView personListView;//子邮箱内邮组
    @BindView(R.id.catalog_empty_view) ListViewEmptyLayout catalogEmptyView;
    @BindView(R.id.organ_empty_view) ListViewEmptyLayout organEmptyView;
    @BindView(R.id.inside_empty_view) ListViewEmptyLayout insideEmptyView;

    /**
     * Id given to the synthetic root item of both navigation bars; selecting an item with this id
     * reloads from the top instead of descending.
     */
    private final String INIT_ID = "00000000-0000-0000-0000-000000000000";
    private List<EmailCatalog> catalogs = new ArrayList<>();//邮件目录列表
    private EmailCatalogTreeAdapter catalogAdapter;//邮件目录适配器
    /**
     * Children currently shown under a non-root folder, kept so onRestart can refresh their counts
     * in place; it holds the same objects as the folder's subcatalog list, so count updates also
     * reach the tree in catalogMap.
     */
    private List<EmailCatalog> bList = new ArrayList<>();
    /**
     * Keyed by recid; navigation selections are looked up here and ignored when absent, and
     * entries are only added or overwritten, never removed.
     */
    private Map<String, EmailCatalog> catalogMap = new HashMap<>();//保存邮件目录列表，nav移动邮件目录
    /**
     * Account whose folders are requested; replaced by a picked person's tree id in SUBMAIL and
     * restored from the app context when MYMAIL is chosen again.
     */
    private int userId;
    /**
     * A non-empty name means a sub-mailbox is shown: it changes the root label, filters folders to
     * inbox and outbox, picks the sub-mailbox list type and sends the subemail flag in count
     * requests.
     */
    private String userName = "";
    /**
     * Empty or INIT_ID makes onRestart reload the root folders; any other value makes it refresh
     * the counts of bList with this id.
     */
    private String pCatalogId = "";

    private Map<String, EmailOrganization> organizationMap = new HashMap<>();//保存子邮箱组织结构目录列表，nav移动邮件目录
    private EmailOrganizationAdapter organAdapter;//子邮箱组织结构组适配器
    /**
     * Tree id of the organization level on screen, empty for the root; pull-to-refresh and the
     * empty-view retry reload this same level.
     */
    private String refreshId = "";

    private EmailOrganizationAdapter insideAdapter;//子邮箱内部员工适配器

    /**
     * Index of the selected title menu entry, compared with the TitleMenuEvent constants; it also
     * indexes the title item list in refreshTitle.
     */
    private int menuid;
    /**
     * True while the folder panel shows a person picked in SUBMAIL, so MYMAIL knows it must switch
     * back to the original account.
     */
    private boolean isSubCatalog = false;


    public static void startCatalogTreeActivity(Context context, int userId, String userName, int menuId) {
        Intent intent = new Intent(context, EmailCatalogTreeActivity.class);
        intent.putExtra(TAG_USER_ID, userId);
        intent.putExtra(TAG_USER_NAME, userName);
        intent.putExtra(TAG_MENU_ID, menuId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_catalog_tree);
        ButterKnife.bind(this);

        // Missing extras give 0, and a missing name gives null, which TextUtils.isEmpty treats
        // like an empty name.
        userId = getIntent().getIntExtra(TAG_USER_ID, 0);
        userName = getIntent().getStringExtra(TAG_USER_NAME);
        menuid = getIntent().getIntExtra(TAG_MENU_ID, 0);

        // refreshTitle needs menuid from the extras, and initView needs the views bound by
        // ButterKnife above.
        receiveMails();
        refreshTitle();
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when returning from an opened list or search: at the root the folders are reloaded,
        // otherwise only the counts of the visible children are refreshed.
        if (TextUtils.isEmpty(pCatalogId) || INIT_ID.equals(pCatalogId)) {
            refreshCatalogList("");
        } else {
            //刷新特定目录的邮件数量
            refreshCount(bList, pCatalogId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask(refreshCatalogTask, refreshOrgaTask, refreshInsideTask, receiveTask, getCountTask);
    }

    @Override
    public void onBackPressed() {
        // In SUBMAIL the folder panel sits above the organization panel, so back returns to the
        // organization list before it closes the screen; the title bar's left button repeats this
        // rule.
        if (menuid == TitleMenuEvent.SUBMAIL && catalogLayout.getVisibility() == View.VISIBLE) {
            showOrganizationList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One instance per title entry, each carrying its own index; onSelect stores that index in
     * menuid before switching panels, so later clicks and navigation see the new mode.
     */
    private class TitleMenuEvent implements TitleMenuModel.TitleMenuEvent {
        private static final int MYMAIL = 0;//我的邮箱
        private static final int SUBMAIL = 1;//子邮箱
        private static final int INSIDEMAIL = 2;//子邮箱内邮
        private int index;

        private TitleMenuEvent(int index) {
            this.index = index;
        }

        @Override
        public void onSelect() {
            menuid = index;
            switch (index) {
                case MYMAIL:
                    // Leaving a sub-mailbox view restores the original account, clears the name
                    // and the folder bar, and reloads the root folders, which rebuilds the root
                    // item with the own-mailbox label.
                    if (isSubCatalog) {
                        userId = Integer.parseInt(CrmAppContext.getInstance().getLastOriginalAccount());
                        userName = "";
                        catalogNav.clearItemViews();
                        refreshCatalogList("");
                        isSubCatalog = false;
                    }
                    showCatalogList();
                    break;
                case SUBMAIL:
                    showOrganizationList();
                    break;
                case INSIDEMAIL:
                    showInsideList();
                    break;
            }
        }

        @Override
        public void onNormal() {

        }
    }

    /**
     * 设置titlemenu标题
     */
    private void refreshTitle() {
        List<TitleMenuModel> list = new ArrayList<>();
        list.clear();
        list.add(new TitleMenuModel(getString(R.string.email_myemail), false, new TitleMenuEvent(TitleMenuEvent.MYMAIL)));
        list.add(new TitleMenuModel(getString(R.string.email_subemail), false, new TitleMenuEvent(TitleMenuEvent.SUBMAIL)));
        // Highlights the entry whose index equals the menu id from the launch extras; only MYMAIL
        // and SUBMAIL entries are added.
        list.get(menuid).setSelected(true);

        NavigationTitleMenu menu = new NavigationTitleMenu(this);
        menu.setItems(list);
        menu.build();
        menu.setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible panel decides the search: folder search for userId, or organization
                // search for the current menu mode.
                if (catalogLayout.getVisibility() == View.VISIBLE) {
                    //我的邮箱目录搜索
                    EmailCatalogSearchActivity.startEmailCatalogSearchActivity(EmailCatalogTreeActivity.this, userId);
                } else {
                    EmailOrganizationSearchActivity.startEmailOrganizationSearchActivity(EmailCatalogTreeActivity.this, menuid);
                }
            }
        });
        menu.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuid == TitleMenuEvent.SUBMAIL && catalogLayout.getVisibility() == View.VISIBLE) {
                    showOrganizationList();
                } else {
                    finish();
                }
            }
        });
        setNavigation(menu);
    }

    /**
     * Sets up the three panels in order: inside list, organization tree, then folder tree; the
     * first two start loading and are hidden, the folder panel stays visible. Each panel gets an
     * empty view whose tap retries its own load.
     */
    private void initView() {
        //初始化子邮箱内邮列表
        List<EmailOrganization> insideList = new ArrayList<>();//员工组织结构目录列表
        insideAdapter = new EmailOrganizationAdapter(EmailCatalogTreeActivity.this, insideList);
        insideAdapter.setOnPersonItemClickListener(onPersonItemClickListener);
        personListView.setAdapter(insideAdapter);
        // No paging is used, so onLoadMore does nothing and onRefresh reloads the whole staff
        // list.
        personListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshInsideList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        personListView.refresh();
        insideLayout.setVisibility(View.GONE);

        //初始化子邮箱组织结构列表
        List<EmailOrganization> organList = new ArrayList<>();//员工组织结构目录列表
        organAdapter = new EmailOrganizationAdapter(EmailCatalogTreeActivity.this, organList);
        organAdapter.setOnDepartmentItemClickListener(onDepartmentItemClickListener);
        organAdapter.setOnPersonItemClickListener(onPersonItemClickListener);
        organizationListView.setAdapter(organAdapter);
        organizationListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever level refreshId points at, which starts as the root ("").
                refreshOrganizationList(refreshId);
            }

            @Override
            public void onLoadMore() {

            }
        });
        organNav.setOnNavigationListener(this);
        // The root item must be in the bar and in organizationMap before any level is selected, or
        // navigation back to the root would be ignored.
        addRootNav(1);
        organizationListView.refresh();
        organLayout.setVisibility(View.GONE);

        //初始化邮件目录
        catalogAdapter = new EmailCatalogTreeAdapter(EmailCatalogTreeActivity.this, catalogs);
        catalogAdapter.setOnItemClickListener(onItemClickListener);
        catalogListView.setAdapter(catalogAdapter);
        // The folder tree neither pages nor pulls to refresh; it loads through refreshCatalogList
        // only.
        catalogListView.setLoadingMoreEnabled(false);
        catalogListView.setPullRefreshEnabled(false);
        refreshCatalogList("");
        catalogNav.setOnNavigationListener(this);
        catalogLayout.setVisibility(View.VISIBLE);

        //设置空列表
        catalogListView.setEmptyView(catalogEmptyView);
        catalogEmptyView.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                refreshCatalogList("");
            }
        });
        organizationListView.setEmptyView(organEmptyView);
        organEmptyView.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                refreshOrganizationList(refreshId);
            }
        });
        personListView.setEmptyView(insideEmptyView);
        insideEmptyView.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                refreshInsideList();
            }
        });
    }

    /**
     * 添加根目录导航
     *
     * @param navType 0--邮件目录   1--子邮箱组织结构目录
     */
    private void addRootNav(int navType) {
        // Rebuilds a bar with a single root item using INIT_ID and records it in the matching map.
        // With userName "A" the folder root reads "A的邮件"; with an empty name it uses the
        // own-mailbox string. Other navType values do nothing.
        if (navType == 0) {
            catalogNav.clearItemViews();
            EmailCatalog catalog = new EmailCatalog();
            if (!TextUtils.isEmpty(userName)) {
                catalog.setRecname(userName + "的邮件");
            } else {
                catalog.setRecname(getString(R.string.email_myemail));
            }
            catalog.setRecid(INIT_ID);
            catalogNav.addNavigationItem(catalog);
            catalogMap.put(catalog.getRecid(), catalog);
        } else if (navType == 1) {
            organNav.clearItemViews();
            EmailOrganization organization = new EmailOrganization();
            organization.setTreename(getString(R.string.email_subemail));
            organization.setTreeid(INIT_ID);
            organNav.addNavigationItem(organization);
            organizationMap.put(organization.getTreeid(), organization);
        }
    }

    /**
     * A folder with a non-null subcatalog list, even an empty one, is entered from memory without
     * a request: it is pushed onto the bar and its children are shown and copied into bList. A
     * null list marks a leaf: drafts open the draft screen, any other type opens the mail list
     * with this folder's id, name, viewing user and the mailbox type chosen by userName.
     */
    private EmailCatalogTreeAdapter.OnItemClickListener onItemClickListener = new EmailCatalogTreeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(EmailCatalog catalog) {
            // Set before branching, so leaves and folders alike leave the clicked item's parent id
            // for onRestart.
            pCatalogId = catalog.getPid();

            List<EmailCatalog> childs = catalog.getSubcatalogs();
            if (childs != null) {
                //添加到导航栏
                catalogNav.addNavigationItem(catalog);
                catalogMap.put(catalog.getRecid(), catalog);
                catalogAdapter.refreshList(childs);
                bList.clear();
                bList.addAll(childs);
            } else {
                //进入邮件列表
                String mailboxtype = (!TextUtils.isEmpty(userName)) ? EmailListActivity.Menu_Submailbox : EmailListActivity.Menu_Mymailbox;
                String ctype = String.valueOf(catalog.getCtype());
                if (EmailCatalog.DRAFBOX.equals(ctype)) {
                    //进入邮件草稿页面
                    EmailDraftListActivity.startActivity(EmailCatalogTreeActivity.this);
                } else {
                    EmailListActivity.startEmailListActivity(EmailCatalogTreeActivity.this, catalog.getRecid(), catalog.getRecname(),
                            catalog.getViewuserid(), mailboxtype, ctype);
                }
            }
        }
    };

    private EmailOrganizationAdapter.OnDepartmentItemClickListener onDepartmentItemClickListener = new EmailOrganizationAdapter.OnDepartmentItemClickListener() {
        @Override
        public void onItemClick(EmailOrganization catalog) {
            // Only nodetype 0 entries descend; they are pushed onto the bar and into the map, and
            // refreshId moves with them so retries reload the same level.
            if (catalog.getNodetype() == 0) {
                //添加到导航栏
                organNav.addNavigationItem(catalog);
                organizationMap.put(catalog.getTreeid(), catalog);
                refreshId = catalog.getTreeid();
                refreshOrganizationList(refreshId);
            }
        }
    };

    private EmailOrganizationAdapter.OnPersonItemClickListener onPersonItemClickListener = new EmailOrganizationAdapter.OnPersonItemClickListener() {
        @Override
        public void onItemClick(EmailOrganization catalog) {
            // In SUBMAIL the person's tree id is parsed as the new userId and the folder panel
            // switches to that person; the root item, labelled with the person's name, comes back
            // only when the reload succeeds. In INSIDEMAIL the person's inbox opens directly,
            // titled with their name.
            if (menuid == TitleMenuEvent.SUBMAIL) {
                //跳转到子邮箱邮件目录页面
                userId = Integer.parseInt(catalog.getTreeid());
                userName = catalog.getTreename();
                catalogNav.clearItemViews();
                isSubCatalog = true;
                refreshCatalogList("");
                showCatalogList();
            } else if (menuid == TitleMenuEvent.INSIDEMAIL) {
                //跳转到内邮邮件列表界面
                String userString = catalog.getTreename() + "的邮件";
                EmailListActivity.startEmailListActivity(EmailCatalogTreeActivity.this, "", userString, Integer.parseInt(catalog.getTreeid()),
                        EmailListActivity.Menu_Inside, EmailCatalog.INBOX);
            }
        }
    };

    /**
     * 刷新邮件数量
     */
    private SimpleTask getCountTask;

    /**
     * The parameters shadow the bList and pCatalogId fields. The request asks for folders under
     * the given parent, adding "1001" as the subemail flag when a sub-mailbox is shown. On success
     * each listed folder copies mail and unread counts from the response entry with the same
     * recid, and folders without a match keep their old counts; e.g. list [a: 3 unread, b: 5
     * unread] and response [a: 1 unread] give a: 1, b: 5. Failures change nothing on screen.
     */
    private void refreshCount(final List<EmailCatalog> bList, final String pCatalogId) {
        if (getCountTask != null && getCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        getCountTask = new SimpleTask() {
            EmailCatalogTreeEntity entity = new EmailCatalogTreeEntity();

            @Override
            protected Object doInBackground(String... strings) {
                String subemail = (!TextUtils.isEmpty(userName)) ? "1001" : "";
                return entity.request("", pCatalogId, subemail, userId);
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    for (EmailCatalog catalog : bList) {
                        String recid = catalog.getRecid();//遍历bList，通过recid确定哪一个邮件目录发生了数量变化，找到变化项再修改bList
                        for (EmailCatalog aCatalog : entity.datalist) {
                            if (recid.equals(aCatalog.getRecid())) {
                                catalog.setMailcount(aCatalog.getMailcount());
                                catalog.setUnreadcount(aCatalog.getUnreadcount());
                                break;
                            }
                        }
                    }
                    catalogAdapter.refreshList(bList);
                }
            }
        };
        getCountTask.startTask();
    }

    /**
     * 加载邮件目录
     */
    private SimpleDialogTask refreshCatalogTask;

    /**
     * Loads the folders under the given parent for userId; every call here passes "", and that
     * empty parent also rebuilds the root item on success. A sub-mailbox keeps only INBOX and
     * OUTBOX folders, compared as strings of the ctype value. On failure the server message, or a
     * generic one when it is empty, is toasted and the list keeps its old content.
     */
    private void refreshCatalogList(final String pCatalogId) {
        if (refreshCatalogTask != null && refreshCatalogTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        refreshCatalogTask = new SimpleDialogTask(this) {
            EmailCatalogTreeEntity entity = new EmailCatalogTreeEntity();

            @Override
            public Object onAsync() {
                return entity.request("", pCatalogId, "", userId);
            }

            @Override
            public void onResult(Object result) {
                String response = (String) result;
                // Ends any pull-refresh indicator before the outcome is checked, so it stops on
                // failure too.
                catalogListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    List<EmailCatalog> childs = new ArrayList<>();
                    if (!TextUtils.isEmpty(userName)) {
                        for (EmailCatalog catalog : entity.datalist) {
                            String ctype = String.valueOf(catalog.getCtype());
                            if (EmailCatalog.INBOX.equals(ctype) || EmailCatalog.OUTBOX.equals(ctype)) {
                                childs.add(catalog);
                            }
                        }
                    } else {
                        childs.addAll(entity.datalist);
                    }
                    catalogAdapter.refreshList(childs);
                    if (TextUtils.isEmpty(pCatalogId)) {
                        addRootNav(0);
                    }
                } else {
                    if (!TextUtils.isEmpty(response)) {
                        onToastErrorMsg(response);
                        catalogAdapter.notifyDataSetChanged();
                    } else {
                        onToast(getString(R.string.alert_refreshlistfailed));
                        catalogAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        refreshCatalogTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * 刷新邮箱组织结构
     */
    private SimpleDialogTask refreshOrgaTask;

    /**
     * Same request pattern as refreshCatalogList for the organization tree, where an empty treeid
     * asks for the root level; success replaces the adapter's rows with the response list.
     */
    private void refreshOrganizationList(final String treeid) {
        if (refreshOrgaTask != null && refreshOrgaTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        organizationListView.setLoadingMoreEnabled(false);

        refreshOrgaTask = new SimpleDialogTask(this) {
            EmailOrganizationEntity entityOrgan = new EmailOrganizationEntity();

            @Override
            public Object onAsync() {
                return entityOrgan.request(treeid, "");
            }

            @Override
            public void onResult(Object result) {
                String response = (String) result;
                organizationListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    organAdapter.refreshList(entityOrgan.datalist);
                } else {
                    if (!TextUtils.isEmpty(response)) {
                        onToastErrorMsg(response);
                        organAdapter.notifyDataSetChanged();
                    } else {
                        onToast(getString(R.string.alert_refreshlistfailed));
                        organAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        refreshOrgaTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * 刷新子邮箱内邮员工列表
     */
    private SimpleDialogTask refreshInsideTask;

    /**
     * Loads the whole inside-mail staff list with no parent id; failure handling matches the other
     * loads.
     */
    private void refreshInsideList() {
        if (refreshInsideTask != null && refreshInsideTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        personListView.setLoadingMoreEnabled(false);

        refreshInsideTask = new SimpleDialogTask(this) {
            EmailInsideStaffEntity entityInside = new EmailInsideStaffEntity();

            @Override
            public Object onAsync() {
                return entityInside.request("");
            }

            @Override
            public void onResult(Object result) {
                String response = (String) result;
                personListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    insideAdapter.refreshList(entityInside.datalist);
                } else {
                    if (!TextUtils.isEmpty(response)) {
                        onToastErrorMsg(response);
                        insideAdapter.notifyDataSetChanged();
                    } else {
                        onToast(getString(R.string.alert_refreshlistfailed));
                        insideAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        refreshInsideTask.startTask(getString(R.string.alert_loaddatanow));
    }

    @Override
    public void onNavigationItemSelect(NavigateAble navigateAble) {
        // The catalog bar is in use in MYMAIL, or in SUBMAIL while a picked person's catalogs show.
        // Otherwise the item comes from the organization bar, and the casts rely on this split.
        if (menuid == TitleMenuEvent.MYMAIL || (menuid == TitleMenuEvent.SUBMAIL && isSubCatalog
                && catalogLayout.getVisibility() == View.VISIBLE)) {
            // The cast matches the bar split described above; an empty id or an item missing from
            // catalogMap is ignored.
            String catalogid = ((EmailCatalog) navigateAble).getRecid();
            EmailCatalog catalog = catalogMap.get(catalogid);
            if (!TextUtils.isEmpty(catalogid) && catalog != null) {
                // The root clears pCatalogId and reloads from the server, which also rebuilds the
                // bar's root item.
                if (INIT_ID.equals(catalogid)) {
                    pCatalogId = "";
                    refreshCatalogList("");
                } else {
                    // Non-root folders show their children only after refreshCount succeeds, and
                    // they get fresh counts on the way; a folder without children does nothing.
                    List<EmailCatalog> childs = catalog.getSubcatalogs();
                    if (childs != null) {
                        pCatalogId = catalogid;
                        bList.clear();
                        bList.addAll(childs);
                        refreshCount(childs, catalogid);
                    }
                }
            }
        } else {
            String treeid = ((EmailOrganization) navigateAble).getTreeid();
            EmailOrganization organization = organizationMap.get(treeid);
            if (!TextUtils.isEmpty(treeid) && organization != null) {
                // The root level is requested with an empty id, so INIT_ID maps to "" here,
                // matching the initial load.
                if (INIT_ID.equals(treeid)) {
                    refreshId = "";
                } else {
                    refreshId = treeid;
                }
                refreshOrganizationList(refreshId);
            }
        }
    }

    /**
     * Each show method makes exactly one of the three panels visible and hides the other two.
     */
    private void showCatalogList() {
        catalogLayout.setVisibility(View.VISIBLE);
        organLayout.setVisibility(View.GONE);
        insideLayout.setVisibility(View.GONE);
    }

    private void showOrganizationList() {
        catalogLayout.setVisibility(View.GONE);
        organLayout.setVisibility(View.VISIBLE);
        insideLayout.setVisibility(View.GONE);
    }

    private void showInsideList() {
        catalogLayout.setVisibility(View.GONE);
        organLayout.setVisibility(View.GONE);
        insideLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 接收邮件
     */
    private SimpleTask receiveTask;

    /**
     * Asks the server to fetch new mail once at creation; success has no visible effect, while
     * errors and timeouts are reported as toasts through handleResponse.
     */
    private void receiveMails() {
        if (receiveTask != null && receiveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        receiveTask = new SimpleTask() {
            EmailReceiveEntity entity = new EmailReceiveEntity();

            @Override
            protected String doInBackground(String... strings) {
                return entity.request();
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                entity.handleResponse(result, new BaseResponseEntity.OnResponseListener() {
                    @Override
                    public void onError(int status, String errmsg) {
                        onToastErrorMsg(errmsg);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_linktimeout));
                    }

                    @Override
                    public void onSuccess(String count, BaseResponseEntity baseResponseEntity) {

                    }
                });
            }
        };
        receiveTask.startTask();
    }
}
