/*
 * Shows a paged list whose content depends on the title passed in the launch intent: recent
 * emails, recent attachments, or, for any other title, transfer records for one mail id. onCreate
 * reads the title and mail id, then builds the filter panel and the list, and the list's refresh
 * and load-more callbacks start background requests. Each request step picks its entity type again
 * from the title. Filter state lives in relatedMySelf and relatedSendOrReceive:
 * initFilterCondition seeds them, and getFilterCondition overwrites them from the filter map
 * before each request. onDestroy cancels running tasks and removes the filter bus registered under
 * busid.
 */
package net.quarora.crm.ui.email;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.navigation.NavigationText;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.entity.email.Email2AndFroAttachEntity;
import net.quarora.crm.data.entity.email.Email2AndFroListEntity;
import net.quarora.crm.data.entity.email.EmailTransferRecordEntity;
import net.quarora.crm.data.model.email.Email2AndFro;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.Email2AndFroAdapter;
import net.quarora.crm.ui.email.widget.Email2andFroConditionView;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.filterfield.FieldFilterFactory;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.BCContactNavigationFilterLabelButton;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.model.email.EmailCatalog;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class Email2AndFroListActivity extends BasicSherlockActivity {

    /**
     * Key under which this screen's filter bus is registered in CrmObjectCache and later removed.
     * It is a fixed string, so every instance of this screen uses the same key.
     */
    private static final String busid = "Email2AndFroListActivity";
    public static final String Tag_Title = "title";
    public static final String Tag_MailId = "mailId";

    @BindView(R.id.empty_view)
    ListViewEmptyLayout emptyView;
    @BindView(R.id.email_2andfro_list_view)
    CustomizeXRecyclerView listView;

    private Email2AndFroAdapter adapter;

    @BindView(R.id.email_2andfro_filter_container)
    FilterLabelContainerView filterContainer;
    @BindView(R.id.email_2andfro_list_scrollbar)
    FilterLabelScrollBar filterScrollbar;
    private BaseFilterEvent filterEvent;
    private BCContactNavigationFilterLabelButton filter_button;
    private Email2andFroConditionView filter_condition;

    private SimpleDialogTask refreshDataTask;
    private SimpleTask loadDataTask;

    private String title;
    private String mailid;

    /**
     * The title chooses which data set the screen loads and must not be null, because onCreate
     * calls title.equals directly on it.
     */
    public static void startEmail2AndFroListActivity(Context context, String title, String mailId) {
        Intent intent = new Intent(context, Email2AndFroListActivity.class);
        intent.putExtra(Tag_Title,title);
        intent.putExtra(Tag_MailId,mailId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_2andfro_list);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(Tag_Title);
        mailid = getIntent().getStringExtra(Tag_MailId);
        NavigationText navigationText = getDefaultNavigation();
        navigationText.setTitle(title);
        // The search button opens the filter panel. It is left off only for the inner-send-record
        // title, for which initFilterCondition adds no filter items.
        if(!title.equals(getString(R.string.email_innersendrecord))){
            navigationText.setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter_button.clickButton();
                }
            });
        }
        // initFilter must run before initView, because initView ends in refreshList, whose
        // onPreExecute reads filterEvent, and filterEvent is only assigned in initFilter.
        initFilter();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks in RUNNING state are cancelled. AsyncTask skips onPostExecute for a cancelled
        // task, so its result handlers will not touch the views of the destroyed screen.
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshDataTask.cancel(true);
        }

        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        // Undoes the registration made in initFilter.
        CrmObjectCache.getInstance().removeFilterEventBus(busid);
    }

    /**
     * Puts the condition view both in the container and behind the navigation button, then
     * registers container, button, scrollbar and event on the bus keyed by busid. When filters
     * change, refreshPage calls listView.refresh, which reaches refreshList through the onRefresh
     * callback.
     */
    private void initFilter() {
        filter_button = new BCContactNavigationFilterLabelButton(this);
        filter_condition = new Email2andFroConditionView(this, initFilterCondition());
        filterContainer.addContentView(filter_condition.getViewId(),filter_condition);
        filter_button.setContentView(filter_condition);
        filterEvent = new BaseFilterEvent() {
            @Override
            public void refreshPage() {
                listView.refresh();
            }
        };
        CrmObjectCache.getInstance().getFilterEventBus(busid)
                .register(filterContainer, filter_button, filterScrollbar, filterEvent);
    }

    /**
     * Builds filter fields only for the recent-email and recent-attachment titles; any other title
     * gets an empty list. It also seeds relatedMySelf, which the first request uses before the
     * user opens the filter: 1 for emails, 2 for attachments. Both branches use control type 3 and
     * keep only the models FieldFilterFactory can turn into items.
     */
    private List<AbsFilterModel> initFilterCondition(){
        List<AbsFilterModel> filter_items = new ArrayList<>();
        if(title.equals(getString(R.string.email_recentemail))){
            String[] ary_sendmode = {"与自己的往来", "与所有用户的往来"};
            String[] ary_receivemode = {"所有邮件", "收到的邮件", "发出的邮件"};
            List<FieldFilterDesModel> fieldModels = new ArrayList<>();
            fieldModels.add(addOneFieldModel("邮件范围", RANGE, 3, ary_sendmode));
            fieldModels.add(addOneFieldModel("邮件类型", TYPE, 3, ary_receivemode));
            for (FieldFilterDesModel fieldModel : fieldModels) {
                AbsFilterModel item = FieldFilterFactory.initByType(this, fieldModel);
                if (null != item) {
                    filter_items.add(item);
                }
            }
            // This default stays in place until getFilterCondition finds a RANGE value in the
            // filter map.
            relatedMySelf = 1;
        }else if(title.equals(getString(R.string.email_recentattachment))){
            String[] ary_sendmode = {"当前邮件的附件", "与自己往来的附件", "与所有用户往来的附件"};
            String[] ary_receivemode = {"所有附件", "收到的附件", "发出的附件"};
            List<FieldFilterDesModel> fieldModels = new ArrayList<>();
            fieldModels.add(addOneFieldModel("附件范围", RANGE, 3, ary_sendmode));
            fieldModels.add(addOneFieldModel("附件类型", TYPE, 3, ary_receivemode));
            for (FieldFilterDesModel fieldModel : fieldModels) {
                AbsFilterModel item = FieldFilterFactory.initByType(this, fieldModel);
                if (null != item) {
                    filter_items.add(item);
                }
            }
            // The attachment range offers three options against two for emails, and its default is
            // 2 rather than 1.
            relatedMySelf = 2;
        }
        return filter_items;
    }

    /**
     * Describes one filter field. The options are joined with commas into the sourceId of a JSON
     * datasource whose sourceKey is "emailfilter", so {"A","B","C"} becomes "A,B,C". fieldname
     * becomes the key under which the chosen value later appears in the filters map that
     * getFilterCondition reads.
     */
    private FieldFilterDesModel addOneFieldModel(String fieldlabel, String fieldname, int controltype, String[] ary_items) {
        String items = StringUtils.join(ary_items, ",");
        FieldFilterDesModel models = new FieldFilterDesModel();
        models.setFieldlabel(fieldlabel);
        models.setFieldname(fieldname);
        models.setControltype(controltype);
        models.setXwstatus(1);
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sourceKey","emailfilter");
            jsonObject.put("sourceId",items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject.toString yields at least "{}", so this check passes and the datasource is
        // set.
        if (!TextUtils.isEmpty(jsonObject.toString())){
            viewConfigModel.setDatasource(jsonObject.toString());
        }
        models.setViewconfig(viewConfigModel);
        return models;
    }

    /**
     * Tapping the empty view and pulling to refresh both lead to refreshList, and scrolling to the
     * end leads to loadMoreList. The adapter starts empty, and the first load is started by
     * calling refreshList directly at the end.
     */
    private void initView(){
        emptyView.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                listView.refresh();
            }
        });
        listView.setEmptyView(emptyView);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        List<Email2AndFro> models = new ArrayList<>();
        adapter = new Email2AndFroAdapter(this,models);
        adapter.setOnAttachItemClickListener(onAttachItemClickListener);
        listView.setAdapter(adapter);
        refreshList();
    }

    /**
     * Rows of type 0 open the email detail screen in the inbox submailbox, and rows of type 1 are
     * attachments that are opened or downloaded. Any other type does nothing.
     */
    private Email2AndFroAdapter.OnAttachItemClickListener onAttachItemClickListener = new Email2AndFroAdapter.OnAttachItemClickListener() {
        @Override
        public void onItemClick(Email2AndFro model) {
            if(model.getType()==0){
                EmailDetailActivity.startEmailDetailActivity(Email2AndFroListActivity.this,model.getId(),EmailListActivity.Menu_Submailbox,EmailCatalog.INBOX);
            }else if(model.getType()==1){
                // The row id is also used as the download URL, which is how an earlier download of
                // the same attachment is found again.
                DownloadBeanDALEx tempDownloadBean = getDownloadBean(model);
                // state 3: the attachment is already downloaded
                if (tempDownloadBean.getDownloadstate() == 3) {
                    DownloadOperateUtil.openDownload(tempDownloadBean, Email2AndFroListActivity.this);
                } else {
                    DownloadOperateUtil.startDownload(tempDownloadBean, Email2AndFroListActivity.this);
                }
            }
        }
    };

    /**
     * Reuses the stored download record whose URL equals the row id. If there is none, a new
     * record is built with a random UUID, the file name from key1, its suffix as extension, the
     * size as text, and a folder on external storage under the email attachment path.
     */
    private DownloadBeanDALEx getDownloadBean(Email2AndFro model) {
        DownloadBeanDALEx downloadBean = DownloadBeanDALEx.get().queryByUrl(model.getId());
        if (null != downloadBean) {
            return downloadBean;
        }
        downloadBean = new DownloadBeanDALEx();
        downloadBean.setBeanId(UUID.randomUUID().toString());
        downloadBean.setXwname(model.getKey1());
        downloadBean.setXwurl(model.getId());
        downloadBean.setXwextension(CoreFileUtils.getFileSuffixes(model.getKey1()));
        downloadBean.setXwsize(model.getSize()+"");
        downloadBean.setPath(Environment.getExternalStorageDirectory().toString() + "/"+ CrmAppContext.EMAILATTACHPATH);
        return downloadBean;
    }

    /**
     * Filter values shared by both tasks; they keep their last values between requests.
     */
    private int relatedMySelf=1;
    private int relatedSendOrReceive=0;
    /**
     * Only keys present in the map overwrite a value, so an absent key leaves the previous choice
     * in force. For example, {"range":"2"} sets relatedMySelf to 2 and keeps relatedSendOrReceive.
     * Values must be integer strings, or Integer.parseInt throws NumberFormatException.
     */
    private void getFilterCondition(Map<String, String> map){
        if(map.containsKey(RANGE)){
            relatedMySelf = Integer.parseInt(map.get(RANGE));//范围
        }
        if(map.containsKey(TYPE)){
            relatedSendOrReceive = Integer.parseInt(map.get(TYPE));//收发
        }
    }

    /**
     * Field names given to the two filter fields, and also the keys read back from the filters
     * map.
     */
    public static final String RANGE="range";//范围
    public static final String TYPE ="type";//收发
    /**
     * Reloads the first page. It does nothing while a refresh is already running. Load-more stays
     * disabled until handleResult turns it back on, so the list cannot ask for a second page in
     * the middle of a refresh.
     */
    private void refreshList(){
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // A running load-more belongs to the old rows and is cancelled so its page is not appended.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
            loadDataTask = null;
            listView.loadMoreComplete();
        }
        // Resetting first makes onPreExecute below read the first page index.
        listView.resetPageIndex();
        listView.setLoadingMoreEnabled(false);
        refreshDataTask = new SimpleDialogTask(this) {
            // pageIndex is replaced in onPreExecute. Only the entity that matches the title is
            // created, and onAsync and onResult repeat the same title test, so they use that same
            // entity.
            int pageIndex = 1;
            Email2AndFroListEntity entityMail;
            Email2AndFroAttachEntity entityAttach;
            EmailTransferRecordEntity entityTrans;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pageIndex = listView.getPageIndex();
                // The filter is read on the main thread before the request, and the values are
                // stored in activity fields that later load-more requests also use.
                getFilterCondition(filterEvent.getFiltersMap());
                if(title.equals(getString(R.string.email_recentemail))){
                    entityMail = new Email2AndFroListEntity();
                }else if(title.equals(getString(R.string.email_recentattachment))){
                    entityAttach = new Email2AndFroAttachEntity();
                }else{
                    entityTrans = new EmailTransferRecordEntity();
                }
            }
            @Override
            public Object onAsync() {
                if(title.equals(getString(R.string.email_recentemail))){
                    return entityMail.request(mailid,relatedMySelf, relatedSendOrReceive,pageIndex);
                }else if(title.equals(getString(R.string.email_recentattachment))){
                    return entityAttach.request(mailid,relatedMySelf, relatedSendOrReceive,pageIndex);
                }else{
                    return entityTrans.request(mailid,pageIndex);
                }
            }
            @Override
            public void onResult(Object data) {
                // The request returns a status string, and only TAG_SUCCESS means the entity's
                // datalist is filled. Any other non-empty status is shown as the error text, and
                // null or empty gives a generic failure toast. In both failure cases the existing
                // rows stay.
                String status = (String) data;
                // Finishes the pull animation, labelled with the server time.
                listView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                listView.setEmptyView(emptyView);
                if (BaseResponseEntity.TAG_SUCCESS.equals(status)) {
                    if(title.equals(getString(R.string.email_recentemail))){
                        handleResult(listView, adapter, true, entityMail.datalist);
                    }else if(title.equals(getString(R.string.email_recentattachment))){
                        handleResult(listView, adapter, true, entityAttach.datalist);
                    }else{
                        handleResult(listView, adapter, true, entityTrans.datalist);
                    }
                } else {
                    if (!TextUtils.isEmpty(status)) {
                        onToastErrorMsg(status);
                        adapter.notifyDataSetChanged();
                    } else {
                        onToast(getString(R.string.alert_refreshlistfailed));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        refreshDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * Fetches the next page. It does nothing while a load-more is already running, and refreshList
     * switches loading more off during a refresh.
     */
    private void loadMoreList(){
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDataTask = new SimpleTask() {
            int pageIndex = 1;
            Email2AndFroListEntity entityMail;
            Email2AndFroAttachEntity entityAttach;
            EmailTransferRecordEntity entityTrans;
            @Override
            protected void onPreExecute() {
                // handleResult advanced the page index after the last full page, so this is the
                // page that follows it.
                pageIndex = listView.getPageIndex();
                getFilterCondition(filterEvent.getFiltersMap());
                if(title.equals(getString(R.string.email_recentemail))){
                    entityMail = new Email2AndFroListEntity();
                }else if(title.equals(getString(R.string.email_recentattachment))){
                    entityAttach = new Email2AndFroAttachEntity();
                }else{
                    entityTrans = new EmailTransferRecordEntity();
                }
            }
            @Override
            protected String doInBackground(String... params) {
                if(title.equals(getString(R.string.email_recentemail))){
                    return entityMail.request(mailid,relatedMySelf, relatedSendOrReceive,pageIndex);
                }else if(title.equals(getString(R.string.email_recentattachment))){
                    return entityAttach.request(mailid,relatedMySelf, relatedSendOrReceive,pageIndex);
                }else{
                    return entityTrans.request(mailid,pageIndex);
                }
            }
            @Override
            protected void onPostExecute(Object data) {
                String status = (String) data;
                listView.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(status)) {
                    if(title.equals(getString(R.string.email_recentemail))){
                        handleResult(listView, adapter, false, entityMail.datalist);
                    }else if(title.equals(getString(R.string.email_recentattachment))){
                        handleResult(listView, adapter, false, entityAttach.datalist);
                    }else{
                        handleResult(listView, adapter, false, entityTrans.datalist);
                    }
                } else {
                    // The page index is not advanced on failure, so the next load-more asks for
                    // the same page again.
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        loadDataTask.startTask();
    }

    /**
     * Replaces rows on refresh and appends them on load-more; a null list leaves rows and flags
     * unchanged. A full page is 20 rows. For example, a refresh returning 20 rows moves the page
     * index on and keeps load-more on, and a following page of 7 rows is appended and switches
     * load-more off.
     */
    private void handleResult(CustomizeXRecyclerView listView, Email2AndFroAdapter adapter, boolean isRefresh, List<Email2AndFro> datas) {
        if (datas == null) return;
        if (isRefresh) {
            adapter.refreshList(datas);
            listView.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(datas);
        }
        // a page shorter than 20 items means there is nothing more to load
        if (datas.size() < 20) {
            listView.setLoadingMoreEnabled(false);
        } else {
            listView.addPageIndex();
            listView.setLoadingMoreEnabled(true);
        }
    }
}
