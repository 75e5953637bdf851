/*
 * Lets the user edit a list of report series read from a JSON array in the launching Intent, then
 * returns the edited list as the result. onCreate parses the JSON into the data list, builds the
 * adapter over it, and registers this activity as all three adapter listeners. Range edits, check
 * state and color changes therefore write straight into the same SeriesSettingModel objects. The
 * confirm button packs that list into the result Intent under ACTIVITYRESULT_DATA and finishes.
 */
package net.quarora.crm.ui.expandfield;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.colorpicker.ColorPicker;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.expandfield.SeriesSettingAdapter.SeriesSettingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFilterSeriesSettingActivity extends BasicSherlockActivity implements
		SeriesSettingAdapter.SaveEditListener,SeriesSettingAdapter.CheckBoxCheckedListener,SeriesSettingAdapter.OnColorChangeListener{
	public static final String ACTIVITYRESULT_DATA = "resultData";
	public static final String TAG_TITLE = "title";
	public static final String TAG_DVALUE = "defaultvalue";
	/**
	 * Palette handed to ColorPicker; onChooseColor maps the picker's colorIndex back through this
	 * same list, so the two must keep the same order.
	 */
	private static final ArrayList<String> colors = new ArrayList<>(Arrays.asList("#ff0000", "#ff4c00", "#ff9900", "#ffe500",
			"#cbff00", "#7fff00", "#32ff00", "#00ff19", "#00ff66",
			"#00ffb2", "#00ffff", "#00b2ff", "#0065ff", "#0019ff",
			"#3200ff", "#7f00ff", "#cc00ff", "#ff00e5", "#ff0099",
			"#ff004c", "#000000", "#242424", "#484848", "#6d6d6d",
			"#919191", "#b6b6b6", "#dadada", "#ffffff"));

	/**
	 * Rows shared by parsing, the adapter and every listener callback; positions reported by the
	 * adapter index into this list.
	 */
	private List<SeriesSettingModel> data = new ArrayList<>();

	SeriesSettingAdapter adapter;
	private String title;
	private String dvalue;
	@BindView(R.id.series_setting)
	XRecyclerView seriesSettingList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series_setting);
		ButterKnife.bind(this);
		this.title = getIntent().getStringExtra(TAG_TITLE);
		this.dvalue = getIntent().getStringExtra(TAG_DVALUE);
		// Parsing runs before initView because the adapter is built over data there, and the
		// listeners are attached only after initView because adapter is null until then.
		parseDValue(dvalue);
		initView();
		adapter.setSaveEditListener(this);
		adapter.setCheckedListener(this);
		adapter.setColorChangeListener(this);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each array element becomes one SeriesSettingModel, and every key is read with a getter that
	 * throws if it is missing. On a JSONException, elements before the failing one stay in data,
	 * the rest are dropped, and the stack trace is only printed.
	 */
	private void parseDValue(String dvalue) {
		try {
			JSONArray ja = new JSONArray(dvalue);
			for (int i = 0 ; i < ja.length() ; i++){
				SeriesSettingModel mode = new SeriesSettingModel();
				JSONObject jo = ja.getJSONObject(i);
				mode.setIndex(jo.getDouble(SeriesSettingModel.INDEX));
				mode.setSeriename(jo.getString(SeriesSettingModel.SERIENAME));
				mode.setSeriecolor(jo.getString(SeriesSettingModel.SERIECOLOR));
				mode.setShadowcolor(jo.getString(SeriesSettingModel.SHADOWCOLOR));
				mode.setSeriecolor2(jo.getString(SeriesSettingModel.SERIECOLOR2));
				mode.setSeriefrom(jo.getDouble(SeriesSettingModel.SERIEFROM));
				mode.setSerieto(jo.getDouble(SeriesSettingModel.SERIETO));
				mode.setSeriestatus(jo.getDouble(SeriesSettingModel.SERIESTATUS));
				mode.setYfieldname(jo.getString(SeriesSettingModel.YFIELDNAME));
				mode.setSizefieldname(jo.getString(SeriesSettingModel.SIZEFIELDNAME));
				mode.setXfieldname(jo.getString(SeriesSettingModel.XFIELDNAME));

				data.add(mode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_confirm),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback();
			}
		});

		LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
		lm.setOrientation(OrientationHelper.VERTICAL);
		seriesSettingList.setLayoutManager(lm);
		seriesSettingList.setLoadingMoreEnabled(false);
		seriesSettingList.setPullRefreshEnabled(false);
		seriesSettingList.addItemDecoration(new XRecyclerView.DivItemDecoration(this, 3, false));
		adapter = new SeriesSettingAdapter(this, data);
		seriesSettingList.setAdapter(adapter);
	}

	private void callback(){
		Intent data = new Intent();
		// this.data is the row list, not the local Intent; ArrayList and SeriesSettingModel are
		// both Serializable, so the list travels as a serialized extra.
		data.putExtra(ACTIVITYRESULT_DATA, (Serializable) this.data);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void saveEdit(int pos, String spefrom, String spTo) {

		SeriesSettingModel  mode = data.get(pos);

		// Empty text becomes 0; otherwise the text goes through Double.parseDouble, e.g. a field
		// showing 10.0 stores 10.0.
		mode.setSeriefrom(TextUtils.isEmpty(spefrom) ? 0 : Double.parseDouble(spefrom));//转化数字
		mode.setSerieto(TextUtils.isEmpty(spTo) ? 0 : Double.parseDouble(spTo));
	}

	@Override
	public void saveChecked(int pos, int a) {
		SeriesSettingModel  mode = data.get(pos);
		// a is 0 or 1 from the adapter, and 1 is the value the adapter shows as checked when it
		// rebinds.
		mode.setSeriestatus(a);
	}

	@Override
	public void colorChange(final int position) {
		final SeriesSettingModel  model = data.get(position);
		String seriecolor = model.getSeriecolor();
		ColorPicker picker = new ColorPicker(this).setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
			@Override
			public void onChooseColor(int colorIndex, int color) {
				// model is the same object held in data, so this assignment already changes what
				// callback returns. The copied list with model at position goes to refreshList so
				// the row redraws in the new color.
				model.setSeriecolor(colors.get(colorIndex));
				List<SeriesSettingModel> nData = new ArrayList<>();
				nData.addAll(data);
				nData.set(position,model);
				adapter.refreshList(nData);
			}

			@Override
			public void onCancel() {

			}
		});

		// Preselects the series' current color and lays out the 28 palette colors in four columns.
		picker.setColors(colors)
				.setTitle("请选择颜色")
				.setDefaultColorButton(Color.parseColor(seriecolor))
				.setColorButtonSize(70,40)
				.setColumns(4)
				.disableDefaultButtons(false)
				.show();
	}
}
