/*
 * Single-choice form field: it builds option lists from the configured data source (recent weeks,
 * an inline key/value list or local dictionary entries), shows the chosen option's text and
 * reports its id as the value. A tap opens a picker, unless a caller has set its own click
 * listener. The picker lists the filter-limited options, or the selectable ones when no limit is
 * set, minus any forbidden ids. A pick flows through setSelectValue into the private setValue
 * overload, which updates icons and label colour and re-validates if an error is shown. The
 * designate methods fill the limit and forbid lists until clearFilter empties them.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityYearWeekDALEx;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentSingleSelect extends FormFieldContentBase implements View.OnClickListener {

    public static final int Type_SingleSelect = 3;

    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_clear)
    ImageView img_clear;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;


    /** 所有的选项数据 **/
    protected List<SingleOptionItem> alloptions = new ArrayList<>();
    /** 可选的选项数据 **/
    protected List<SingleOptionItem> canselectoptions = new ArrayList<>();
    /** 过滤器规定可选项 **/
    protected List<SingleOptionItem> limitOptions = new ArrayList<>();
    /** 设置禁选的选项数据 **/
    protected List<SingleOptionItem> cannotSelectOptions = new ArrayList<>();

    /**
     * The one chosen option, where null means empty; getValue returns its id, or an empty string
     * when null, and isEmpty tests it directly.
     */
    SingleOptionItem selected;

    /**
     * When set, a tap calls this instead of opening the picker.
     */
    private View.OnClickListener onContentClickListener;
    protected OnOptionSelectedListener onOptionSelectedListener;
    protected OnSetValueListener onSetValueListener;

    /**
     * A listener that returns true takes over the pick, and the field then does not store the
     * chosen option itself.
     */
    public interface OnOptionSelectedListener{
        boolean onSelected(SingleOptionItem selectedOption);
    }

    /**
     * Called by the private setValue overload only when a non-null option is stored;
     * setOptionValue does not call it, and its boolean result is not read.
     */
    public interface OnSetValueListener {
        boolean onSetValue(SingleOptionItem selectedOption);
    }


    /**
     * Options and the default value are both loaded during construction, through initView.
     */
    public FormFieldContentSingleSelect(Context context, FieldDescriptModel descriptModel, FormFieldLabelContainer.Mode mode) {
        super(context, descriptModel, mode);
        initView(context, descriptModel.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {

        LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 picks the second layout; 0 and any other value fall back to the first.
        if(style == 0){
            flater.inflate(R.layout.layout_formfield_common_select_style1, this);
        } else if(style == 1){
            flater.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            flater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }
        // Must run before the setters below, since they write into the bound views.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        setOnClickListener(this);
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValue();
                doExpandJs();
            }
        });

        // Options are loaded before the default value is applied, because the default is looked up
        // among them.
        setOptions(model.getViewconfig().getDatasource());

        // Week defaults are passed straight on, since setValue resolves them through a week query
        // rather than through the option lists.
        if(model.getViewconfig().getDatasource() != null && ViewConfigModel.FieldDataSource.SourceKey_WeekInfo.equals(model.getViewconfig().getDatasource().getSourceKey())) {
            setValue(model.getViewconfig().getDefaultValue());
        } else {
            // Other defaults are applied only when their id is among the selectable options, so a
            // default that points at a disabled dictionary entry leaves the field empty.
            for(SingleOptionItem item : canselectoptions) {
                if(item.getId().equals(model.getViewconfig().getDefaultValue())){
                    setValue(model.getViewconfig().getDefaultValue());
                }
            }
        }
    }

    private void setOptions(ViewConfigModel.FieldDataSource datasource) {

        if(datasource != null) {
            String sourceKey = datasource.getSourceKey();

            if(ViewConfigModel.FieldDataSource.SourceKey_WeekInfo.equals(sourceKey)) {
                // Each recent week becomes an option whose id is its start date as yyyy-MM-dd, the
                // same key setValue uses to look the week up again.
                List<EntityYearWeekDALEx> recentlyweeks = EntityYearWeekDALEx.get().queryRecentlyWeeks();
                for(EntityYearWeekDALEx week : recentlyweeks) {
                    String weekstart = CoreTimeUtils.getDateFormate(week.getWeekstart(), "yyyy-MM-dd");
                    String weekend = CoreTimeUtils.getDateFormate(week.getWeekend(), "yyyy-MM-dd");
                    String showWeekStr = "第" + week.getWeeknum() + "周 " + weekstart + " 至 " + weekend;
                    alloptions.add(new SingleOptionItem(showWeekStr, showWeekStr, weekstart));
                    canselectoptions.add(new SingleOptionItem(showWeekStr, showWeekStr, weekstart));
                }
            } else if("reportfilter".equals(sourceKey)){
                String sourceId = datasource.getSourceId();
                // The source id is read as alternating entries: for "A,1,B,2" the loop yields
                // option A with id 1 and option B with id 2, the ++i skipping over the value on
                // each pass, so an even number of entries is expected.
                String[] sources = sourceId.split(",");
                for(int i = 0; i < sources.length; i++) {
                    String key = sources[i];
                    String val = sources[++i];
                    alloptions.add(new SingleOptionItem(key, key, val));
                    canselectoptions.add(new SingleOptionItem(key, key, val));
                }
            } else {
                String type = datasource.getType();
                String sourceId = datasource.getSourceId();
                if(ViewConfigModel.FieldDataSource.Type_Local.equals(type)) {
                    // The source id must parse as an integer dictionary id. Every entry goes into
                    // alloptions but only those with recstatus 1 are selectable, so a stored value
                    // naming a disabled entry can still be shown by setValue without being offered
                    // in the picker.
                    List<EntityDataDicDALEx> dics = EntityDataDicDALEx.get().queryById(Integer.valueOf(sourceId));
                    for (EntityDataDicDALEx dic : dics) {
                        alloptions.add(new SingleOptionItem(dic.getDataval(), dic.getDataval(), String.valueOf(dic.getDataid())));
                        if(dic.getRecstatus() == 1) {
                            canselectoptions.add(new SingleOptionItem(dic.getDataval(), dic.getDataval(), String.valueOf(dic.getDataid())));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void setLabel(String text) {
        super.setLabel(text);
        if (TextUtils.isEmpty(text)) {
            tv_label.setText("");
        } else {
            tv_label.setText(text);
        }
    }

    @Override
    public void setIsReadOnly(boolean isreadonly) {
        this.isReadOnly = isreadonly;
        // Read-only hides both icons and the nav area, clears the hint and re-colours the label;
        // switching back only shows the nav area and the arrow.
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
    public String getValue() {
        return selected == null ? "" : selected.getId();
    }

    @Override
    public void setShowValue(String value) {
        super.setShowValue(value);
        tv_content.setText(TextUtils.isEmpty(value) ? "" : value);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        // A null or empty value clears the field; otherwise the old selection is dropped first, so
        // a failed lookup ends with an empty field.
        String text = value == null ? "" : value.toString();
        if (!TextUtils.isEmpty(text)) {
            selected = null;
            if(model.getViewconfig().getDatasource() != null && ViewConfigModel.FieldDataSource.SourceKey_WeekInfo.equals(model.getViewconfig().getDatasource().getSourceKey())) {
                // For week fields the value is a week start date; the shown text holds the start
                // and end dates only, without the week-number prefix that the picker options
                // carry.
                EntityYearWeekDALEx weekinfo = EntityYearWeekDALEx.get().queryByWeekStart(text);
                if(weekinfo != null) {
                    String weekstart = CoreTimeUtils.getDateFormate(weekinfo.getWeekstart(), "yyyy-MM-dd");
                    String weekend = CoreTimeUtils.getDateFormate(weekinfo.getWeekend(), "yyyy-MM-dd");
                    String showWeekStr = weekstart + " 至 " + weekend;
                    selected = new SingleOptionItem(showWeekStr, showWeekStr, weekstart);
                }
            } else {
                // Other values are matched by id against alloptions, which includes disabled
                // dictionary entries; with duplicate ids the last match wins because the loop does
                // not stop early.
                for (SingleOptionItem item : alloptions) {
                    if (item.getId().equals(text)) {
                        selected = item;
                    }
                }
            }
            if (selected != null) {
                setShowValue(selected.getText());
                // With a value shown, an editable field swaps the arrow for the clear icon, while
                // a read-only one shows neither.
                if (!isReadOnly) {
                    img_clear.setVisibility(View.VISIBLE);
                    iv_trangle.setVisibility(View.GONE);
                } else {
                    img_clear.setVisibility(View.GONE);
                    iv_trangle.setVisibility(View.GONE);
                }
            } else {
                // An id that matches nothing clears the field rather than keeping the previous
                // choice.
                clearValue();
            }
            refreshViewAfterValueChanged();
        } else {
            clearValue();
        }
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // Editable fields get the arrow back and lose the clear icon; read-only fields keep both
        // hidden.
        selected = null;
        tv_content.setText("");
        changeLabelColor(tv_label);
        if (!isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEmpty() {
        return selected == null;
    }

    @Override
    public String fieldValidate() {
        // contentValidate returns an empty string when the required check passes and the hint text
        // as the message otherwise, and that result is handed to the message view.
        String valirateReuslt = contentValidate();
        showValidDetail(tv_valid, valirateReuslt);
        return valirateReuslt;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isallowempty) {
        super.setFieldAllowEmpty(isallowempty);
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if (validRequired()) {
            return "";
        } else {
            return hint;
        }
    }

    @Override
    public void onClick(View v) {
        // Focus is taken even for read-only fields, before the read-only return.
        requestFocus();
        if (isReadOnly)
            return;

        // A caller-set click listener replaces the whole picker flow, including the filter script.
        if(onContentClickListener != null) {
            onContentClickListener.onClick(v);
        } else {

            // No selectable options means no picker, even when limitOptions is filled;
            // setLimitOptions fills the selectable list itself when that list is empty.
            if(canselectoptions.size() == 0)
                return;

            String jsstring = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
            // With a filter script set, the picker opens only from the script's callback, which is
            // moved to the UI thread; the cast requires the field's context to be an Activity.
            if (jsValidListener != null && !TextUtils.isEmpty(jsstring)) {
                jsValidListener.onJSValidListenerCallBack(jsstring, new JsCallBack() {
                    @Override
                    public void callback() {
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initOptData();
                            }
                        });
                    }
                });
            }
            else {
                initOptData();
            }
        }
    }

    private void initOptData(){
        // Works on a copy so the removals below leave the field's own lists intact. Example:
        // selectable ids 1, 2, 3, no limit and forbidden id 2 give a picker with 1 and 3; with a
        // limit of 2 and 3 the picker shows only 3.
        List<SingleOptionItem> tmpOptions = new ArrayList<>();
        if(limitOptions.size() > 0) {
            tmpOptions.addAll(limitOptions);
        }
        else {
            tmpOptions.addAll(canselectoptions);
        }

        //处理禁ID选项
        if(cannotSelectOptions.size() > 0) {
            Iterator<SingleOptionItem> iterator = tmpOptions.iterator();
            // Forbidden options are compared by id, not by object identity, so any item with an
            // equal id is removed.
            List<String> cannotSelectOptionIds = new ArrayList<>();
            for(int i = 0; i < cannotSelectOptions.size(); i++) {
                cannotSelectOptionIds.add(cannotSelectOptions.get(i).getId());
            }
            while (iterator.hasNext()) {
                SingleOptionItem item = iterator.next();
                if(cannotSelectOptionIds.contains(item.getId())) {
                    iterator.remove();
                }
            }
        }
        showSingleOptionsPopWin(tmpOptions);
    }

    /**
     * Only the option strings reach the picker; the choice is mapped back to an item by its text
     * in setSelectValue.
     */
    public void showSingleOptionsPopWin(List<SingleOptionItem> optionItemList){

        List<String> tmpOptionArray = new ArrayList<String>();
        for (SingleOptionItem item : optionItemList) {
            tmpOptionArray.add(item.getOption());
        }

        String[] items = new String[tmpOptionArray.size()];

        showSingleSelectPopWin(tmpOptionArray.toArray(items));
    }

    /**
     * 单选
     *
     * @param optionsText
     */
    private void showSingleSelectPopWin(final String[] optionsText) {
        if(optionsText == null) {
            return;
        }

        List<String> items = new ArrayList<>();
        Collections.addAll(items, optionsText);
        PickerView.builder().setSingleContents(items)
                .setTitle(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel())
                .setPickerType(2)
                .setContext(getContext()).build().showPickView(new PickerView.singleContent() {
            @Override
            public void data(final String msg, int index) {
                // The index refers to the strings passed in, which are the filtered list and not
                // canselectoptions.
                setSelectValue(optionsText[index]);
            }
        });
    }

    private void setSelectValue(String text) {
        SingleOptionItem task = null;
        // Matches by option text among the selectable options; if two share a text the last one
        // wins, and no match leaves task null.
        for (SingleOptionItem item : canselectoptions) {
            if (item.getOption().equals(text)) {
                task = item;
            }
        }
        // A listener returning true has handled the pick itself; false, or no listener, stores the
        // item here. The expand script runs either way.
        if(onOptionSelectedListener != null){
            if(!onOptionSelectedListener.onSelected(task)){
                // The SingleOptionItem argument resolves to the private overload below, not to
                // setValue(Object).
                setValue(task);
            }
        } else {
            setValue(task);
        }
        doExpandJs();
    }

    /**
     * Stores the item directly, without the id lookup of setValue(Object). A null item only clears
     * selected and returns, leaving the shown text and icons as they were.
     */
    private void setValue(SingleOptionItem item) {
        selected = item;
        if(selected == null){
            return;
        }
        if(onSetValueListener != null) {
            onSetValueListener.onSetValue(item);
        }
        // 有值才显示有效性
        img_clear.setVisibility(View.VISIBLE);
        iv_trangle.setVisibility(View.GONE);
        tv_content.setText(selected.getText());
        refreshViewAfterValueChanged();
    }

    /**
     * Same as the private setValue overload, but without calling onSetValueListener.
     */
    public void setOptionValue(SingleOptionItem item) {
        selected = item;
        if(selected == null){
            return;
        }
        // 有值才显示有效性
        img_clear.setVisibility(View.VISIBLE);
        iv_trangle.setVisibility(View.GONE);
        tv_content.setText(selected.getText());
        refreshViewAfterValueChanged();
    }

    /**
     * Added options go only into the selectable list, not alloptions, so setValue(Object) will not
     * find them by id.
     */
    public void addOneOption(SingleOptionItem item) {
        canselectoptions.add(item);
    }

    public void addOptions(List<SingleOptionItem> sourceDatas) {
        canselectoptions.addAll(sourceDatas);
    }

    public void addOptions(String[] datas) {
        List<SingleOptionItem> items = new ArrayList<SingleOptionItem>();
        for (String data : datas) {
            items.add(new SingleOptionItem(data, data));
        }
        addOptions(items);
    }

    /**
     * Returns the live list, so changes made by callers alter what the field offers.
     */
    public List<SingleOptionItem> getOptions() {
        return canselectoptions;
    }

    public void addOptions(SingleOptionItem[] singleOptionItems) {
        addOptions(Arrays.asList(singleOptionItems));
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
    }

    public void setOnSetValueListener(OnSetValueListener onSetValueListener) {
        this.onSetValueListener = onSetValueListener;
    }


    public void setOnContentClickListener(OnClickListener listener) {
        this.onContentClickListener = listener;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate forbidden options until
     * clearFilter.
     */
    public void setCannotSelectOptions(List<SingleOptionItem> cannotSelectOptions) {
        this.cannotSelectOptions.addAll(cannotSelectOptions);
    }

    /**
     * Replaces the limit; a field that loaded no options from its data source takes the limit as
     * its whole option set.
     */
    public void setLimitOptions(List<SingleOptionItem> options) {
        limitOptions.clear();
        limitOptions.addAll(options);
        if(canselectoptions.size() == 0) {
            canselectoptions.addAll(options);
        }
        if(alloptions.size() == 0) {
            alloptions.addAll(options);
        }
    }

    @Override
    public void clearFilter(){
        limitOptions.clear();
        cannotSelectOptions.clear();
    }

    @Override
    public boolean setValueByName(Object val) {
        // Only the first comma-separated part is compared with option text. Returns true only when
        // a match has a different id from the current value, which is then set through
        // setValue(Object); an unchanged match or no match returns false.
        String text = val.toString();
        String[] vals = text.split(",");
        List<SingleOptionItem> options = getOptions();
        if(options != null) {
            for(SingleOptionItem item : options) {
                if(item.getText().equals(vals[0])) {
                    String showvalue = getValue() == null ? "" : getValue();
                    if(!showvalue.equals(item.getId())) {
                        setValue(item.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void designateDataSource(Object val) {
        // Keeps the selectable options whose id appears in the comma-separated list and makes them
        // the limit: for "1,3" over ids 1, 2, 3 the picker offers 1 and 3. Ids not among the
        // options are ignored.
        if(val==null || TextUtils.isEmpty(val.toString()) ) return;
        List<String> ids = Arrays.asList(val.toString().split(","));
        Iterator<SingleOptionItem> iter = getOptions().iterator();
        List<SingleOptionItem> limitOps = new ArrayList<>();
        while  (iter.hasNext()){
            SingleOptionItem item = iter.next();
            if(ids.contains(item.getId())) {
                limitOps.add(item);
            }
        }
        setLimitOptions(limitOps);
    }

    @Override
    public void designateFilterDataSource(Object val) {
        // Same id matching as designateDataSource, but the matches are appended to the forbidden
        // list instead.
        if(val==null || TextUtils.isEmpty(val.toString())) return;
        List<String> ids = Arrays.asList(val.toString().split(","));
        Iterator<SingleOptionItem> iter = getOptions().iterator();
        List<SingleOptionItem> limitOps = new ArrayList<>();
        while  (iter.hasNext()){
            SingleOptionItem item = iter.next();
            if(ids.contains(item.getId())){
                limitOps.add(item);
            }
        }
        setCannotSelectOptions(limitOps);
    }

    @Override
    public void designateDataSourceByName(Object val){
        // As designateDataSource, but the comma-separated parts are matched against option text.
        if(val==null || TextUtils.isEmpty(val.toString()) ) return;
        List<String> ids = Arrays.asList(val.toString().split(","));
        Iterator<SingleOptionItem> iter = getOptions().iterator();
        List<SingleOptionItem> limitOps = new ArrayList<>();
        while  (iter.hasNext()){
            SingleOptionItem item = iter.next();
            if(ids.contains(item.getText())) {
                limitOps.add(item);
            }
        }
        setLimitOptions(limitOps);
    }

    @Override
    public void designateFilterDataSourceByName(Object val){
        // As designateFilterDataSource, but matching by option text.
        if(val==null || TextUtils.isEmpty(val.toString()) ) return;
        List<String> ids = Arrays.asList(val.toString().split(","));
        Iterator<SingleOptionItem> iter = getOptions().iterator();
        List<SingleOptionItem> limitOps = new ArrayList<>();
        while  (iter.hasNext()){
            SingleOptionItem item = iter.next();
            if(ids.contains(item.getText())) {
                limitOps.add(item);
            }
        }
        setCannotSelectOptions(limitOps);
    }

    @Override
    public JSONArray getDesignateDataSelect() {

        // Each limited option becomes an object with its id as key and its option string as value;
        // an empty limit gives an empty array.
        JSONArray result = new JSONArray();
        try {
            for(SingleOptionItem item : limitOptions) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", ""+item.getId());
                jsonObject.put("value", item.getOption());
                result.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONArray getDesignateFilterDataSource() {

        // Same shape as getDesignateDataSelect, built from the forbidden options.
        JSONArray result = new JSONArray();
        try {
            for(SingleOptionItem item : cannotSelectOptions) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", ""+item.getId());
                jsonObject.put("value", item.getOption());
                result.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 选择完或者设置完时候，需要刷新
     */
    private void refreshViewAfterValueChanged(){
        //设置值的时候，需要判断labelcolor
        changeLabelColor(tv_label);
        // Only re-validates when a message is already visible, so choosing a value can clear an
        // earlier error without showing errors on fields not yet validated.
        if (tv_valid.getVisibility() == View.VISIBLE) {
            this.fieldValidate();
        }
    }
}
