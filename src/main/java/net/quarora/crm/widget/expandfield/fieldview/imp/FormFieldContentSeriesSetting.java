/*
 * Renders a form field whose value is a list of chart series settings, shown only as a fixed
 * marker text rather than its contents. Tapping the row hands the last saved JSON, or the
 * configured default, to ReportFilterSeriesSettingActivity. That activity's result replaces the
 * list, which getValue turns back into a JSON array and which is also kept as a string for the
 * next launch. setValue parses the same JSON form, and both editing and clearing end by running
 * the field's rules script through doExpandJs.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.expandfield.ReportFilterSeriesSettingActivity;
import net.quarora.crm.ui.expandfield.SeriesSettingAdapter.SeriesSettingModel;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentSeriesSetting extends FormFieldContentBase implements View.OnClickListener {

    public final static int Type_SeriesSetting = 998;

    @BindView(R.id.formfield_label_required)
    TextView view_require;

    @BindView(R.id.formfield_label_textview)
    TextView tv_label;

    @BindView(R.id.formfield_text_content)
    TextView tv_content;

    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    @BindView(R.id.formfield_clear)
    ImageView img_clear;

    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;

    /**
     * Fallback JSON passed to the editor when nothing has been picked yet; while it is empty, taps
     * on the row do nothing.
     */
    private String defaultValue;//默认值

    /**
     * Raw JSON text of the current list, as given to setValue or rebuilt from getValue after
     * editing; it becomes empty after clearing.
     */
    private String laseSelected = "";//上次选择值

    /**
     * Current series list: getValue reads it, while setValue and the editor result replace its
     * contents.
     */
    private List<SeriesSettingModel> datas = new ArrayList<>();

    public FormFieldContentSeriesSetting(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        // The style comes from the field's view rules and picks the row layout in initView.
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any style other than 1, including unknown values, falls back to the first layout.
        if (style == 0)
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        else if (style == 1)
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        else
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        // Binding must follow inflation, since it looks the views up inside this row, and the
        // setters below all touch those bound views, so they must come after it.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint("请设置" + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setDefaultValue(model.getViewconfig().getDefaultValue());
        setOnClickListener(this);
        // The clear button starts hidden and is shown only once a value is set.
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing blanks the shown text and drops the series list. The rules script then
                // runs against the new state.
                clearValue();
                img_clear.setVisibility(View.GONE);
                doExpandJs();
            }
        });
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else {
            tv_label.setText(label);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Read-only hides the controls and the hint; the editable branch restores the arrow and
        // nav area but leaves the clear button as it was.
        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");
            changeLabelColor(tv_label);
        } else {
            layout_nav.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVCardValue(List<String> fields) {
        super.setVCardValue(fields);
    }

    @Override
    public Object getValue() {
        // An empty or null list yields null, not an empty array.
        if (null != datas && datas.size() > 0) {
            JSONArray array = new JSONArray();
            for (SeriesSettingModel model : datas) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("index", model.getIndex());
                    // String fields have every '@' removed before saving, while index, range and
                    // status values pass through as they are.
                    jsonObject.put("seriename", model.getSeriename().replace("@", ""));
                    jsonObject.put("seriecolor", model.getSeriecolor().replace("@", ""));
                    jsonObject.put("shadowcolor", model.getShadowcolor().replace("@", ""));
                    jsonObject.put("seriecolor2", model.getSeriecolor2().replace("@", ""));
                    jsonObject.put("seriefrom", model.getSeriefrom());
                    jsonObject.put("serieto", model.getSerieto());
                    jsonObject.put("seriestatus", model.getSeriestatus());
                    jsonObject.put("yfieldname", model.getYfieldname().replace("@", ""));
                    jsonObject.put("sizefieldname", model.getSizefieldname().replace("@", ""));
                    jsonObject.put("xfieldname", model.getXfieldname().replace("@", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(jsonObject);
            }
            return array;
        } else {
            return null;
        }
    }

    @Override
    public void setValue(Object value) {
        // Null or blank input keeps the current list and text; only the label color is refreshed.
        if (null != value && !TextUtils.isEmpty(value.toString())) {
            datas.clear();
            // The raw text is kept so that the editor reopens with it.
            laseSelected = value.toString();
            try {
                JSONArray jsonArray = new JSONArray(laseSelected);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Each array element is mapped to a model through Gson; if parsing fails
                    // partway, the elements read so far stay in the list.
                    datas.add(new Gson().fromJson(object.toString(), SeriesSettingModel.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The row shows a fixed marker rather than the series, even when the array held no
            // elements.
            tv_content.setText("已设置");
            if (!isReadOnly) {
                img_clear.setVisibility(View.VISIBLE);
                iv_trangle.setVisibility(View.GONE);
            } else {
                img_clear.setVisibility(View.GONE);
                iv_trangle.setVisibility(View.GONE);
            }
        }
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // Afterwards getValue returns null, and isEmpty is true because the shown text is blank.
        datas = new ArrayList<>();
        laseSelected = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged by the shown text, not by the list.
        return TextUtils.isEmpty(tv_content.getText());
    }

    @Override
    public String fieldValidate() {
        // The message, which is empty when valid, is also shown under the field.
        String valid = contentValidate();
        showValidDetail(tv_valid, valid);
        return valid;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isEmpty) {
        super.setFieldAllowEmpty(isEmpty);
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // When the base class's required check fails, the hint text doubles as the error message.
        return !validRequired() ? hint : "";
    }

    private void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void onClick(View view) {
        // Focus is taken even when the tap is then ignored.
        this.requestFocus();
        if (isReadOnly) return;
        if (TextUtils.isEmpty(defaultValue)) return;
        String selected = defaultValue;
        // Example: with default D and no earlier pick, the editor gets D; after one edit it gets
        // the re-serialized array instead.
        if (!TextUtils.isEmpty(laseSelected)) {
            selected = laseSelected;
        }
        String filterjs = (null == model.getExpandJS() ? "" : model.getExpandJS().getFilterjs());
        // The filter script runs before the editor opens, and only when both a listener and a
        // non-empty script exist.
        if (null != jsValidListener && !TextUtils.isEmpty(filterjs)) {
            jsValidListener.onJSValidListener(filterjs);
        }
        // Precondition: the view's context must be an QuaroraBasicActivity, or this cast throws.
        QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity, ReportFilterSeriesSettingActivity.class);
        intent.putExtra(ReportFilterSeriesSettingActivity.TAG_TITLE, getLabel());
        intent.putExtra(ReportFilterSeriesSettingActivity.TAG_DVALUE, selected);
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The editor returns the list as a Serializable extra, and that list replaces the
                // current one.
                List<SeriesSettingModel> datas = (List<SeriesSettingModel>) data.getSerializableExtra(ReportFilterSeriesSettingActivity.ACTIVITYRESULT_DATA);
                FormFieldContentSeriesSetting.this.datas.clear();
                FormFieldContentSeriesSetting.this.datas = datas;
                // The list is serialized again so that laseSelected matches what getValue reports;
                // a null list gives an empty string.
                Object value = getValue();
                laseSelected = null == value ? "" : value.toString();
                // Show the marker and the clear button, then rerun the rules script against the
                // new value.
                setShowValue();
                doExpandJs();
            }
        });
    }

    private void setShowValue() {
        // Same visibility rule as setValue: the clear button replaces the arrow only when the
        // field is editable.
        if (!isReadOnly) {
            img_clear.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.GONE);
        } else {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
        }
        tv_content.setText("已设置");
        changeLabelColor(tv_label);
    }
}
