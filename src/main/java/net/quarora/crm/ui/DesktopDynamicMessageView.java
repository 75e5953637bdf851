/*
 * Shows a filterable, paged list of dynamic items inside a host BasicSherlockActivity. init
 * inflates the layout and wires the filter, update and load-more buttons. The filter popup returns
 * filter models, which are turned into filterParamsMap for refreshData. refreshData fetches the
 * first page and replaces the list, and loadMoreData fetches the page index held by the list view
 * and appends it. Both pass their rows to handleListResult, which also decides whether another
 * page may exist. Each task copies filterParamsMap when it is created, and a refresh cancels any
 * running load-more task.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.navigation.NavigationContainer;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.desktop.DesktopDynamicListEntity;
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.DesktopFilterPopupWindow;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDateModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class DesktopDynamicMessageView extends RelativeLayout {

	private DesktopFilterPopupWindow desktopFilterWindow;
	private List<PageDynamicItem> notifyMsgs = new ArrayList<>();
	private CustomizePageDynamicListAdapter adapter;
	private SimpleDialogTask refreshtask;
	private SimpleTask loadMoreTask;
	protected List<FieldDescriptModel> fieldDescripts = new ArrayList<FieldDescriptModel>();
	/**
	 * Maps filter id to value and is rebuilt from scratch on every filter result; the date filter
	 * contributes StartTime and EndTime keys instead of its own id.
	 */
	private Map<String, Object> filterParamsMap;

	CustomizeXRecyclerView msgListView;
	ListViewEmptyLayout emptyLayout;
	TextView loadMoreButton;
	FilterLabelScrollBar filter_scrollbar;
    ImageView filterButtonImage;
    LinearLayout filterButtonLayout;
    TextView filterButtonText;
    LinearLayout updateButtonLayout;

	public DesktopDynamicMessageView(Context context) {
		super(context);
		init();
	}

	public DesktopDynamicMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_workspacedynamic, this);
		msgListView = (CustomizeXRecyclerView) findViewById(R.id.message_listview);
		emptyLayout = (ListViewEmptyLayout) findViewById(R.id.message_empty);
		loadMoreButton = (TextView) findViewById(R.id.destop_loadmore);
		filter_scrollbar = (FilterLabelScrollBar) findViewById(R.id.desktop_filter_scrollbar);
        filterButtonImage = (ImageView) findViewById(R.id.filterlabel_button_image);
        filterButtonLayout = (LinearLayout) findViewById(R.id.desktop_filterbutton);
        updateButtonLayout = (LinearLayout) findViewById(R.id.desktop_updatebutton);
        filterButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                changeFilterButton(true);
				NavigationContainer containerView = null;
				// Uses the title menu navigation as the popup's container when there is one and
				// falls back to the default navigation; the cast requires the view's context to be
				// a BasicSherlockActivity.
				containerView = ((BasicSherlockActivity)getContext()).getTitleMenuNavigation() != null ?
						((BasicSherlockActivity)getContext()).getTitleMenuNavigation() : ((BasicSherlockActivity)getContext()).getDefaultNavigation();
				desktopFilterWindow.showWithData(containerView, filter_scrollbar.getOptions());
			}
		});
        updateButtonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
		// filterParamsMap has no initializer, so it is created here, before initFilterPopupWindow
		// installs the listener that clears and fills it.
		if(filterParamsMap == null)
			filterParamsMap = new HashMap<String, Object>();

		initView();
	}
	
	private void initView() {
		msgListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
		msgListView.setEmptyView(emptyLayout);
		adapter = new CustomizePageDynamicListAdapter(getContext(), notifyMsgs);
		msgListView.setAdapter(adapter);
		
		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});
		
		initFilterPopupWindow();
		
	}

	private void initFilterPopupWindow() {
		// The null check means the popup and its listeners are created only once, even if this is
		// called again.
		if(desktopFilterWindow != null) 
			return;
		desktopFilterWindow = new DesktopFilterPopupWindow(getContext());
		desktopFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		desktopFilterWindow.setFilterResultBackListener(new DesktopFilterPopupWindow.OnFilterResultBackListener() {
			@Override
			public void onFilterResult(List<AbsFilterModel> models) {
				filter_scrollbar.onViewShow("test", false);
				filter_scrollbar.onSubmit(models);
				// Clearing first keeps filters removed in the popup from lingering from the
				// previous result.
				filterParamsMap.clear();
				for(AbsFilterModel model : models){
					// A non-empty date value is expected as two comma-separated parts: for a value
					// "A,B", A is stored as StartTime and B as EndTime. An empty date value falls
					// to the else branch and is stored under the filter id.
					if(model instanceof FilterDateModel && !TextUtils.isEmpty(model.getValue())){
						String[] times = model.getValue().split(",");
						filterParamsMap.put("StartTime", times[0]);
						filterParamsMap.put("EndTime", times[1]);
					}else {
                        filterParamsMap.put(model.getFilterId(), model.getValue());
                    }
				}
				// The new filters take effect through a fresh first-page request.
				refreshData();
			}
		});
	}

    private void changeFilterButton(boolean isSelected) {
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BasicSherlockActivity.cancelTask(refreshtask, loadMoreTask);
	}

	private void refreshData() {
		// A running refresh wins, so a second tap on the update button, or a new filter result, is
		// dropped while it runs.
		if(refreshtask != null && refreshtask.getStatus() == AsyncTask.Status.RUNNING)
			return ;
		// A running load-more is cancelled and the list's loading state is restored by hand here,
		// because AsyncTask calls onCancelled instead of onPostExecute after cancel.
		if(loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadMoreTask.cancel(true);
			msgListView.loadMoreComplete();
			msgListView.setPullRefreshEnabled(true);
		}
		// Load-more stays off until handleListResult sees a full page, and the page index is reset
		// so paging restarts from the list's initial index.
		msgListView.setLoadingMoreEnabled(false);
		msgListView.resetPageIndex();
		refreshtask = new SimpleDialogTask((BasicSherlockActivity)getContext()) {

			DesktopDynamicListEntity desktopDynamicListEntity = new DesktopDynamicListEntity();
			// The refresh always asks for page 1, whatever the list's page index is.
			int pageIndex = 1;
			// Copying the map fixes the filters for this request, so later filter changes do not
			// alter it.
			Map<String, Object> params = new HashMap<String, Object>(filterParamsMap);
			@Override
			public Object onAsync() {
				return desktopDynamicListEntity.request(params,pageIndex);
			}

			@Override
			public void onResult(Object obj) {
				String response = (String) obj;
				// request returns a status string. TAG_SUCCESS means the entity's data has been
				// filled, any other non-empty string is shown as an error message, and an empty or
				// null result gets the generic failure text.
				if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
					handleListResult(desktopDynamicListEntity.data.datalist, true);
					msgListView.setPageminversion(desktopDynamicListEntity.data.pageminversion);
				} else if (!TextUtils.isEmpty(response)) {
					((BasicSherlockActivity)getContext()).onToastErrorMsg(response);
				} else {
					((BasicSherlockActivity)getContext()).onToast(getContext().getString(R.string.alert_getmessagelistfailed));
				}

			}
		};
		refreshtask.startTask(getContext().getString(R.string.alert_pleasewait));
	}
	
	private void loadMoreData(){
		if(loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING)
			return ;
		// Pull-to-refresh is disabled while more rows load, and onPostExecute re-enables it on
		// every outcome.
		msgListView.setPullRefreshEnabled(false);
		loadMoreTask = new SimpleTask() {
			
			DesktopDynamicListEntity desktopDynamicListEntity = new DesktopDynamicListEntity();
			// The page index and filters are captured when the task object is created, at click
			// time on the main thread.
			int pageindex = msgListView.getPageIndex();
			Map<String, Object> requestParams = new HashMap<String, Object>(filterParamsMap);
			@Override
			protected Object doInBackground(String... params) {
				return desktopDynamicListEntity.request(requestParams,pageindex);
			}

			@Override
			protected void onPostExecute(Object result) {
				// Ends the loading state before the result is examined, so the footer is reset
				// even on failure.
				msgListView.loadMoreComplete();
				String response = (String) result;
				if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
					handleListResult(desktopDynamicListEntity.data.datalist, false);
					msgListView.setPageminversion(desktopDynamicListEntity.data.pageminversion);
				} else if (!TextUtils.isEmpty(response)) {
					((BasicSherlockActivity)getContext()).onToastErrorMsg(response);
				} else {
					((BasicSherlockActivity)getContext()).onToast(getContext().getString(R.string.alert_loadmoremsglistfailed));
				}
				msgListView.setPullRefreshEnabled(true);
			}

		};
		loadMoreTask.startTask();
	}
	
	private void handleListResult(List<PageDynamicItem> msgs, boolean refresh) {
		int dataSize = msgs.size();
		// Reassigning notifyMsgs does not change the list the adapter was built with; rows reach
		// the adapter only through refreshList or addList.
		notifyMsgs = msgs;
		if (refresh)
			adapter.refreshList(notifyMsgs);
		else
			adapter.addList(notifyMsgs);
		// A page shorter than 10 rows is taken as the last one. With 7 rows, load-more is disabled
		// and the button hidden. With 10, the page index is advanced so the next loadMoreData asks
		// for the following page. A final page of exactly 10 therefore leaves the button visible
		// until a later request returns fewer.
		if (dataSize < 10) { // 无法再更多
			msgListView.setLoadingMoreEnabled(false);
			loadMoreButton.setVisibility(GONE);
		} else {
			msgListView.addPageIndex();
			msgListView.setLoadingMoreEnabled(true);
			loadMoreButton.setVisibility(VISIBLE);
		}
	}
}
