/*
 * Shows a scrolling list of team entries and keeps it filled from CRMTeamService. On create,
 * loadData clears the list and requests the first page with empty id and time arguments, behind a
 * progress dialog. Scrolling to either the head or the foot of the list makes the same request,
 * using the id and send time of the first item in the list as a cursor. Every response goes
 * through refreshListView, which prepends the returned items to the shared data list behind the
 * adapter and shows or hides the empty view.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamListInfoEntity;
import net.quarora.crm.data.service.CRMTeamService;
import net.quarora.crm.task.CRMTeamTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.CRMTeamListAdapter;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CrmTeamListActivity extends BasicSherlockActivity {

    /**
     * Backing list shared with the adapter; new items are inserted at index 0, so the first
     * element is always the latest batch's first entry.
     */
    protected List<CRMTeamDALEx> data = new ArrayList<CRMTeamDALEx>();
    protected CRMTeamListAdapter adapter;
    protected ScrollRefreshListView listview;
    protected LinearLayout emptyLayout;
    protected CRMTeamTask task;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crmteam);
        getDefaultNavigation().setTitle("U客团队");

        emptyLayout = (LinearLayout) findViewById(R.id.crmteam_empty);
        listview = (ScrollRefreshListView) findViewById(R.id.crmteam_list);

        adapter = new CRMTeamListAdapter(CrmTeamListActivity.this, data);
        listview.setAdapter(adapter);
        listview.setOnScrollFootListener(onScrollFootListener);
        listview.setOnScrollHeadListener(onScrollHeadListener);
        loadData();

    }

    ScrollRefreshListView.OnScrollHeadListener onScrollHeadListener = new ScrollRefreshListView.OnScrollHeadListener() {
        @Override
        public void onScrollHead() {
            getMoreData();
        }
    };
    private void getMoreData() {
        // An empty list has no cursor to send, so no request is made.
        if(data.size() == 0)
            return;
        // The id and send time of item 0 are the cursor sent to the service; they are copied into
        // finals so the background task can read them.
        CRMTeamDALEx d = data.get(0);
        final String lastSendtime = d.getXwsendertime();
        final String lastCRMTeamid = d.getXwcrmteamid();
        new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                return CRMTeamService.crmteamListInfo(lastCRMTeamid, lastSendtime);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The raw response string is parsed and merged on the UI thread.
                refreshListView((String) o);
            }
        }.startTask();
    }

    ScrollRefreshListView.OnScrollFootListener onScrollFootListener =
            new ScrollRefreshListView.OnScrollFootListener() {
                @Override
                public boolean loadFromLocal() {
                    return false;
                }

                @Override
                public boolean loadFromService() {
                    // Returning false with an empty list tells the list view that no request was
                    // started.
                    if(data.size() == 0)
                        return false;
                    CRMTeamDALEx d = data.get(0);
                    final String lastSendtime = d.getXwsendertime();
                    final String lastCRMTeamid = d.getXwcrmteamid();
                    new SimpleTask() {
                        @Override
                        protected Object doInBackground(String... params) {
                            new CRMTeamService();
                            return CRMTeamService.crmteamListInfo(lastCRMTeamid, lastSendtime);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            refreshListView((String) o);
                        }
                    }.startTask();
                    // True tells the list view a load is in progress; the same cursor request as
                    // the head listener is made.
                    return true;
                }
            };


    private List<CRMTeamDALEx> makeTestData() {
        List<CRMTeamDALEx> diss = new ArrayList<CRMTeamDALEx>();
        for(int i=0; i<25; i++) {
            CRMTeamDALEx dis = new CRMTeamDALEx();
            dis.setXwcrmteamid("crmteam-id-" + i);
            dis.setXwcreatorname("crmteam-name-" + i);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dis.setXwsendertime(format.format(new java.util.Date( System.currentTimeMillis() - 3600 * 1000 *( i + 1) )));
            dis.setXwcontent("crmteam-content" + i);
            dis.setXwsummary("crmteam-descript" + i);
            dis.setXwtitle("crmteam-contitle"+ i);
            dis.setXwhead("0ebd2a7c-c7c8-4201-9059-e97286d8ac03.png");
            dis.setXwcrmteamtype(1);
            diss.add(dis);
        }
        CRMTeamDALEx[] crmteam_list =  diss.toArray(new CRMTeamDALEx[diss.size()]);
        CRMTeamDALEx.get().save(crmteam_list);
        return diss;
    }

    private void loadData() {
        // Foot loading is turned off before the first page loads.
        listview.setFootLoadingAble(false);
        // Clearing first makes the initial load replace the list rather than prepend to stale
        // rows.
        data.clear();
        new SimpleDialogTask(CrmTeamListActivity.this){

            @Override
            public Object onAsync() {
                // Empty id and time mean no cursor, so this fetches the first page.
                return CRMTeamService.crmteamListInfo("","");
            }

            @Override
            public void onResult(Object o) {
                // Ends the refresh indicator even if parsing fails below.
                listview.onRefreshComplete();
                refreshListView((String) o);
            }
        }.startTask(getString(R.string.alert_loaddatanow));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask(task);
    }

    private void refreshListView(String response) {
        // handleResponse returns a result code, and on success it hands the parsed entity to
        // onSuccess, which merges it.
        String resultcode = new CRMTeamListInfoEntity().handleResponse(response, new ResponseEntity.OnResponseListener() {
            @Override
            public void onTimeout() {

            }

            @Override
            public void onError(String result, String message) {

            }

            @Override
            public void onSuccess(String result, ResponseEntity entity) {
                List<CRMTeamDALEx> list = Arrays.asList(((CRMTeamListInfoEntity) entity).response_params);
                // Inserting at 0 puts the new batch above the existing rows.
                data.addAll(0, list);
                adapter.notifyDataSetChanged();
                // Jumps past the inserted rows, e.g. 5 new items select position 6, so the view
                // stays near the rows shown before.
                listview.setSelection(list.size() + 1);

                if (data.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }
                // An empty batch means nothing newer came back, so the head listener is removed
                // and further pulls at the top send no request.
                if(list.size() == 0){
                    listview.setOnScrollHeadListener(null);
                }

                listview.onRefreshComplete();

            }
        });
        // Any non-success code, including null, still updates the empty view from the current list
        // and shows a sync-failed toast.
        if (resultcode == null || !resultcode.equals(BaseResponseEntity.TAG_SUCCESS)) {
            if (data.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
            onToastErrorMsg(getString(R.string.alert_sychronizedatafailed));
        }
    }
}
