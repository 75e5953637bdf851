/*
 * Shows a paged, pull-to-refresh list of rows returned by a request for one analysis function id,
 * with one text cell for each column. Refresh and load-more each start a SimpleTask that reads the
 * list's page index on the UI thread, fetches the raw response in the background and passes it to
 * handleResult. handleResult parses the rows into key-to-text maps, chooses the adapter's layout
 * from the column count, and moves the page index forward or turns load-more off. loadDataTask and
 * the list's page index are the shared state, and a running task blocks new loads.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.basicdata.BasicFuncCountListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeFuncCountListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class CustomizeFuncCountListActivity extends BasicSherlockActivity {
    /**
     * Intent extra keys read back in onCreate.
     */
    public static final String AnaFuncId = "AnaFuncId";
    public static final String Title = "Title";
    public static final String EntityId = "entityid";
    public static final String AllowInto = "allowinto";
    private String anafuncid;
    private String title;
    private String entityid;
    private int allowinto;
    @BindView(R.id.content)
    CustomizeXRecyclerView listview;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;

    private List<CustomizeFuncCountListItem> data = new ArrayList<CustomizeFuncCountListItem>();
    CustomizeFuncCountListAdapter adapter;
    private SimpleTask loadDataTask;

    /**
     * allowinto is passed as an int, and only the value 1 makes rows open the record when tapped.
     */
    public static void startCustomizeFuncCountListActivity(Context context, String anaFuncId, String title,String entityid,int allowinto) {
        Intent intent = new Intent(context, CustomizeFuncCountListActivity.class);
        intent.putExtra(AnaFuncId, anaFuncId);
        intent.putExtra(Title, title);
        intent.putExtra(EntityId, entityid);
        intent.putExtra(AllowInto, allowinto);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set contentView
        setContentView(R.layout.activity_customiz_funccount_list);
        anafuncid = getIntent().getStringExtra(AnaFuncId);
        title = getIntent().getStringExtra(Title);
        entityid = getIntent().getStringExtra(EntityId);
        // Defaults to 0 when the extra is missing, which leaves rows not clickable.
        allowinto = getIntent().getIntExtra(AllowInto,0);
        getDefaultNavigation().setTitle(title);
        // bind view
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        // The adapter is handed the same data list that this activity holds.
        adapter = new CustomizeFuncCountListAdapter(this, data,entityid,(allowinto == 1));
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
        listview.setAdapter(adapter);
        // Loads the first page as soon as the screen is set up.
        refreshList();
    }

    private void refreshList() {
        // While any load is running, a refresh is dropped and the pull indicator is simply
        // stopped.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            listview.refreshComplete(CoreTimeUtils.getNowTime());
            return;
        }
        listview.resetPageIndex();
        // Load-more stays off until handleResult turns it back on, so it cannot fire against a
        // list that is being replaced.
        listview.setLoadingMoreEnabled(false);
        loadDataTask = new SimpleTask() {

            int pageIndex = 1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The index is reset again here because onPreExecute runs on the UI thread just
                // before the request, so the first page is fetched even if load-more had advanced
                // the index meanwhile.
                listview.resetPageIndex();
                pageIndex = listview.getPageIndex();
            }

            @Override
            protected String doInBackground(String... strings) {
                // Runs off the UI thread and returns the raw response string for handleResult to
                // parse.
                return new BasicFuncCountListEntity().request(anafuncid, pageIndex);
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                listview.refreshComplete(CoreTimeUtils.getNowTime());
                handleResult(result, true);
            }


        };
        loadDataTask.startTask();
    }

    private void loadMoreList() {
        // Load-more is ignored while a refresh or another load-more is in flight.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDataTask = new SimpleTask() {

            int pageIndex = 1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The index is not reset here, so this requests the page after the last one that
                // addPageIndex counted.
                pageIndex = listview.getPageIndex();
            }

            @Override
            protected String doInBackground(String... strings) {

                return new BasicFuncCountListEntity().request(anafuncid, pageIndex);
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;

                listview.loadMoreComplete();
                handleResult(result, false);
            }

        };
        loadDataTask.startTask();
    }


    private void handleResult(String result, final boolean isRefresh) {
        new BasicFuncCountListEntity().handleResponse(result, new BaseResponseEntity.OnResponseListener<BasicFuncCountListEntity>() {

            @Override
            public void onError(int errorCode, String error) {
                onToastErrorMsg(getString(R.string.alert_loaddatafailed));
            }

            @Override
            public void onSuccess(String result, BasicFuncCountListEntity entity) {
                // Column labels come from the first column's comma-separated columnmap, and their
                // count chooses the row layout. For example, "Name,Amount,Date" gives 3 labels and
                // style 3.
                String[] headArr = TextUtils.split(entity.data.columns.get(0).columnmap,",");
                adapter.setCurrentStyle(headArr.length);
                List<CustomizeFuncCountListItem> list = new ArrayList<>();
                CustomizeFuncCountListItem customizeFuncCountListItem = null;
                for (BasicFuncCountListEntity.Pagedata row : entity.data.pagedata) {
                    customizeFuncCountListItem = new CustomizeFuncCountListItem();
                    customizeFuncCountListItem.setItemId(row.record.id);
                    for (int i = 0; i < row.record.detail.size();i++){
                        // Concatenating with "" turns a null value into the string "null", and the
                        // next line blanks it.
                        String value = row.record.detail.get(i)+"";
                        if(TextUtils.isEmpty(value) || value.equals("null")){value = "";}
                        // Keys are numbered from 1 to match the adapter. With label "Name" and
                        // value "Acme", key1 becomes "Name：Acme" with a full-width colon.
                        customizeFuncCountListItem.getValue().put("key"+(i+1),headArr[i]+"："+value);
                    }
                    list.add(customizeFuncCountListItem);
                }

                if (isRefresh) {
                    adapter.refreshList(list);
                    listview.setLoadingMoreEnabled(true);
                } else {
                    adapter.addList(list);
                }
                // A page of fewer than 20 rows counts as the last one. A full page of 20 moves the
                // index forward and keeps load-more on, while 7 rows turn load-more off.
                if (list.size() < 20) {
                    listview.setLoadingMoreEnabled(false);
                } else {
                    listview.addPageIndex();
                    listview.setLoadingMoreEnabled(true);
                }

            }

            @Override
            public void onTimeout() {
                onToastErrorMsg(getString(R.string.alert_requesttimeout));
            }
        });

        // Checked after handleResponse returns, using the adapter's row count at that point, so an
        // error that leaves the list empty also shows the empty view.
        if (adapter.getItemCount() == 0) {
            emptylayout.setVisibility(View.VISIBLE);
        } else {
            emptylayout.setVisibility(View.GONE);
        }
    }

}
