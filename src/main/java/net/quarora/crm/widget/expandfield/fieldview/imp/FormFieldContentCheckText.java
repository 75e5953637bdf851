/*
 * Text field that looks up matching records as the user types. Edits, the Done key and loss of
 * focus all call startSearchTask. It validates, refreshes the label and asks the
 * CheckingNameListView to search for the current text. The list is hidden whenever the text is
 * empty, and no search is started in read-only or info mode or when the text equals the previous
 * search. Read-only mode swaps the edit box for a plain TextView, and getValue reads whichever one
 * is showing, so setValue writes both. Callers get list picks through setOnSelectListener and read
 * the picked record with getAlikeCustId.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.CheckingNameListView;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

/**
 * 根据输入匹配列表
 */

public class FormFieldContentCheckText extends FormFieldContentBase {
    /**
     * Numeric type tag for this matching-text field kind.
     */
    public static final int Type_CheckText = 999;
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.listview_checking)
    CheckingNameListView listView;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    public FormFieldContentCheckText(
            Context context, FieldDescriptModel descriptmodel, FormFieldLabelContainer.Mode mode) {
        super(context, descriptmodel, mode);
        initView(context, descriptmodel.getViewrules().getStyle());
    }
    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 uses the second layout; style 0 and any other value use the first.
        if (style==0){
            inflater.inflate(R.layout.layout_formfield_checking_text_style1, this);
        }else if(style==1){
            inflater.inflate(R.layout.layout_formfield_checking_text_style2, this);
        }else {
            inflater.inflate(R.layout.layout_formfield_checking_text_style1, this);
        }
        ButterKnife.bind(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change of the list's scroll state hides the keyboard, so the results are not
                // covered while the user scrolls.
                CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        edt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard and searches, but returning true
                // consumes every editor action, so other actions get no default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                    startSearchTask();
                }
                return true;
            }
        });
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                changeLabelColor(tv_label);
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Searches after each edit; clearing the text also hides the result list.
                startSearchTask();
                if ((edt_content.getText().toString()).equals("")){
                    listView.setVisibility(View.GONE);
                }
            }
        });
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus starts a search for the current text, and gaining focus stops any
                // running one.
                if (!hasFocus) {
                    startSearchTask();
                }else {
                    stopSearchTask();
                }
            }
        });
        setLabel(model.getFieldlabel());
        // The hint is the input prompt followed by the field label.
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // The max length is set before the default value, so the length filter also applies to
        // that default text.
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        setFieldAllowEmpty(model.getValidrules().getIsrequired()==0);
        setValue(model.getViewconfig().getDefaultValue());
        // Scopes list searches to the model's entity id; setCustBaseEntityId can replace it later.
        listView.setEntityId(model.getEntityid());
    }
    private void stopSearchTask() {
        // Stopping is skipped in read-only or info mode, where no search is started either.
        if (!isInfoMode() && !isReadOnly)
            listView.stopSearchTask();
    }
    private void startSearchTask(){
        String validDetail = contentValidate();
        showValidDetail(tv_valid, validDetail);
        changeLabelColor(tv_label);
        // Example: text "Acme" after a search for "Acme" starts nothing, while "Acm" starts a new
        // search.
        if (!isInfoMode() && !isReadOnly) {
            if (!TextUtils.isEmpty(getValue())) {
                if (!getValue().equals(listView.getLastSearchContent())) {
                    listView.startSearchTask(getValue());
                }
            } else {
                listView.setVisibility(View.GONE);
            }
        }
        // isEmpty reads the edit box, so the list is also hidden in read-only or info mode when
        // that box is empty.
        if (isEmpty())
            listView.setVisibility(View.GONE);

        // When a JS listener is set, the base expand JS runs first; the filter script is passed on
        // only if it is non-empty.
        if (jsValidListener != null) {
            super.doExpandJs();
            String jsValidStr = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
            if (!TextUtils.isEmpty(jsValidStr))
                jsValidListener.onJSValidListener(jsValidStr);
        }
    }
    public void setCustBaseEntityId(String entityId){
        listView.setEntityId(entityId);
    }
    public void setOnSelectListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }

    /**
     * Returns null when the list item at that position is not a DynamicEntityBean.
     */
    public DynamicEntityBean getAlikeCustId(int position) {
        if (listView.getItemAtPosition(position) instanceof DynamicEntityBean)
            return (DynamicEntityBean) listView.getItemAtPosition(position);
        else
            return null;
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label))
            tv_label.setText("");
        else
            tv_label.setText(label);
    }

    @Override
    public void setIsReadOnly(boolean isreadonly) {
        this.isReadOnly = isreadonly;
        // Read-only shows the value as plain text, copied from the edit box, and hides the picker
        // arrow.
        if (isReadOnly) {
            edt_content.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.GONE);
            /**set lable颜色**/
            changeLabelColor(tv_label);
            tv_content.setText(edt_content.getText().toString());
        } else {
            edt_content.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the arrow's space in the layout while editing.
            iv_trangle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        if (vcardValue != null && vcardValue.size() > 0) {
            // The first vCard entry is filled in only when the control currently shown is empty,
            // so an existing value is never overwritten.
            if ((isReadOnly && TextUtils.isEmpty(tv_content.getText())) || (!isReadOnly && TextUtils.isEmpty(edt_content.getText()))) {
                setValue(vcardValue.get(0));
            }
            // With vCard values present, the arrow is shown even in read-only mode; it opens a
            // single-list picker whose chosen index maps back into the same list.
            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickerView.builder().setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel())
                            .setPickerType(2).setContext(getContext()).setSingleContents(vcardValue).build().showPickView(new PickerView.singleContent() {
                        @Override
                        public void data(String data, int index) {
                            setValue(vcardValue.get(index));
                        }
                    });
                }
            });
        }
    }

    @Override
    public String getValue() {
        // Reads the control currently shown: the TextView when read-only, otherwise the edit box.
        return isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
    }

    @Override
    public void setValue(Object obj) {
        String value = obj == null ? "" : obj.toString();
        // Writing both controls keeps the value intact when the read-only mode is switched later.
        edt_content.setText(value);
        tv_content.setText(value);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    public void setMaxLength(int length){
        // The new filter array replaces any filters already on the edit box.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
        edt_content.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void setHint(String hint){
        super.setHint(hint);
        edt_content.setHint(hint);
    }
    @Override
    public void clearValue() {
        edt_content.setText("");
        tv_content.setText("");
    }

    @Override
    public boolean isEmpty() {
        // Checks only the edit box, even in read-only mode; setValue and clearValue keep both
        // controls in step.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }
    @Override
    public String fieldValidate() {
        // Returns the hint as the error text when the required check fails, and "" when read-only
        // or passing; the message is also shown under the field.
        String validDetail = contentValidate();
        showValidDetail(tv_valid, validDetail);
        if (validIsReadOnly())
            return "";
        if (!validRequired())
            return hint;

        return "";
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int maxLength) {
        super.setFieldMaxLength(maxLength);
        // The limit is kept both in the base class and as an input filter on the edit box.
        setMaxLength(maxLength);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // isRequired is set by the superclass call, so the marker visibility must follow it.
        view_require.setVisibility(this.isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if (validIsReadOnly())
            return "";
        if (!validRequired())
            return hint;

        return "";
    }
    public void setFocus(){
        edt_content.requestFocus();
    }
}
