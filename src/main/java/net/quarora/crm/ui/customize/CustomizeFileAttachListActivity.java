/*
 * Shows a searchable, paged list of file attachments and returns the ones the user selects.
 * Refresh resets the list's page index and fetches the first page for the search box keyword under
 * a progress dialog, while load-more fetches the current page in the background and appends it.
 * After each page handleResult decides whether more can be loaded and advances the page index. The
 * confirm button returns the adapter's selection wrapped in SerializableParams under the
 * "selected" extra with RESULT_OK.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.entity.customize.CustomizeFileAttachListEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.CustomizeFileAttachListAdapter;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentFileAttach;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CustomizeFileAttachListActivity extends BasicSherlockActivity {
	@BindView(R.id.searchview)
	SearchView searchview;
	@BindView(R.id.listview)
	CustomizeXRecyclerView listview;
	@BindView(R.id.emptyview)
	ListViewEmptyLayout emptyview;

	/**
	 * TITLE carries the navigation title given to startActivity; Selected is the result key the
	 * caller reads back.
	 */
	public static final String TITLE = "title";
	public static final String Selected = "selected";

	/**
	 * Handed to the adapter when it is created; later pages reach the adapter through refreshList
	 * and addList.
	 */
	private List<FormFieldContentFileAttach.AttactListModel> listData_contacts = new ArrayList<>();
	private CustomizeFileAttachListAdapter adapter;
	private SimpleDialogTask refreshTask;
	private SimpleTask loadMoreTask;

	public static void startActivity(Context context, String title) {
		Intent intent = new Intent(context, CustomizeFileAttachListActivity.class);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fileattach_list);
		ButterKnife.bind(this);

		initview();
		getDefaultNavigation().setTitle(getIntent().getStringExtra(TITLE));
		getDefaultNavigation().setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection only shows a prompt and keeps the screen open.
				if (adapter.getSelectFiles().size() == 0) {
					onToast(getString(R.string.common_pleasechoose));
				} else {
					Intent intent = new Intent();
					intent.putExtra(Selected, new SerializableParams(adapter.getSelectFiles()));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadMoreTask.cancel(true);
		}
	}

	private void initview() {
		adapter = new CustomizeFileAttachListAdapter(this, listData_contacts);
		listview.setAdapter(adapter);

		//搜索框
		searchview.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the keyboard when the search box loses focus; touching the list clears
				// that focus and returns false so the list still handles the touch.
				if (hasFocus == false) {
					CoreCommonUtil.keyboardControl(CustomizeFileAttachListActivity.this, false, v);
				}
			}
		});

		searchview.setHint("");
		searchview.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is not passed here; refreshList reads it from the search box when it
				// creates its task.
				CoreCommonUtil.keyboardControl(CustomizeFileAttachListActivity.this, false, v);
				listview.refresh();
			}
		});
		//列表
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchview.getEditText().clearFocus();
				return false;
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
		listview.setEmptyView(emptyview);
		emptyview.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
			@Override
			public void onEmptyClick() {
				refreshList();
			}
		});
		// Starts the first load as soon as the list is wired up.
		listview.refresh();
	}

	private void refreshList() {
		// A running refresh drops the new request; a running load-more is cancelled and its footer
		// completed so it cannot append a stale page after the reset.
		if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadMoreTask.cancel(true);
			listview.loadMoreComplete();
		}
		// Loading more stays off until a successful refresh switches it back on in handleResult.
		listview.resetPageIndex();
		listview.setLoadingMoreEnabled(false);
		refreshTask = new SimpleDialogTask(this) {
			// The keyword is captured when the task is created, so typing afterwards does not
			// affect this request; pageIndex is read in onPreExecute, after resetPageIndex.
			String keyword = searchview.getEditText().getText().toString();
			CustomizeFileAttachListEntity entity = new CustomizeFileAttachListEntity();
			int pageIndex = 1;

			@Override
			protected void onPreExecute() {
				pageIndex = listview.getPageIndex();
			}

			@Override
			public Object onAsync() {
				return entity.requestJson(keyword, pageIndex);
			}

			@Override
			public void onResult(Object o) {
				String re = (String) o;
				// refreshComplete runs on every outcome and is stamped with the server time.
				listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
				if (BaseResponseEntity.TAG_SUCCESS.equals(re)) {
					if (!listview.isInit()) {
						listview.setInit(true);
					}
					handleResult(true, entity.data.datalist);
				} else {
					// On failure the server message is shown when non-empty, otherwise a generic
					// message, and the adapter redraws the data it already had.
					if (!TextUtils.isEmpty(re)) {
						CustomizeFileAttachListActivity.this.onToastErrorMsg(re);
						adapter.notifyDataSetChanged();
					} else {
						CustomizeFileAttachListActivity.this.onToast(CustomizeFileAttachListActivity.this.getString(R.string.alert_refreshlistfailed));
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
		refreshTask.startTask(getString(R.string.alert_pleasewait));
	}

	private void loadMoreList() {
		// Only one load-more runs at a time; a second request while one runs is ignored.
		if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		loadMoreTask = new SimpleTask() {
			String keyword = searchview.getEditText().getText().toString();
			CustomizeFileAttachListEntity entity = new CustomizeFileAttachListEntity();
			// Captured at creation; handleResult advanced it after the previous full page.
			int pageindex = listview.getPageIndex();

			@Override
			protected Object doInBackground(String... params) {
				return entity.requestJson(keyword, pageindex);
			}

			@Override
			protected void onPostExecute(Object o) {
				String re = (String) o;
				listview.loadMoreComplete();
				// On failure only a toast is shown and the page index is left unchanged, so the
				// next load-more asks for the same page.
				if (BaseResponseEntity.TAG_SUCCESS.equals(re)) {
					handleResult(false, entity.data.datalist);
				} else {
					onToast(getString(R.string.alert_loadmoredatafailed));
				}
			}
		};
		loadMoreTask.startTask();
	}

	/**
	 * A null list changes nothing, page index included. Example: a refresh returning 20 items
	 * advances the page index and keeps loading more on; a following load returning 7 items
	 * appends them and switches loading more off. A refresh with fewer than 20 items turns loading
	 * more on and then off again.
	 */
	private void handleResult(boolean isrefresh, List<FormFieldContentFileAttach.AttactListModel> objs) {
		if (objs == null)
			return;
		if (isrefresh) {
			adapter.refreshList(objs);
			listview.setLoadingMoreEnabled(true);
		} else {
			adapter.addList(objs);
		}
		if (objs.size() < 20) { // 不足一页，没有更多数据
			listview.setLoadingMoreEnabled(false);
		} else {
			listview.addPageIndex();
			listview.setLoadingMoreEnabled(true);
		}

	}
}
