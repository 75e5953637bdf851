/*
 * Shows a form field that keeps one text value for each language type returned by
 * LanguageTypeDALEx, while a single EditText edits only the current language's value. The
 * constructor runs initView, which inflates and binds the views, applies label, hint, read-only,
 * length and required rules, builds the language popup, fills optionList and writes the default
 * value. Tapping button_label copies the typed text into currentLanguageModel and then opens the
 * popup. Picking an entry in the popup swaps that entry's text into the EditText. Validation
 * copies the typed text back the same way, then fails while any entry in optionList is empty.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.basedata.LanguageTypeDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.MultiLanguageOptionWindow;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

/**
 * Description: 多语言字段
 */

public class FormFieldContentMultiLanguage extends FormFieldContentBase {

    public static final int Type_MultiLanguage = 897;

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

    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    @BindView(R.id.formfield_labelchoose)
    TextView button_label;

    /**
     * Created once by initLanguageOptionWindow and reused for every later tap on button_label.
     */
    private MultiLanguageOptionWindow languageOptionsWindow;

    /**
     * Entry whose text is currently in edt_content; stays null if no language types exist,
     * otherwise starts as the first entry and is replaced on each popup selection.
     */
    private MultiLanguageOptionWindow.LanguageFieldModel currentLanguageModel;

    /**
     * One entry per language type, in findAll order, each starting with an empty value; the same
     * list is passed to the popup, so its selections are elements of this list.
     */
    private List<MultiLanguageOptionWindow.LanguageFieldModel> optionList;

