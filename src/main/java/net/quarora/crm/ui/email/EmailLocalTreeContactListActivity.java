/*
 * Lets the user pick email recipients from a contact tree or from keyword search results, and
 * hands the picks back to the caller as the activity result. Tree levels load through a dialog
 * task keyed by tree id, and the navigation bar keeps the path of opened folders so any level can
 * be reloaded. Search results come in pages of twenty, through the same dialog task field for a
 * fresh search and a separate task for further pages. Both adapters report checkbox changes to
 * addContact and removeContact, which keep an icon map and an address list in step. The shared
 * address list is then passed to the other adapter so both lists show the same checks.
 */
package net.quarora.crm.ui.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.entity.email.EmailInnerContactListEntity;
import net.quarora.crm.data.entity.email.EmailInnerContactSearchListEntity;
import net.quarora.crm.data.model.contact.InnerContactModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailLocalContactSearchListAdapter;
import net.quarora.crm.ui.adapter.email.EmailLocalContactTreeListAdapter;
import net.quarora.crm.widget.emailtextarea.EmailContactListModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EmailLocalTreeContactListActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {
    @BindView(R.id.treeselect_listview)
    XRecyclerView tree_listview;
    @BindView(R.id.region_select_navigationbar)
    NavigationBar navBar;
    @BindView(R.id.layout_search)
    LinearLayout layout_search;
    @BindView(R.id.searchlistview)
    CustomizeXRecyclerView searchlistview;
    @BindView(R.id.searchview)
    SearchView searchview;
    @BindView(R.id.contact_mutiple_scrollicon)
    LinearLayout scrollIconView;
    @BindView(R.id.contact_mutiplechoice_submit)
    TextView btn_submit;

    /**
     * Used only for search load-more pages, so a page can load while no dialog task is running.
     */
    private SimpleTask loadDataTask;
    /**
     * Shared by tree loads and fresh searches; while one of them is running, a new tree load or
     * search is ignored.
     */
    private SimpleDialogTask refreshTask;

    private EmailLocalContactTreeListAdapter treeadatper;
    /**
     * Row list the tree adapter is built on.
     */
    private List<InnerContactModel> treeData_contacts = new ArrayList<InnerContactModel>();
    /**
     * True while the search panel is open; the back button uses it to close the panel instead of
     * the activity.
     */
    private boolean showSearchview;
    private EmailLocalContactSearchListAdapter searchListAdapter;
    /**
     * Keyed by email address; each icon's tag holds the EmailContactListModel that is returned on
     * submit. Its size is the selection count shown on the confirm button. Insertion order is
     * kept, so the result lists contacts in the order they were picked.
     */
    private Map<String, ImageView> scrollIconMap = new LinkedHashMap<String, ImageView>();
    /**
     * The same addresses as the icon map, passed to both adapters through setLastSelected so they
     * can mark checked rows.
     */
    private List<String> checklist = new ArrayList<String>();
    private List<InnerContactModel> listData_contacts = new ArrayList<InnerContactModel>();
    /**
     * Keyword of the search whose results are shown; load-more pages ask for this keyword.
     */
    private String searchKeyword = "";


    /**
     * Intent extra holding the navigation title; read in onCreate.
     */
    public static final String TITLE = "title";
    /**
     * Result extra holding the selected contacts, wrapped in SerializableParams.
     */
    public static final String Selected = "selected";

    public static void startActivity(Context context,String title) {
        Intent intent = new Intent(context,EmailLocalTreeContactListActivity.class);
        intent.putExtra(TITLE,title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_localcontact_treelist);
        // Must run before initview, which uses every bound field.
        ButterKnife.bind(this);
        initview();
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TITLE));
        // Opens the search panel and hides this button until the panel is closed again.
        getDefaultNavigation().setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchview = true;
                layout_search.setVisibility(View.VISIBLE);
                getDefaultNavigation().getRightButton().hide();
            }
        });
        // With the search panel open, the first press only closes it; the next press finishes the
        // activity.
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showSearchview)
                {
                    layout_search.setVisibility(View.GONE);
                    getDefaultNavigation().getRightButton().show();
                    showSearchview = false;
                }
                else
                    finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Wires both lists, their selection callbacks and the submit button, then loads the first tree
     * level.
     */
    private void initview() {
            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            tree_listview.setLayoutManager(manager);
            // Each tree level is fetched whole, so paging and pull-to-refresh are turned off here.
            tree_listview.setLoadingMoreEnabled(false);
            tree_listview.setPullRefreshEnabled(false);
            treeadatper = new EmailLocalContactTreeListAdapter(this,treeData_contacts);
            // Opening a folder pushes it onto the navigation bar and then loads its children by
            // the folder's tree id.
            treeadatper.setOnItemClickListener(new EmailLocalContactTreeListAdapter.OnItemClickListener() {
                @Override
                public void onDirClick(InnerContactModel model) {
                    navBar.addNavigationItem(model);
                    refreshList(model.getTreeid());
                }
            });
            treeadatper.setOnCheckBoxSelectedListener(new EmailLocalContactTreeListAdapter.OnCheckBoxSelectedListener() {
                @Override
                public boolean validate(boolean newCheckedStat) {
                    // Every check change is accepted.
                    return true;
                }

                @Override
                public void onSelected(InnerContactModel model, boolean selectedOrRemove) {
                    if (selectedOrRemove) {
                        addContact(model);
                    } else {
                        removeContact(model.getEmailAddress());
                    }
                    // For example, with three contacts picked the button reads the confirm text
                    // followed by "(3)"; with none it reads the plain confirm text.
                    btn_submit.setText(scrollIconMap.size() == 0 ? getString(R.string.common_confirm)
                            : getString(R.string.common_confirm) + "(" + scrollIconMap.size() + ")"
                    );
                    // Keeps the search list's checks in step with a change made in the tree.
                    searchListAdapter.setLastSelected(checklist);
                }
            });

            tree_listview.setAdapter(treeadatper);
            navBar.setOnNavigationListener(this);
            layout_search.setVisibility(View.GONE);
            // The root item must be on the bar before any folder is pushed onto it.
            initRootNav();
            searchview.setHint(getString(R.string.common_pleaseinput));
            searchview.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard before starting a fresh search.
                    CoreCommonUtil.keyboardControl(EmailLocalTreeContactListActivity.this,false,v);
                    refreshSearchList();
                }
            });
            // Pull-to-refresh starts the search again from the first page; load-more fetches the
            // next page for the stored keyword.
            searchlistview.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    refreshSearchList();
                }

                @Override
                public void onLoadMore() {
                    loadMoreSearchList();
                }
            });
            searchlistview.setFootViewText(getString(R.string.alert_loaddatanow), getString(R.string.alert_nomoredata));
            searchListAdapter = new EmailLocalContactSearchListAdapter(this, listData_contacts);
            searchListAdapter.setOnCheckBoxSelectedListener(new EmailLocalContactSearchListAdapter.OnCheckBoxSelectedListener() {
                @Override
                public boolean validate(boolean newCheckedStat) {
                    // Every check change is accepted.
                    return true;
                }

                @Override
                public void onSelected(InnerContactModel model, boolean selectedOrRemove) {
                    if (selectedOrRemove) {
                        addContact(model);
                    } else {
                        removeContact(model.getEmailAddress());
                    }
                    btn_submit.setText(scrollIconMap.size() == 0 ? getString(R.string.common_confirm)
                            : getString(R.string.common_confirm) + "(" + scrollIconMap.size() + ")"
                    );
                    // Keeps the tree's checks in step with a change made in the search results.
                    treeadatper.setLastSelected(checklist);
                }
            });
            searchlistview.setAdapter(searchListAdapter);
            searchview.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus)
                        CoreCommonUtil.keyboardControl(EmailLocalTreeContactListActivity.this,false,v);
                }
            });
            // Clearing focus lets the focus listener hide the keyboard; returning false leaves the
            // touch to the list so scrolling still works.
            searchlistview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    searchview.getEditText().clearFocus();
                    return false;
                }
            });
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing picked, a toast is shown and the activity stays open.
                    if (scrollIconMap.size() == 0) {
                        onToast(getString(R.string.alert_pleaseselectpeople));
                    } else {
                        Intent intent = new Intent();
                        Map<String, EmailContactListModel> selected = new LinkedHashMap<String, EmailContactListModel>();
                        // Walks the icons in the order they were picked and re-keys their tag
                        // models by address.
                        for (ImageView item : scrollIconMap.values()) {
                            EmailContactListModel model = (EmailContactListModel) item.getTag();
                            selected.put(model.getAddress(),model);
                        }
                        intent.putExtra(Selected, new SerializableParams(selected));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
            // Loads the first level with the same tree id that initRootNav gives the root item.
            refreshList("");
    }

    @Override
    public void onNavigationItemSelect(NavigateAble item) {
        // Reloads the level of the tapped breadcrumb; the cast holds because only
        // InnerContactModel items are added to the bar here.
        refreshList(((InnerContactModel)item).getTreeid());
    }

    /**
     * The root breadcrumb is named after the enterprise of the user found for the app's last
     * original account.
     */
    protected void initRootNav() {
        InnerContactModel nav = new InnerContactModel();
        nav.setNodetype(1);
        nav.setTreeid("");
        nav.setTreename(UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount())
                .getEnterprise());
        navBar.addNavigationItem(nav);
    }

    /**
     * Builds the 42dp icon for a picked contact, with its tag model carrying the tree id as user
     * id, the email address and the tree name, and registers it under the address.
     */
    private void addContact(InnerContactModel model) {
        // 生成ImageView
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.img_contact_default);
        icon.setPadding(5, 5, 5, 5);
        EmailContactListModel Temp = new EmailContactListModel();
        Temp.setUserid(model.getTreeid());
        Temp.setAddress(model.getEmailAddress());
        Temp.setName(model.getTreename());
        icon.setTag(Temp);

        // An icon value that is present and not this excluded constant is shown as an image: a
        // content URI is loaded as it is, any other value is treated as a file id on the file
        // service. Otherwise the default contact drawable is used.
        if (!TextUtils.isEmpty(model.getIcon())&&!model.getIcon().equals("00000000-0000-0000-0000-000000000000")) {
            if(model.getIcon().startsWith("content")) {
                QuaroraImageLoader.getInstance().displayImage(model.getIcon(), icon);
            }
            else {
                QuaroraImageLoader.getInstance().displayImage("http://crm.example:701/api/fileservice/read?fileid="+model.getIcon(),icon);
            }
        } else {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_email_contact_default, icon);
        }

        if (scrollIconMap == null) {
            scrollIconMap = new LinkedHashMap<String, ImageView>();
        }
        // Both the list and the map are keyed by address, so the same address identifies the
        // contact when it is removed.
        checklist.add(model.getEmailAddress());
        scrollIconMap.put(model.getEmailAddress(), icon);
        int wh = CoreScreenUtil.dip2px(this, 42f);
        LinearLayout.LayoutParams iconLayoutParms = new LinearLayout.LayoutParams(wh, wh);
        // Index 0 puts the newest pick at the front of the icon strip.
        scrollIconView.addView(icon, 0, iconLayoutParms);
    }

    /**
     * Removes the icon view and its map entry, then the first matching address in the list.
     */
    private void removeContact(String emailAddress) {
        if (scrollIconMap != null) {
            scrollIconView.removeView(scrollIconMap.get(emailAddress));
            scrollIconMap.remove(emailAddress);
        }
        checklist.remove(emailAddress);

    }

    /**
     * Loads one tree level by id behind a wait dialog; the call is dropped if another dialog task
     * is still running.
     */
    private void refreshList(String treeid) {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        refreshTask = new SimpleDialogTask(this) {
            EmailInnerContactListEntity entity = new EmailInnerContactListEntity();
            @Override
            public Object onAsync() {
                // Runs off the UI thread; the returned status string decides the outcome, and the
                // fetched rows are read from entity.data.
                return entity.requestJson(treeid);
            }

            @Override
            public void onResult(Object o) {
                String result = (String) o;
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    // Replaces the rows on screen with the rows of the loaded level.
                    treeadatper.refreshList(entity.data);
                } else {
                    // A non-empty status is shown as the error text itself; an empty one gets the
                    // generic load-failed message.
                    if (!TextUtils.isEmpty(result)) {
                        onToastErrorMsg(result);
                    } else {
                        onToastErrorMsg(getString(R.string.alert_getdatafailed));
                    }
                }
            }
        };
        refreshTask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * Starts a new search from the first page; the call is dropped if a dialog task is running,
     * and a running load-more is cancelled.
     */
    private void refreshSearchList() {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
            // Ends the footer's loading state of the cancelled load-more before the page index is
            // reset.
            searchlistview.loadMoreComplete();
        }
        searchlistview.resetPageIndex();
        // Stored so later load-more pages ask for this keyword even if the text box is edited
        // afterwards.
        searchKeyword = searchview.getEditText().getText().toString();
        // Load-more stays off until handleResult decides whether another page exists.
        searchlistview.setLoadingMoreEnabled(false);
        refreshTask = new SimpleDialogTask(this) {
            EmailInnerContactSearchListEntity entity = new EmailInnerContactSearchListEntity();
            // Captured after the reset, so a fresh search always asks for the first page.
            int pageIndex = searchlistview.getPageIndex();
            String keyword = searchKeyword;

            @Override
            public Object onAsync() {
                return entity.requestJson(keyword, pageIndex);
            }

            @Override
            public void onResult(Object o) {
                String result = (String) o;
                // The pull header is closed whatever the outcome.
                searchlistview.refreshComplete(CoreTimeUtils.getNowTime());
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    handleResult(true, entity.data.datalist);
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        onToastErrorMsg(result);
                        // On failure the rows already shown are kept and only redrawn.
                        searchListAdapter.notifyDataSetChanged();
                    } else {
                        onToastErrorMsg(getString(R.string.alert_getdatafailed));
                        searchListAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        refreshTask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * Fetches the next search page; the call is dropped while an earlier load-more is still
     * running.
     */
    private void loadMoreSearchList() {
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        loadDataTask = new SimpleTask() {
            // The page index that handleResult advanced after the last full page.
            int pageIndex = searchlistview.getPageIndex();
           EmailInnerContactSearchListEntity entity = new EmailInnerContactSearchListEntity();
            String keyword = searchKeyword;

            @Override
            protected String doInBackground(String... params) {
                return entity.requestJson(keyword, pageIndex);
            }

            @Override
            protected void onPostExecute(Object result) {
                String adatpterResult = (String) result;
                // The footer is reset on every outcome, so a failed page can be asked for again.
                searchlistview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(adatpterResult)) {
                    handleResult(false, entity.data.datalist);
                } else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        loadDataTask.startTask();
    }

    /**
     * Shows a result page and decides from its size whether more pages exist. A full page has 20
     * items: with 20 rows the page index moves on and load-more stays on; with 7 rows no further
     * page is asked for and the footer shows the no-more text.
     */
    private void handleResult(boolean refresh, List<InnerContactModel> list) {
        // A missing list leaves the rows and the load-more state unchanged.
        if (list == null) {
            return;
        }
        // A fresh search replaces the rows, while a load-more page is appended to them.
        if (refresh) {
            searchListAdapter.refreshList(list);
            searchlistview.setLoadingMoreEnabled(true);
        } else {
            searchListAdapter.addList(list);
        }

        if (list.size() < 20) {
            searchlistview.setLoadingMoreEnabled(false);
            searchlistview.setNoMore(true);
        } else {
            searchlistview.addPageIndex();
            searchlistview.setLoadingMoreEnabled(true);
        }
    }


}
