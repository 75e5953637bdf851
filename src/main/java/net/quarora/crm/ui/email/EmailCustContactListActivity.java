/*
 * Lets the user search customer contacts page by page, tick several of them and hand the choice
 * back to the calling screen. Searching, pulling down or tapping the empty view runs refreshList,
 * which fetches the first page for the typed keyword in a dialog task. Scrolling to the end runs
 * loadMoreList for the next page. handleResult feeds both into the adapter and decides whether
 * more pages may load. Checkbox callbacks keep checkBoxSelected and the strip of chosen-contact
 * icons in step, keyed by contact id, and the confirm button returns the choice keyed by email
 * address with RESULT_OK.
 */
package net.quarora.crm.ui.email;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.entity.customer.CustomerContactListEntity;
import net.quarora.crm.data.model.email.EmailCustContactModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailCustContactListAdapter;
import net.quarora.crm.widget.emailtextarea.EmailContactListModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EmailCustContactListActivity extends BasicSherlockActivity {

    /**
     * Intent extra key for the navigation title that startActivity passes in.
     */
    public static final String TITLE = "title";
    /**
     * Result extra key under which the confirm button stores the chosen contacts, wrapped in
     * SerializableParams.
     */
    public static final String Selected = "selected";

    /**
     * Both task fields are kept so that a running task can be detected, which stops a second
     * refresh or load-more from starting over it, and so that onDestroy can cancel it.
     */
    private SimpleDialogTask refreshTask;
    private SimpleTask loadMoreTask;
    /**
     * Keyword of the search whose results are shown; load-more pages ask for this keyword.
     */
    private String searchKeyword = "";

    private EmailCustContactListAdapter adapter;
    /**
     * Ticked contacts keyed by contact id; the LinkedHashMap keeps tick order, which becomes the
     * order of the returned result.
     */
    private Map<String, EmailCustContactModel> checkBoxSelected = new LinkedHashMap<>();
    /**
     * Icon view for each ticked contact, keyed by contact id, so removeContact can find the view
     * to take out of scrollIconView; it is created on the first tick.
     */
    private Map<String, ImageView> scrollIconMap;
    /**
     * Backing list given to the adapter, whose refreshList and addList replace or extend the rows.
     */
    private List<EmailCustContactModel> listData_contacts = new ArrayList<>();

    @BindView(R.id.listview)
    CustomizeXRecyclerView listview;

    @BindView(R.id.searchview)
    SearchView searchview;

    @BindView(R.id.contact_mutiple_scrollicon)
    LinearLayout scrollIconView;

    @BindView(R.id.contact_mutiplechoice_submit)
    TextView btn_submit;

    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;


    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, EmailCustContactListActivity.class);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_custcontact);
        // Binding has to come before initview, which uses the bound views.
        ButterKnife.bind(this);
        initview();
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TITLE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task that is still running is cancelled so that its result is not applied to a
        // destroyed screen.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void initview() {
        adapter = new EmailCustContactListAdapter(this, listData_contacts);
        adapter.setOnCheckBoxSelectedListener(new EmailCustContactListAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(EmailCustContactModel model, boolean isChcked) {
                if (isChcked) {
                    addContact(model);
                } else {
                    removeContact(model);
                }
                // With three contacts ticked the label reads as the confirm text followed by
                // "(3)"; with none it is the bare confirm text.
                btn_submit.setText(checkBoxSelected.size() == 0 ? getString(R.string.common_confirm) : getString(R.string.common_confirm) + "(" + checkBoxSelected.size() + ")");
            }
        });
        listview.setAdapter(adapter);
        // Losing focus hides the soft keyboard, and touching the list clears focus, so scrolling
        // the list also dismisses it.
        searchview.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CoreCommonUtil.keyboardControl(EmailCustContactListActivity.this, false, v);
                }
            }
        });
        searchview.setHint("请输入关键字");
        searchview.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(EmailCustContactListActivity.this, false, v);
                // The list's refresh reaches refreshList through the loading listener below, and
                // refreshList reads the typed keyword there.
                listview.refresh();
            }
        });
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchview.getEditText().clearFocus();
                // Returning false leaves the touch to the list, so scrolling still works.
                return false;
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected.size() == 0) {
                    onToast(getString(R.string.alert_pleaseselectpeople));
                } else {
                    Intent intent = new Intent();
                    // The result map is keyed by email address. Two ticked contacts that share an
                    // address therefore yield one entry, holding the later contact's data at the
                    // earlier one's position.
                    Map<String, EmailContactListModel> selectedContacts = new LinkedHashMap<>();
                    for (EmailCustContactModel entity : checkBoxSelected.values()) {
                        EmailContactListModel model = new EmailContactListModel();
                        model.setName(entity.getName());
                        model.setUserid(entity.getContactid());
                        model.setAddress(entity.getEmailaddress());
                        selectedContacts.put(entity.getEmailaddress(), model);
                    }

                    intent.putExtra(Selected, new SerializableParams(selectedContacts));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        // Tapping the empty view calls refreshList directly as a retry.
        listview.setEmptyView(emptyview);
        emptyview.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                refreshList();
            }
        });

        // Starts the first load as soon as the screen is built.
        listview.refresh();
        btn_submit.setText(checkBoxSelected.size() == 0 ? getString(R.string.common_confirm) : getString(R.string.common_confirm) + "(" + checkBoxSelected.size() + ")");
    }

    /**
     * Records a ticked contact and inserts its avatar at index 0 of the icon strip, so the most
     * recently ticked contact is shown first.
     */
    private void addContact(EmailCustContactModel model) {
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.img_contact_default);
        icon.setPadding(5, 5, 5, 5);
        String iconUrl = model.getIconUrl();
        // If an icon record is stored for this id, its local path is shown through the head-image
        // scheme; otherwise the image is requested from the file service by id.
        if (EntityIconDALEx.get().isExist(iconUrl)) {
            EntityIconDALEx iconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(iconUrl);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(iconDALEx.getIconpath()), icon);
        } else {
            QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + iconUrl, icon);
        }
        checkBoxSelected.put(model.getContactid(), model);
        if (scrollIconMap == null) {
            scrollIconMap = new HashMap<>();
        }
        scrollIconMap.put(model.getContactid(), icon);
        // Each icon is a 42dp square, converted to pixels for the screen density.
        int w = CoreScreenUtil.dip2px(this, 42);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(w, w);
        scrollIconView.addView(icon, 0, iconParam);
    }

    /**
     * Reverses addContact by removing the contact's icon view and its entries in both maps, looked
     * up by contact id.
     */
    private void removeContact(EmailCustContactModel model) {
        if (scrollIconMap != null) {
            scrollIconView.removeView(scrollIconMap.get(model.getContactid()));
            scrollIconMap.remove(model.getContactid());
        }
        checkBoxSelected.remove(model.getContactid());
    }

    /**
     * Reloads the list from the first page for the keyword now typed. A refresh already in
     * progress makes this call do nothing. A running load-more is cancelled and its footer closed,
     * so its page cannot be appended after the new first page.
     */
    private void refreshList() {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) return;
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
            listview.loadMoreComplete();
        }
        // The page index returns to the first page, and load-more stays off until handleResult
        // gets a successful list, so after a failed refresh it stays off.
        listview.resetPageIndex();
        listview.setLoadingMoreEnabled(false);
        // Stored so that later load-more pages query the same keyword even if the search box is
        // edited afterwards.
        searchKeyword = searchview.getEditText().getText().toString();
        refreshTask = new SimpleDialogTask(this) {
            int pageIndex = 1;
            String keyword = searchKeyword;
            CustomerContactListEntity entity = new CustomerContactListEntity();

            @Override
            protected void onPreExecute() {
                // The page index is read after resetPageIndex above, so this request asks for the
                // first page.
                pageIndex = listview.getPageIndex();
            }

            @Override
            public Object onAsync() {
                // requestJson fills entity.data on success and returns a status string, which
                // onResult compares with the success tag.
                return entity.requestJson(keyword, pageIndex);
            }

            @Override
            public void onResult(Object result) {
                String resultString = (String) result;
                // The pull-to-refresh header is closed with the server time as its last-refresh
                // stamp, whatever the outcome.
                listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(resultString)) {
                    if (listview.isInit() == false) {
                        listview.setInit(true);
                    }
                    handleResult(true, entity.data.datalist);
                } else if (!TextUtils.isEmpty(resultString)) {
                    onToastErrorMsg(resultString);
                    adapter.notifyDataSetChanged();
                } else {
                    onToast(getString(R.string.alert_refreshlistfailed));
                    adapter.notifyDataSetChanged();
                }
            }
        };
        refreshTask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * Fetches the page that the list's page index points to and appends it. The keyword and page
     * index are captured when the task is built, and a load-more that is still running makes this
     * call do nothing.
     */
    private void loadMoreList() {
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) return;
        loadMoreTask = new SimpleTask() {
            String keyword = searchKeyword;
            int pageindex = listview.getPageIndex();
            CustomerContactListEntity entity = new CustomerContactListEntity();

            @Override
            protected Object doInBackground(String... params) {
                return entity.requestJson(keyword, pageindex);
            }

            @Override
            protected void onPostExecute(Object result) {
                String code = (String) result;
                // On failure the rows and page index stay as they were, so the next scroll to the
                // end asks for the same page again.
                listview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(false, entity.data.datalist);
                } else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        loadMoreTask.startTask();
    }

    @SuppressWarnings("unchecked")
    private void handleResult(boolean isRefresh, List<EmailCustContactModel> resultList) {
        if (resultList == null) {
            return;
        }
        if (isRefresh) {
            adapter.refreshList(resultList);
            listview.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(resultList);
        }

        // A page with fewer than 20 entries is the last one
        if (resultList.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            // Only a full page advances the index. For example, a first page of 20 moves the index
            // on so the next load-more asks for page two, and a later page of 7 turns loading off.
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }
    }
}
