/*
 * Shows a labelled form field that holds one choice from a list of options, drawn as a
 * three-column grid of radio buttons, with a clear button and popup or picker selection paths.
 * Options live in four lists: canselectoptions (added options, searched on selection and for
 * limits), alloptions (searched by id when a raw value is set), limitOptions (the grid's data) and
 * cannotSelectOptions (ids excluded on click). A grid tap or popup pick goes through
 * reFreshSelectData, which resolves the text to an option, lets OnOptionSelectedListener veto
 * storing it, stores it and runs the expand JS only when the id changed.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp.multilineselect;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityYearWeekDALEx;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.fieldview.SingleSelectWindow.SingleSelectWindow;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;

/**
 * 多行单选字段，选择之后有回调
 */

public class FormFieldContentLineSingleSelect extends FormFieldContentBase implements View.OnClickListener {


    public SingleOptionItem getSelected() {
        return selected;
    }

    /**
     * Searched by id in setValue(Object); in this class only setLimitOptions fills it, and only
     * while it is still empty.
     */
    protected List<SingleOptionItem> alloptions = new ArrayList<>();

    /**
     * Options added through addOneOption and addOptions; selection text is resolved against this
     * list, and getOptions hands out this same list, not a copy.
     */
    protected List<SingleOptionItem> canselectoptions = new ArrayList<>();

    /**
     * Data list passed to the grid adapter; replaced by setLimitOptions and emptied by
     * clearFilter.
     */
    protected List<SingleOptionItem> limitOptions = new ArrayList<>();

    /**
     * Options whose ids onClick removes from the choice list; setCannotSelectOptions appends to
     * it, so it only shrinks through clearFilter.
     */
    protected List<SingleOptionItem> cannotSelectOptions = new ArrayList<>();

    /**
     * Current choice; null means the field is empty, which isEmpty and getValue rely on.
     */
    SingleOptionItem selected;


    @BindView(R.id.formfield_label_required)
    TextView view_require; //是否必填项

    @BindView(R.id.formfield_label_textview)
    TextView tv_label; //label

    @BindView(R.id.formfield_text_content)
    TextView tv_content; //内容区

    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid; //验证细节

    @BindView(R.id.formfield_clear)
    ImageView img_clear; //清除按钮

    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;//按钮和下拉位置

    @BindView(R.id.id_select_line)
    RecyclerView selectRv;//选项集合

    private MultiLineSingleSelectAdapter selectAdapter;


    public static final int Type_Line_SingleSelect = -11;

