/*
 * Lists data sources and lets the user pick items from one of them, storing the picks in
 * allSelectedMap grouped by source id. Tapping a source row opens a single- or multi-select child
 * page for that source. A multi-select result is merged in by optionValid, while a single-select
 * result replaces that source's entry. In multi-select mode a confirm bar shows the selected count
 * and opens a window of selected names that supports deleting one item or all of them. result()
 * returns allSelectedMap wrapped in SerializableParams and finishes. Rows read allSelectedMap on
 * every bind, so each change to it needs notifyDataSetChanged to appear.
 */
package net.quarora.crm.ui.expandfield;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityMultiDataSourceActivity extends BasicSherlockActivity
{
	public static final String TAG_TITLE = "title";
	public static final String TAG_DATASOURCE_MODELS = "datasourcemodels";
	public static final String ACTIVITYRESULT_DATA = "resultData";
	public static final String Tag_IsMultiSelect = "Tag_isMultiSelect";
	public static final String Tag_Selected = "Tag_Selected";
	private String title;
	/**
	 * Only the values are used, as adapter rows in the map's iteration order.
	 */
	private Map<String, ViewConfigModel.MultiDataSourceModel> sourceModelMap;
	/**
	 * The outer key is the source id, the same key the adapter and pageJump use. Each inner map
	 * holds that source's selected items. LinkedHashMap keeps insertion order for getAllSelecteds
	 * and the options list.
	 */
	private Map<String, Map<String, CustomizeListItem>> allSelectedMap = new LinkedHashMap<>();
	private boolean isMultiSelect = false;
	private MultiDataSourceAdapter adapter;

	@BindView(R.id.emptyview) ListViewEmptyLayout emptyLayout;
	@BindView(R.id.entitylist) CustomizeXRecyclerView recyclerView;
	@BindView(R.id.options_layout) OptionsConfirmLayout options_layout;

	private OptionsWindow optionsWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multidatasource_list);
		ButterKnife.bind(this);

		// Defaults to single-select when the extra is absent.
		isMultiSelect = getIntent().getBooleanExtra(Tag_IsMultiSelect, false);
		title = getIntent().getStringExtra(TAG_TITLE);
		sourceModelMap = (Map<String, ViewConfigModel.MultiDataSourceModel>) getIntent().getSerializableExtra(TAG_DATASOURCE_MODELS);
		// If the extra is absent, an empty map is used, so the list shows its empty view instead
		// of failing.
		if (sourceModelMap == null){
			sourceModelMap = new HashMap<>();
		}
		// Preselected items arrive wrapped in SerializableParams in the same two-level shape. The
		// generic cast is unchecked, so only the outer Map type is verified here.
		SerializableParams selectedSerializableParams = (SerializableParams) getIntent().getSerializableExtra(Tag_Selected);
		if (selectedSerializableParams != null){
			allSelectedMap.clear();
			allSelectedMap.putAll((Map<String, Map<String, CustomizeListItem>>) selectedSerializableParams.get());
		}

		// initView relies on title, sourceModelMap and allSelectedMap already being set.
		initView();
	}

	private void initView() {
		getDefaultNavigation().setTitle(title);

		List<ViewConfigModel.MultiDataSourceModel> sourceList = new ArrayList<>(sourceModelMap.values());
		adapter = new MultiDataSourceAdapter(this, R.layout.item_multidatasource_list, sourceList);
		recyclerView.setAdapter(adapter);
		recyclerView.setEmptyView(emptyLayout);
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingMoreEnabled(false);

		// In single-select mode the confirm bar is hidden and optionsWindow stays null. Only the
		// listeners set in the branch below, and the multi-select branch of pageJump, use
		// optionsWindow.
		if (!isMultiSelect){
			options_layout.setVisibility(View.GONE);
		} else {
			optionsWindow = new OptionsWindow(this);
			optionsWindow.setCurrentStyle(3);
			optionsWindow.bindList(getOptionList());
			optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {
				@Override
				public void onDismissCallBack() {
					if (optionsWindow.isShowing()){
						options_layout.setRotation(0);
					}
				}

				@Override
				public void OnItemDeleteAll() {
					// Clearing every source and redrawing the rows hides all checkboxes, and the
					// count is reset to 0.
					allSelectedMap.clear();
					adapter.notifyDataSetChanged();
					options_layout.setTextDetail(0);
				}
			});
			optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {
				@Override
				public void OnItemDelete(String itemID) {
					// Removes the item, then recounts from the map rather than decrementing, so
					// the bar always matches allSelectedMap.
					clearOneSelected(itemID);
					options_layout.setTextDetail(getSelectedOptionSize());
				}
			});
			options_layout.setOnLayoutClickListener(new OptionsConfirmLayout.OnLayoutClickListener() {
				@Override
				public void OnLayoutClick() {
					// setRotation(180) while the window is open and 0 when it is closed keep the
					// bar in step with the window state.
					if (optionsWindow.isShowing()){
						optionsWindow.dismiss();
						options_layout.setRotation(0);
					} else {
						optionsWindow.showAsDropDown(navigation);
						options_layout.setRotation(180);
					}
				}

				@Override
				public void OnConfirmClick() {
					result();
				}
			});
			options_layout.setTextDetail(getSelectedOptionSize());
		}
	}

	/**
	 * Removes itemID from every source's map, matching on the inner map key. Rows are redrawn only
	 * when a source's map is empty after the removal, since that is when a row's checkbox can
	 * become hidden. For example, deleting the only item of source S empties S's map and triggers
	 * notifyDataSetChanged.
	 */
	private void clearOneSelected(String itemID) {
		Set<String> keys = allSelectedMap.keySet();
		for (String key : keys){
			Map<String, CustomizeListItem> subMap = allSelectedMap.get(key);
			if (subMap.containsKey(itemID)){
				subMap.remove(itemID);
			}
			if (subMap.size() == 0){
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sums the inner map sizes, so a key held under two sources counts twice, whereas
	 * getAllSelecteds would merge the two entries into one.
	 */
	private int getSelectedOptionSize(){
		int count = 0;
		Collection<Map<String, CustomizeListItem>> allValues = allSelectedMap.values();
		for (Map<String, CustomizeListItem> item : allValues){
			count += item.size();
		}
		return count;
	}

	/**
	 * Builds one option per entry of the flattened selection, using the item's id and copying its
	 * "name" value under "key1". The window receives this list in initView and again after each
	 * left-button return from a multi-select page.
	 */
	private List<OptionListItem> getOptionList(){
		List<OptionListItem> result = new ArrayList<>();
		Map<String, CustomizeListItem> allItems = getAllSelecteds();
		Collection<CustomizeListItem> allValues = allItems.values();

		for (CustomizeListItem item : allValues){
			OptionListItem optionItem = new OptionListItem(item.getItemId());
			optionItem.setValue("key1", item.getValue().get("name"));
			result.add(optionItem);
		}
		return result;
	}


	/**
	 * Merges a child page's selection for sourceId. With old selections {a,b} and returned {b,c}:
	 * keptKeys={b}, addedKeys={c} (added under sourceId), and oldKeys ends as {a} (removed). Any previously
	 * selected item missing from the return is dropped from whichever source holds it. Removal
	 * matches on the item's getItemId, not on the map key.
	 */
	private void optionValid(Map<String, CustomizeListItem> returnSelectedMap, String sourceId) {
		//无论是刷选还是子页面返回，其实都是返回当前ListPage的一个最新状态。需要合并并把不需要的List移除
		List<String> keptKeys = new ArrayList<>(returnSelectedMap.keySet());
		List<String> oldKeys = new ArrayList<>(getAllSelecteds().keySet());
		//求新旧选中项key的交集
		keptKeys.retainAll(oldKeys);

		List<String> addedKeys = new ArrayList<>(returnSelectedMap.keySet());
		addedKeys.removeAll(keptKeys);

		oldKeys.removeAll(keptKeys);
		//从所有的选中列表allSelectedMap中，移除已被取消选择的项
		Collection<Map<String, CustomizeListItem>> allValues = allSelectedMap.values();
		for (Map<String, CustomizeListItem> item : allValues){
			Iterator<Map.Entry<String, CustomizeListItem>> it = item.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String, CustomizeListItem> entry = it.next();
				CustomizeListItem mItem = entry.getValue();
				String id = mItem.getItemId();
				if (oldKeys.contains(id)){
					it.remove();
				}
			}
		}

		//再把新的选择加上
		for (String ID : addedKeys){
			// The source's inner map is created only when the first new item arrives, so a return
			// that adds nothing leaves no empty map for sourceId.
			if (allSelectedMap.get(sourceId) == null){
				allSelectedMap.put(sourceId, new LinkedHashMap<String, CustomizeListItem>());
			}
			allSelectedMap.get(sourceId).put(ID, returnSelectedMap.get(ID));
		}
	}

	/**
	 * Flattens all sources into one map. When the same key exists under two sources, the later
	 * source's item wins, following allSelectedMap's insertion order.
	 */
	private Map<String, CustomizeListItem> getAllSelecteds(){
		Map<String, CustomizeListItem> result = new LinkedHashMap<>();
		Collection<Map<String, CustomizeListItem>> allValues = allSelectedMap.values();
		for (Map<String, CustomizeListItem> item : allValues){
			result.putAll(item);
		}
		return result;
	}

	/**
	 * Returns the full two-level map rather than the flattened one, so the caller can see which
	 * source each item came from.
	 */
	private void result() {
		Intent intent = new Intent();
		intent.putExtra(ACTIVITYRESULT_DATA, new SerializableParams(allSelectedMap));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Binds one row per data source. Each row's checkbox state and click check read allSelectedMap
	 * directly.
	 */
	private class MultiDataSourceAdapter extends BaseRecyclerViewAdapter<ViewConfigModel.MultiDataSourceModel>{

		MultiDataSourceAdapter(Context context, int layoutResId, List<ViewConfigModel.MultiDataSourceModel> mData) {
			super(context, layoutResId, mData);
		}

		@Override
		protected void convert(BaseRecyclerViewHolder holder, final ViewConfigModel.MultiDataSourceModel item, int position) {
			TextView item_label = (TextView)holder.getView(R.id.item_label);
			holder.getView(R.id.item_list1);
			holder.getView(R.id.item_list2);
			View item_list3 = holder.getView(R.id.item_list3);
			final CheckBox checkBox = (CheckBox)holder.getView(R.id.item_multichoice_cb);

			item_label.setText(item.getEntityName());
			item_list3.setVisibility(View.VISIBLE);

			// The checkbox is a read-only marker: it is shown checked when this source has at
			// least one selection and hidden otherwise. setClickable(false) stops the user from
			// toggling it.
			if (allSelectedMap.get(item.getSourceId()) != null && allSelectedMap.get(item.getSourceId()).size() > 0){
				checkBox.setClickable(false);
				checkBox.setChecked(true);
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}

			// Only one source may hold selections at a time. The loop looks for other sources with
			// items and shows a confirm dialog for each one found; the jump then waits for the
			// user to confirm clearing. If only this source has items, or no source does, the page
			// opens directly.
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final QuaroraBasicActivity activity = (QuaroraBasicActivity)mContext;
					boolean isCanJumpPage = true;
					for (final String key : allSelectedMap.keySet()){
						if (!key.equals(item.getSourceId())){
							if (allSelectedMap.get(key).size() > 0){
								isCanJumpPage = false;
								SweetAlertDialog dialog = new SweetAlertDialog(EntityMultiDataSourceActivity.this, 3);
								dialog.setTitleText("只能选择一种业务，确定清空数据，重新选择?");
								dialog.setCancelText(getString(R.string.common_cancel));
								dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.cancel();
									}
								});
								dialog.setConfirmText(getString(R.string.common_confirm));
								dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										// Clearing every source before the jump means the child
										// page starts with no preselection, because pageJump
										// passes getAllSelecteds.
										allSelectedMap.clear();
										adapter.notifyDataSetChanged();
										pageJump(activity, item, checkBox);
										sweetAlertDialog.cancel();

									}
								});
								dialog.show();
							}
						}
					}
					if (isCanJumpPage){
						pageJump(activity, item, checkBox);
					}
				}
			});
		}
	}

	/**
	 * Opens the child page for one source. Multi-select passes the current flattened selection and
	 * merges the result back. Single-select takes exactly one returned item, makes it that
	 * source's whole selection and returns at once.
	 */
	private void pageJump(final QuaroraBasicActivity activity, final ViewConfigModel.MultiDataSourceModel item, final CheckBox checkBox){
		if (isMultiSelect){
			Intent multiIntent = new Intent(activity, EntityMultiSelectSpecialActivity.class);
			multiIntent.putExtra(EntityMultiDataSourceActivity.TAG_TITLE, item.getSourceName());
			// The preselection covers every source, not only this one.
			multiIntent.putExtra(EntityMultiDataSourceActivity.Tag_Selected, new SerializableParams(getAllSelecteds()));
			multiIntent.putExtra(EntityMultiSelectActivity.TAG_SOURCEID, item.getSourceId());

			activity.startActivityForListener(multiIntent, new OnActivityResultListener() {
				@Override
				public void onResult(Intent data) {
					String back_type = data.getStringExtra(EntityMultiSelectSpecialActivity.TAG_RETURNBACK_TYPE);
					// The multi-select child returns a flat map of items wrapped in
					// SerializableParams.
					Map<String, CustomizeListItem> dataResult = (Map<String, CustomizeListItem>) ((SerializableParams)data.getSerializableExtra(ACTIVITYRESULT_DATA)).get();
					// Merging first lets both branches below see the updated selection.
					optionValid(dataResult, item.getSourceId());

					// Any return type other than the left-button value ends this page with the
					// merged result. A left-button return stays on this page and refreshes the
					// options window, the count and this row's checkbox, without a full adapter
					// refresh.
					if (!"returnbacktype_leftbutton".equals(back_type)) {
						result();
					} else {
						optionsWindow.bindList(getOptionList());
						options_layout.setTextDetail(getSelectedOptionSize());
						if (allSelectedMap.get(item.getSourceId()) != null && allSelectedMap.get(item.getSourceId()).size() > 0){
							checkBox.setClickable(false);
							checkBox.setChecked(true);
							checkBox.setVisibility(View.VISIBLE);
						} else {
							checkBox.setVisibility(View.GONE);
						}
					}
				}
			});
		} else {
			Intent singleIntent = new Intent(activity, EntitySingleSelectActivity.class);
			singleIntent.putExtra(EntityMultiDataSourceActivity.TAG_TITLE, item.getSourceName());
			singleIntent.putExtra(EntitySingleSelectActivity.TAG_SOURCEID, item.getSourceId());

			activity.startActivityForListener(singleIntent, new OnActivityResultListener() {
				@Override
				public void onResult(Intent data) {
					// The single-select child returns one CustomizeListItem directly, unwrapped.
					// It becomes this source's only entry, keyed by its item id in a new HashMap.
					CustomizeListItem dataResult = (CustomizeListItem) data.getSerializableExtra(ACTIVITYRESULT_DATA);
					Map<String, CustomizeListItem> map = new HashMap<>();
					map.put(dataResult.getItemId(), dataResult);
					allSelectedMap.put(item.getSourceId(), map);

					//直接返回值
					result();
				}
			});
		}
	}
}