    public FormFieldContentMultiLanguage(Context context, FieldDescriptModel info, FormFieldLabelContainer.Mode mode) {
        super(context, info, mode);
        initView(context, info.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only style 0 inflates a layout; for any other style the required-view lookups done by
        // ButterKnife.bind throw, because the ids are absent.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_common_multilanguage_style1, this);
        }

        // Must follow inflate, since the binding looks up child views of this view by id.
        ButterKnife.bind(this);

        /**根据文本变化，改变标签颜色*/
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Label colour is recomputed on every keystroke, not only on focus loss.
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /**字段失焦时候，进行校验*/
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the field validates and shows the message, recolours the label,
                // hides the keyboard, then runs the expand JS if a listener is set.
                if(!hasFocus){
                    String _err = contentValidate();
                    showValidDetail(tv_valid,_err);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false,
                            edt_content);

                    if (jsValidListener != null) {
                        doExpandJs();

                        // A missing ExpandJS becomes "", so the listener is not called.
                        String _js = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
                        if (!TextUtils.isEmpty(_js)) {
                            jsValidListener.onJSValidListener(_js);
                        }
                    }
                }
            }
        });



        button_label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save the typed text into the current entry before opening the popup, so
                // switching language does not drop it.
                if (currentLanguageModel != null) {
                    currentLanguageModel.setValue(edt_content.getText().toString());
                }
                languageOptionsWindow.refreshData(optionList);
                // The context must be a BasicSherlockActivity, or the cast throws
                // ClassCastException; the popup drops down under its default navigation view.
                languageOptionsWindow.showAsDropDown(((BasicSherlockActivity) getContext()).getDefaultNavigation(), 0, 0);
            }
        });

        // Required is derived inversely: isrequired 1 gives allowEmpty false, which shows the
        // required marker.
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput)+model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        // Both helpers return early or append, so these calls fill the popup and option list once.
        initLanguageOptionWindow();
        initLanguageTypeValues();


        // The default value lands only in the text views; it reaches currentLanguageModel when the
        // next button tap or contentValidate copies edt_content.
        setValue(model.getViewconfig().getDefaultValue());
    }

    private void initLanguageOptionWindow() {
        if (languageOptionsWindow != null) {
            return;
        }

        languageOptionsWindow = new MultiLanguageOptionWindow(getContext());
        languageOptionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        languageOptionsWindow.setOnOptionSelectedListener(new MultiLanguageOptionWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(MultiLanguageOptionWindow.LanguageFieldModel languageModel) {
                // The outgoing text was already saved by the button click, so here the chosen
                // entry's text simply replaces edt_content. Example: "Hello" typed under EN, tap,
                // pick ZH with value "" → edt_content becomes empty and the hint names ZH.
                currentLanguageModel = languageModel;
                button_label.setText(languageModel.getTypeDALEx().getKey().toUpperCase());
                edt_content.setText(languageModel.getValue());
                setHint(getContext().getString(R.string.common_pleaseinput) + currentLanguageModel.getTypeDALEx().getDispaly());

                // Shows the prompt for the first still-empty language; if all entries are filled,
                // tv_valid keeps its earlier text.
                for (MultiLanguageOptionWindow.LanguageFieldModel languageFieldModel : optionList) {
                    if (TextUtils.isEmpty(languageFieldModel.getValue())) {
                        tv_valid.setText(getContext().getString(R.string.common_pleaseinput) + languageFieldModel.getTypeDALEx().getDispaly());
                        break;
                    }
                }
            }
        });

    }

    private void initLanguageTypeValues() {
        if (optionList == null) {
            optionList = new ArrayList<MultiLanguageOptionWindow.LanguageFieldModel>();
        }

        List languageTypeDALExList = LanguageTypeDALEx.get().findAll();
        // With no language types, optionList stays empty and currentLanguageModel null, so
        // contentValidate finds no empty entry.
        if (languageTypeDALExList == null || languageTypeDALExList.size() <= 0) {
            return;
        }

        // The raw list is cast element by element, so every element must be a LanguageTypeDALEx.
        for (LanguageTypeDALEx languageTypeDALEx : (List<LanguageTypeDALEx>) languageTypeDALExList) {
            optionList.add(new MultiLanguageOptionWindow.LanguageFieldModel(languageTypeDALEx, ""));
        }
        // The first language becomes current; its key is shown uppercased on the button, e.g. "en"
        // → "EN".
        currentLanguageModel = optionList.get(0);
        edt_content.setText(currentLanguageModel.getValue());
        button_label.setText(currentLanguageModel.getTypeDALEx().getKey().toUpperCase());
        setHint(getContext().getString(R.string.common_pleaseinput)+currentLanguageModel.getTypeDALEx().getDispaly());

    }

    @Override
    public void setLabel(String content) {
        super.setLabel(content);
        if (TextUtils.isEmpty(content)) {
            tv_label.setText("");
        } else {
            tv_label.setText(content);
        }
    }

    @Override
    public void setIsReadOnly(boolean bl) {
        this.isReadOnly = bl;
        if (bl) {
            //只读模式
            edt_content.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.GONE);
            changeLabelColor(tv_label);
            // The read-only text is copied from the edit box at the moment of switching, so later
            // edits to edt_content do not reach tv_content.
            tv_content.setText(edt_content.getText().toString());
        } else {
            //编辑模式
            edt_content.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVCardValue(final List<String> contents) {
        super.setVCardValue(contents);

        // Null or empty suggestion lists are ignored after the base class sees them.
        if (contents == null || contents.size() <= 0) return;

        // Only the visible view is checked, so an existing value is kept and the first suggestion
        // fills an empty field.
        if ((isReadOnly && TextUtils.isEmpty(tv_content.getText()))||(!isReadOnly&&TextUtils.isEmpty(edt_content.getText()))) {
            setValue(contents.get(0));
        }

        iv_trangle.setVisibility(View.VISIBLE);
        iv_trangle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerView.builder()
                        .setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel())
                        .setContext(getContext())
                        .setPickerType(2)
                        .setSingleContents(contents)
                        .build()
                        .showPickView(new PickerView.singleContent() {
                            @Override
                            public void data(String content, int whichClicked) {
                                // whichClicked indexes into the same contents list that was given
                                // to the picker.
                                setValue(contents.get(whichClicked));
                            }
                        });
            }
        });

    }

    @Override
    public String getValue() {
        // Reads whichever view is visible, so the result follows the read-only mode.
        String value = isReadOnly ? tv_content.getText().toString() : edt_content.getText()
                .toString();
        return value;
    }

    @Override
    public void setValue(Object objValue) {
        // null is stored as an empty string in both views.
        String _newValue = objValue == null ? "" : objValue.toString();
        edt_content.setText(_newValue);
        tv_content.setText(_newValue);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    public void setMaxLength(int num) {
        // Replaces any existing input filters with this single length filter.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(num);
        edt_content.setFilters(new InputFilter[] {
            filter
        });
    }

    @Override
    public void setHint(String content) {
        super.setHint(content);
        edt_content.setHint(content);
    }

    /**
     * 清空内容
     */
    @Override
    public void clearValue() {
        edt_content.setText("");
        tv_content.setText("");
    }

    /**
     * 判断text是否为空
     *
     * @return true 为空
     */
    @Override
    public boolean isEmpty() {
        // Checks only the current language's text, not the other entries.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    /**
     * 校验
     */
    @Override
    public String fieldValidate() {
        // The per-language message is only displayed; the returned error is "" when read-only, the
        // hint when the required check fails, else "".
        String _err = contentValidate();
        showValidDetail(tv_valid,_err);
        if(validIsReadOnly())return "";
        if(!validRequired())return hint;
        return "";
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int maxlen) {
        super.setFieldMaxLength(maxlen);
        setMaxLength(maxlen);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // isRequired is read after super.setFieldAllowEmpty, which is expected to have updated it.
        view_require.setVisibility(this.isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 内容校验
     */
    @Override
    public String contentValidate() {
        // Sync first so that text typed in the current language counts.
        if (currentLanguageModel != null) {
            currentLanguageModel.setValue(edt_content.getText().toString());
        }
        // The first empty entry in list order decides the message, even for read-only fields.
        // Example: EN "Hi", ZH "" → "please input" text plus ZH's display name.
        for (MultiLanguageOptionWindow.LanguageFieldModel languageFieldModel : optionList) {
            if (TextUtils.isEmpty(languageFieldModel.getValue())) {
                return getContext().getString(R.string.common_pleaseinput) + languageFieldModel.getTypeDALEx().getDispaly();
            }
        }

        if(validIsReadOnly())return "";
        if(!validRequired())return hint;

        return "";
    }
}