    public FormFieldContentLineSingleSelect(Context context, FieldDescriptModel data, FormFieldLabelContainer.Mode mode) {
        super(context, data, mode);
        // Called after super so the option lists above are already initialized when the default
        // value is looked up.
        initView(context, data.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Style 1 uses the alternate layout; 0 and any other value fall back to the single-line
        // layout.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_single_line_select, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_single_line_select, this);
        }
        // Binding must follow inflation, because the bound views only exist once the layout is
        // inflated into this view.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        // Starts read-only, which hides the clear button, arrow and nav area until a caller makes
        // the field editable.
        setIsReadOnly(true);

        // An isrequired of 0 means the field may be empty; any other value marks it required and
        // shows the required marker.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setOnClickListener(this);

        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValue();
                doExpandJs();
                // The adapter's radio states are reset separately because clearValue only touches
                // the field's own text and state.
                selectAdapter.setNoSelect();
            }
        });

        //默认值
        if (model.getViewconfig().getDatasource() != null && ViewConfigModel.FieldDataSource.SourceKey_WeekInfo.equals(model.getViewconfig().getDatasource().getSourceKey())) {
            // Week-info fields take the default as is, since their value is looked up in the week
            // table rather than in the options.
            setValue(model.getViewconfig().getDefaultValue());
        } else {
            for (SingleOptionItem option : canselectoptions) {
                // Only a default equal to an existing option id is applied; the loop keeps going,
                // so duplicate ids call setValue more than once.
                if (option.getId().equals(model.getViewconfig().getDefaultValue())) {
                    setValue(model.getViewconfig().getDefaultValue());
                }
            }
        }

        // The adapter is created after the default value is set, which is why clearValue
        // null-checks selectAdapter.
        selectAdapter = new MultiLineSingleSelectAdapter(limitOptions);
        selectRv.setLayoutManager(new GridLayoutManager(context, 3));
        selectRv.setAdapter(selectAdapter);
        selectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.id_cb_select:
                        // Marks the radio first, then resolves by option text, so the stored
                        // choice is the last option in canselectoptions with that text.
                        selectAdapter.setSelect(position);
                        SingleOptionItem singleOptionItem = selectAdapter.getData().get(position);
                        reFreshSelectData(singleOptionItem.getOption());
                        break;
                }
            }
        });
    }

    @Override
    public void setLabel(String s) {
        super.setLabel(s);
        if (TextUtils.isEmpty(s)) {
            tv_label.setText("");
        } else {
            tv_label.setText(s);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            // A read-only field shows no placeholder; the editable branch does not restore it or
            // show the clear button.
            tv_content.setHint("");
            changeLabelColor(tv_label);
        } else {
            layout_nav.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public String getValue() {
        // An empty string, never null, stands for no choice.
        return selected == null ? "" : selected.getId();
    }

    @Override
    public void setShowValue(String s) {
        super.setShowValue(s);
        tv_content.setText(TextUtils.isEmpty(s) ? "" : s);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setValue(Object value) {

        String valuseString = "";

        if (value == null) {
            valuseString = "";
        } else {
            valuseString = value.toString();
        }


        if (TextUtils.isEmpty(valuseString)) {
            // Clearing returns early, so the selection lookup and icon updates below are skipped.
            clearValue();
            return;
        } else {

            if (model.getViewconfig().getDatasource() != null && ViewConfigModel.FieldDataSource.SourceKey_WeekInfo.equals(model.getViewconfig().getDatasource().getSourceKey())) {
                // Looks up the week whose start equals the value; if none is found, selected keeps
                // its previous value.
                EntityYearWeekDALEx weekinfoByBeginDate = EntityYearWeekDALEx.get().queryByWeekStart(valuseString);
                if (weekinfoByBeginDate != null) {
                    String formatBegin = CoreTimeUtils.getDateFormate(weekinfoByBeginDate.getWeekstart(), "yyyy-MM-dd");
                    String formatEnd = CoreTimeUtils.getDateFormate(weekinfoByBeginDate.getWeekend(), "yyyy-MM-dd");
                    String weekInfoDesc = formatBegin + " 至 " + formatEnd;
                    // Builds a one-off item whose text reads "start 至 end", with both dates
                    // formatted as yyyy-MM-dd.
                    selected = new SingleOptionItem(weekInfoDesc, weekInfoDesc, formatBegin);
                }
            } else {
                // No break, so with duplicate ids the last match wins; with no match selected is
                // left unchanged.
                for (SingleOptionItem item : alloptions) {
                    if (item.getId().equals(valuseString)) {
                        selected = item;
                    }
                }
            }
        }


        // Unlike the private setValue(SingleOptionItem), this path does not call
        // onSetValueListener.
        if (selected != null) {
            setShowValue(selected.getText());
            // Editable fields swap the arrow for the clear button once a value is shown; read-only
            // fields hide both.
            if (!isReadOnly) {
                img_clear.setVisibility(View.VISIBLE);
                iv_trangle.setVisibility(View.GONE);
            } else {
                img_clear.setVisibility(GONE);
                iv_trangle.setVisibility(GONE);
            }
        }

        refreshViewAfterValueChanged();
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // Notifies onSetValueListener with null so listeners see the clear; the adapter check
        // covers calls made before initView creates it.
        selected = null;
        tv_content.setText("");
        changeLabelColor(tv_label);
        if (!isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
        if (onSetValueListener != null) {
            onSetValueListener.onSetValue(null);
        }
        if (selectAdapter != null) {
            selectAdapter.setNoSelect();
        }
    }

    @Override
    public boolean isEmpty() {
        return selected == null;
    }

    @Override
    public String fieldValidate() {
        // Returns the message for the caller and also shows it under the field.
        String hint = contentValidate();
        showValidDetail(tv_valid, hint);
        return hint;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if (!validRequired()) {
            // When a required field is empty, the field's hint becomes the validation message.
            return hint;
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Focus is requested even when the field is read-only, before the early return.
        requestFocus();
        if (isReadOnly) {
            return;
        }
        // A content click listener, when set, replaces the built-in option handling entirely.
        if (onContentClickListener != null) {
            onContentClickListener.onClick(v);
        } else {
            if (canselectoptions.size() == 0) {
                return;
            }

            // Runs the filter script, if any, through jsValidListener before the choice list is
            // built.
            String filterJS = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
            if (this.jsValidListener != null && !TextUtils.isEmpty(filterJS)) {
                jsValidListener.onJSValidListener(filterJS); //执行js脚本过滤数据
            }

            List<SingleOptionItem> filterOptions = new ArrayList<>();
            // Limit options, when present, take priority over the full option list.
            if (this.limitOptions.size() > 0) {
                filterOptions.addAll(limitOptions);
            } else {
                filterOptions.addAll(canselectoptions);
            }

            if (cannotSelectOptions.size() > 0) {
                // Removes every option whose id appears in cannotSelectOptions; for example limits
                // 1,2,3 with 2 excluded leave 1 and 3.
                Iterator<SingleOptionItem> it = filterOptions.iterator();
                List<String> tempids = new ArrayList<>();
                for (int i = 0; i < cannotSelectOptions.size(); i++) {
                    tempids.add(cannotSelectOptions.get(i).getId());
                }
                while (it.hasNext()) {
                    String id = it.next().getId();
                    if (tempids.contains(id)) {
                        it.remove();
                    }
                }
            }
        }
    }

    public void showSingleOptionsPopWin(List<SingleOptionItem> optionItems) {
        // The popup shows option texts, and the pick is mapped back to an item by text in
        // reFreshSelectData.
        List<String> optionArray = new ArrayList<>();
        for (SingleOptionItem item : optionItems) {
            optionArray.add(item.getOption());
        }
        String[] optionArrayString = new String[optionArray.size()];
        optionArrayString = optionArray.toArray(optionArrayString);
        showSingleSelectPopWin(optionArrayString);
    }

    private void showSingleSelectPopWin(final String[] optionsText) {

        if (optionsText == null) {
            return;
        }

        ArrayList<String> lists = new ArrayList<>();
        Collections.addAll(lists, optionsText);

        // Choice mode 1 shows a list window preselected with the current text; any other mode uses
        // a picker wheel.
        if (model.getViewconfig().getChoicemode() == 1) {
            SingleSelectWindow.create().showWindow(getContext(), "选择" + model.getFieldlabel(), tv_content.getText().toString(), lists, new SingleSelectWindow.CallBackListenr() {

                @Override
                public void select(int position, String value) {
                    reFreshSelectData(value);
                }
            });
        } else {
            PickerView pv = PickerView.builder()
                    .setSingleContents(lists)
                    .setTitle(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel())
                    .setPickerType(2)
                    .setContext(getContext())
                    .build();
            pv.showPickView(new PickerView.singleContent() {
                @Override
                public void data(String value, int position) {
                    // The picker reports a position, which indexes back into the same text array
                    // that built the list.
                    reFreshSelectData(optionsText[position]);
                }
            });
        }
    }

    private void reFreshSelectData(String value) {
        SingleOptionItem selectedBefore = null;
        // No break, so with duplicate option texts the last one wins; no match leaves
        // selectedBefore null.
        for (SingleOptionItem item : canselectoptions) {
            if (item.getOption().equals(value)) {
                selectedBefore = item;
            }
        }
        String oldId = getSelected() == null ? "" : getSelected().getId();

        if (this.onOptionSelectedListener != null) {
            // A listener returning true has handled the choice itself, and the value is not stored
            // here.
            if (!this.onOptionSelectedListener.onSelected(selectedBefore)) {
                setValue(selectedBefore);
            }
        } else {
            setValue(selectedBefore);
        }

        String newId = getSelected() == null ? "" : getSelected().getId();
        // Comparing ids, with "" for none, means re-picking the same option does not run the
        // expand JS, while "" to "3" does.
        if (!TextUtils.equals(oldId, newId)) {
            doExpandJs(); //选择变化时才执行js
        }
    }

    private void setValue(SingleOptionItem selectedBefore) {
        // A null item clears selected but leaves the shown text and icons untouched.
        this.selected = selectedBefore;
        if (selected == null)
            return;

        // The listener's boolean result is ignored.
        if (this.onSetValueListener != null) {
            //设置新值
            this.onSetValueListener.onSetValue(selected);
        }


        img_clear.setVisibility(View.VISIBLE);
        iv_trangle.setVisibility(View.GONE);
        tv_content.setText(selected.getText());
        refreshViewAfterValueChanged();
    }

    public void setOptionValue(SingleOptionItem selectedBefore) {
        // Same as the private setValue but without notifying onSetValueListener.
        this.selected = selectedBefore;
        if (selected == null)
            return;
        img_clear.setVisibility(View.VISIBLE);
        iv_trangle.setVisibility(View.GONE);
        tv_content.setText(selected.getText());
        refreshViewAfterValueChanged();
    }

    public void addOneOption(SingleOptionItem option) {
        canselectoptions.add(option);
    }

    public void addOptions(List<SingleOptionItem> options) {
        canselectoptions.addAll(options);
    }

    public void addOptions(String[] options) {
        List<SingleOptionItem> texts = new ArrayList<>();
        for (String s : options) {
            // Each string is passed as both constructor arguments.
            texts.add(new SingleOptionItem(s, s));
        }
        addOptions(texts);
    }

    public List<SingleOptionItem> getOptions() {
        return canselectoptions;
    }

    public void addOptions(SingleOptionItem[] options) {
        addOptions(Arrays.asList(options));
    }

    protected OnOptionSelectedListener onOptionSelectedListener;

    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
    }


    protected OnSetValueListener onSetValueListener;

    public void setOnSetValueListener(OnSetValueListener onSetValueListener) {
        this.onSetValueListener = onSetValueListener;
    }

    public interface OnSetValueListener {
        boolean onSetValue(SingleOptionItem newValue);
    }

    public interface OnOptionSelectedListener {
        boolean onSelected(SingleOptionItem selected);
    }

    private OnClickListener onContentClickListener;

    public void setOnContentClickListener(OnClickListener onContentClickListener) {
        this.onContentClickListener = onContentClickListener;
    }

    public void setCannotSelectOptions(List<SingleOptionItem> cannots) {
        cannotSelectOptions.addAll(cannots);
    }

    public void setLimitOptions(List<SingleOptionItem> options) {
        limitOptions.clear();
        limitOptions.addAll(options);
        // A field with no added options uses the limit list as its full option list, for both
        // selection and id lookup.
        if (canselectoptions.size() == 0) {
            canselectoptions.addAll(options);
        }
        if (alloptions.size() == 0) {
            alloptions.addAll(options);
        }
    }

    @Override
    public void clearFilter() {
        limitOptions.clear();
        cannotSelectOptions.clear();
    }

    /**
     * 根据名称设置值
     *
     * @param value 值的name
     */
    @Override
    public boolean setValueByName(Object value) {
        // Only the first comma-separated name is used; "A,B" matches just "A".
        String[] names = value.toString().split(",");
        List<SingleOptionItem> options = getOptions();
        if (options != null)
            for (SingleOptionItem item : options) {
                if (item.getText().equals(names[0])) {
                    String before_value = getValue() == null ? "" : getValue().toString();
                    // Returns true only when the value actually changes; a match already selected,
                    // or no match, returns false.
                    if (!before_value.equals(item.getId())) {
                        setValue(item.getId());
                        return true;
                    }
                }
            }
        return false;
    }

    @Override
    public void designateDataSource(Object value) {
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            // The ids are not trimmed, so "2,5" matches ids 2 and 5 but "2, 5" would not match 5;
            // the kept items stay in option-list order.
            String[] ids = value.toString().split(",");
            List<String> limitIds = Arrays.asList(ids);
            List<SingleOptionItem> optionItems = getOptions();
            Iterator<SingleOptionItem> it = optionItems.iterator();
            List<SingleOptionItem> singleLimitOptions = new ArrayList<>();
            while (it.hasNext()) {
                SingleOptionItem item = it.next();
                if (limitIds.contains(item.getId())) {
                    singleLimitOptions.add(item);
                }
            }
            // Replaces the previous limits rather than merging with them.
            setLimitOptions(singleLimitOptions);
        }
    }

    @Override
    public void designateFilterDataSource(Object value) {
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            String[] ids = value.toString().split(",");
            List<String> limitIds = Arrays.asList(ids);
            List<SingleOptionItem> optionItems = getOptions();
            Iterator<SingleOptionItem> it = optionItems.iterator();
            List<SingleOptionItem> singleLimitOptions = new ArrayList<>();
            while (it.hasNext()) {
                SingleOptionItem item = it.next();
                if (limitIds.contains(item.getId())) {
                    singleLimitOptions.add(item);
                }
            }
            // Appends to the excluded ids instead of replacing them.
            setCannotSelectOptions(singleLimitOptions);
        }
    }

    /**
     * 根据名字指定数据限定
     */
    @Override
    public void designateDataSourceByName(Object value) {
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            String[] ids = value.toString().split(",");
            List<String> limitIds = Arrays.asList(ids);
            List<SingleOptionItem> optionItems = getOptions();
            Iterator<SingleOptionItem> it = optionItems.iterator();
            List<SingleOptionItem> singleLimitOptions = new ArrayList<>();
            while (it.hasNext()) {
                SingleOptionItem item = it.next();
                // Same as designateDataSource but matches option text instead of id.
                if (limitIds.contains(item.getText())) {
                    singleLimitOptions.add(item);
                }
            }
            setLimitOptions(singleLimitOptions);
        }
    }

    @Override
    public void designateFilterDataSourceByName(Object value) {
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            String[] ids = value.toString().split(",");
            List<String> limitIds = Arrays.asList(ids);
            List<SingleOptionItem> optionItems = getOptions();
            Iterator<SingleOptionItem> it = optionItems.iterator();
            List<SingleOptionItem> singleLimitOptions = new ArrayList<>();
            while (it.hasNext()) {
                SingleOptionItem item = it.next();
                if (limitIds.contains(item.getText())) {
                    singleLimitOptions.add(item);
                }
            }
            // Same as designateFilterDataSource but matches option text instead of id.
            setCannotSelectOptions(singleLimitOptions);
        }

    }

    @Override
    public JSONArray getDesignateDataSelect() {
        JSONArray array = new JSONArray();
        try {
            for (SingleOptionItem item : limitOptions) {
                JSONObject object = new JSONObject();
                // Concatenating with "" turns the id into a string; a null id becomes "null".
                object.put("key", item.getId() + "");
                object.put("value", item.getOption());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    @Override
    public JSONArray getDesignateFilterDataSource() {
        JSONArray array = new JSONArray();
        try {
            for (SingleOptionItem item : cannotSelectOptions) {
                JSONObject object = new JSONObject();
                object.put("key", item.getId() + "");
                object.put("value", item.getOption());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        // Revalidates only while a message is showing, so an error clears once fixed without
        // errors appearing early.
        if (tv_valid.getVisibility() == VISIBLE) {
            fieldValidate();
        }
    }
}
