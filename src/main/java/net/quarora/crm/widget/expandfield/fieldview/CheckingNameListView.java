/*
 * Shows, under a fixed header, the records a background search returns for a typed text and an
 * entity id, and hides itself while a search runs or when nothing comes back. startSearchTask
 * stores the text and launches a CheckingNameRequestTask. On success the task parses the raw JSON
 * "data" array into DynamicEntityBean rows and hands them to CheckingNameListAdapter. setEntityId
 * has to be called before the first search, since the request reads that field.
 */
package net.quarora.crm.widget.expandfield.fieldview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.common.NoScrollListView;
import com.quarora.widgetlib.common.adapter.BaseViewCommonAdapter;
import com.quarora.widgetlib.common.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeSearchRepeatEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.task.SimpleTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckingNameListView extends NoScrollListView {

    private List<DynamicEntityBean> data;

    CheckingNameListAdapter adapter;
    private SimpleTask loadDataTask;
    private String entityid;
    private String searchContent;

    public CheckingNameListView(Context context) {
        super(context);
        init();
    }


    public CheckingNameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The header is added before setAdapter. The transparent cache colour hint and zero divider
     * height drop the default scroll tint and row separators.
     */
    private void init(){
        data = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        addHeaderView(inflater.inflate(R.layout.layout_head_customersearch, null));
        adapter = new CheckingNameListAdapter(getContext(), data);
        setAdapter(adapter);
        setCacheColorHint(Color.parseColor("#00000000"));
        setDividerHeight(0);
    }

    public void setEntityId(String entityid){
        this.entityid = entityid;
    }

    /**
     * Returns the typed adapter directly; ListView's own getAdapter would return the wrapper it
     * builds around the header.
     */
    @Override
    public CheckingNameListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The text is stored first so the task started below searches for it and getLastSearchContent
     * reports it.
     */
    public void startSearchTask(String searchContent){
        this.searchContent = searchContent;
        // With no earlier task, a first request starts here, and the status checks below then look
        // at that new task.
        if (loadDataTask == null){
            loadCheckingName();
        }
        // A finished task is simply replaced. A running one is cancelled first, so the older
        // request is dropped before the new one starts. A task in any other state is left alone.
        if (loadDataTask.getStatus() == AsyncTask.Status.FINISHED){
            loadCheckingName();
        } else if (loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
            loadDataTask.cancel(true);
            loadCheckingName();
        }
    }

    public void stopSearchTask(){
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
            loadDataTask.cancel(true);
        }
    }

    public void refresh(){
        adapter.notifyDataSetChanged();
    }

    public String getLastSearchContent() {
        return searchContent;
    }

    /**
     * Each search gets a fresh task object, since an AsyncTask instance runs only once.
     */
    private void loadCheckingName(){
        loadDataTask = new CheckingNameRequestTask();
        loadDataTask.startTask();
    }


    private class CheckingNameRequestTask extends SimpleTask{

        CustomizeSearchRepeatEntity entity;

        public CheckingNameRequestTask(){
            entity = new CustomizeSearchRepeatEntity();

        }

        @Override
        protected void onPreExecute() {
            // The list stays hidden until a non-empty result arrives. onError and onTimeout do
            // nothing, so a failed search leaves it hidden.
            setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings){
            // Reads entityid and searchContent when it runs, so it uses whatever the latest
            // startSearchTask stored.
            return entity.request(entityid, searchContent, 0);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            entity.handleResponse(result, new BaseResponseEntity.OnResponseListener<CustomizeSearchRepeatEntity>() {
                @Override
                public void onSuccess(String data, CustomizeSearchRepeatEntity response) {
                    // The typed response serves only this emptiness check; the rows below are
                    // rebuilt from the raw JSON string.
                    if (response == null || response.data == null || response.data.size() == 0){
                        setVisibility(View.GONE);
                        return;
                    }
                    List<DynamicEntityBean> objects = new ArrayList<>();
                    // A JSONException stops parsing but keeps the rows already read, so a bad
                    // third element still shows the first two.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            objects.add(new DynamicEntityBean(object));
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    setVisibility(View.VISIBLE);
                    adapter.refreshList(objects);

                }

                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onTimeout() {
                }
            });


        }
    }

    public class CheckingNameListAdapter extends BaseViewCommonAdapter<DynamicEntityBean> {

        public CheckingNameListAdapter(Context context, List<DynamicEntityBean> list) {
            super(context, R.layout.item_customer_searchname, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, DynamicEntityBean t, int position) {
            TextView view = holder.getView(R.id.item_customersearch_customername);
            // Each bean's map must hold a non-null "recname", because toString is called on it
            // directly.
            view.setText(t.getBeanMap().get("recname").toString());
        }
    }

}
