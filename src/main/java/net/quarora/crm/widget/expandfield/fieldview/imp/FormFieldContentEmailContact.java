/*
 * Implements a form field for email recipients. initView inflates a layout with a required marker,
 * a label, a QCEmailTextArea, a validation message and a nav icon, then sets the label, hint,
 * read-only state, length limit, required flag and default value from the FieldDescriptModel.
 * Tapping the icon opens EmailAllContactListActivity, and the contacts picked there are appended
 * to the text area. Values go in and out as a JSON array of objects with "address" and
 * "displayname" keys. Losing focus runs contentValidate, while fieldValidate also rejects any
 * chosen entity marked dirty.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.ui.email.EmailAllContactListActivity;
import net.quarora.crm.widget.emailtextarea.ChooseObjEntity;
import net.quarora.crm.widget.emailtextarea.EmailContactListModel;
import net.quarora.crm.widget.emailtextarea.QCEmailTextArea;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentEmailContact extends FormFieldContentBase {
    public static final int Type_EmailContact = 997;

    /**
     * These five views are looked up by id when ButterKnife.bind runs in initView, so they are
     * null until then and each id must exist in the inflated layout.
     */
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_edittext)
    QCEmailTextArea edt_content;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    /**
     * initView runs only after super returns, because besides its arguments it also reads the
     * model field used at the end of its setup.
     */
    public FormFieldContentEmailContact(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    /**
     * Optional outside listener that receives each focus change of the text area; while it is
     * null, focus changes get only the internal handling below.
     */
    private OnLocalFocusChangeListener onLocalFocusChangeListener;

    public interface OnLocalFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    @Override
    protected void initView(Context context, int style) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_common_emailcontact_style3, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_common_emailcontact_style3, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_common_emailcontact_style3, this);
        }
        // Binding has to follow the inflate so the ids can be found, and it has to precede the
        // listener setup below, which dereferences the bound views.
        ButterKnife.bind(this);

        iv_trangle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_content.requestFocus();
                // The field must be hosted in a QuaroraBasicActivity, or this cast throws
                // ClassCastException.
                final QuaroraBasicActivity mActivity = (QuaroraBasicActivity) getContext();
                // The host activity calls the listener back with the result Intent of the contact
                // list screen.
                mActivity.startActivityForListener(new Intent(mActivity, EmailAllContactListActivity.class),
                        new OnActivityResultListener() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(Intent data) {
                                // The extra under EmailAllContactListActivity.Selected holds a
                                // SerializableParams wrapping a map of EmailContactListModel,
                                // which is cast unchecked and passed to appendContent, the same
                                // call setValue uses.
                                edt_content.appendContent((Map<String, EmailContactListModel>) ((SerializableParams) data.getSerializableExtra(EmailAllContactListActivity.Selected)).get());
                            }
                        });
            }
        });
        // The label colour is recomputed on every text change; the other two callbacks are left
        // empty.
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLabelColor(tv_label);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The outside listener is called first, and the icon, validation and keyboard handling
        // follow.
        edt_content.setOnLocalFocusChangeListener(new QCEmailTextArea.OnLocalFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onLocalFocusChangeListener != null) {
                    onLocalFocusChangeListener.onFocusChange(v, hasFocus);
                }
                //控制三角形的显隐
                //如果有焦点,显示三角形,失去焦点,隐藏三角形
                if (!hasFocus) {
                    iv_trangle.setVisibility(GONE);
                    //失去焦点:检测输入的字符是否合法
                    String result = contentValidate();
                    showValidDetail(tv_valid, result);
                    changeLabelColor(tv_label);
                    //失去焦点后,收起键盘
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                } else {
                    iv_trangle.setVisibility(VISIBLE);
                }
            }
        });

        // The label is set before the hint because the hint is built from getLabel(): a label "To"
        // yields the common_pleaseinput string followed by "To".
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + getLabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        // An isrequired of 0 allows an empty value; any other number makes the field required and
        // shows the required marker through setFieldAllowEmpty below.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0 ? true : false);
        // The default value goes through setValue, so it has to be null or a JSONArray, or the
        // cast there throws ClassCastException.
        setValue(model.getViewconfig().getDefaultValue());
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
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            edt_content.setHint("");
            edt_content.setReadOnly();
            changeLabelColor(tv_label);
            iv_trangle.setVisibility(GONE);
        }
    }


    @Override
    public Object getValue() {
        // The result is never null. When there are no chosen entities, whether the list is null or
        // empty, it is an empty array.
        JSONArray jsonarray = new JSONArray();
        List<ChooseObjEntity> chooseObjEntityList = edt_content.getChooseObjEntityList();
        if (chooseObjEntityList == null) {
            return jsonarray;
        }
        if (chooseObjEntityList.size() == 0) {
            return jsonarray;
        }
        for (ChooseObjEntity entity : chooseObjEntityList) {
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put(Address, entity.outKey);
                // Semicolons are removed from the display name, so a name "Lee;" is stored as
                // "Lee".
                jsonobj.put(DisplayName, entity.name.replace(";", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonarray.put(jsonobj);

        }
        return jsonarray;

    }

    /**
     * getValue writes these keys and setValue reads them, which lets a value read from the field
     * be set back into it.
     */
    public static final String Address = "address";
    public static final String DisplayName = "displayname";

    @Override
    public void setValue(Object value) {
        // A null value leaves the current content untouched rather than clearing it.
        if (value == null) {
            return;
        }

        JSONArray jsonarray = (JSONArray) value;
        // A LinkedHashMap keeps the array order. If an address appears twice, the later name
        // overwrites the earlier one but keeps the first entry's position.
        Map<String, EmailContactListModel> selectedEmailContactModels = new LinkedHashMap<String, EmailContactListModel>();
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONObject jsonAuditRelation = jsonarray.getJSONObject(i);
                EmailContactListModel model = new EmailContactListModel();
                model.setAddress(jsonAuditRelation.getString(Address));
                model.setName(jsonAuditRelation.getString(DisplayName));
                selectedEmailContactModels.put(model.getAddress(), model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        edt_content.appendContent(selectedEmailContactModels);
        edt_content.drawable2Text();
        // The icon is hidden because content set this way does not come with focus.
        iv_trangle.setVisibility(GONE);
        changeLabelColor(tv_label);
    }


    @Override
    public String getShowValue() {
        return showValue;
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        edt_content.clearContent();
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged from the raw text of the area, not from the list of chosen entities.
        String text = edt_content.getText().toString();
        return TextUtils.isEmpty(text);
    }

    @Override
    public String fieldValidate() {
        // Clearing focus fires the focus listener's lost-focus path if the area was focused. The
        // check is then run again here so the message also shows for a field that never had focus.
        edt_content.clearFocus();
        String result = contentValidate();
        showValidDetail(tv_valid, result);

        // Checks run in order and return an empty string for valid: read-only passes at once, a
        // failed required check returns the hint text, and a dirty entity returns the format
        // error.
        if (validIsReadOnly()) {
            return "";
        }
        if (!validRequired()) {
            return hint;
        }

        List<ChooseObjEntity> chooseObjEntityList = edt_content.getChooseObjEntityList();
        if (chooseObjEntityList != null && chooseObjEntityList.size() != 0) {
            for (ChooseObjEntity entity : chooseObjEntityList) {
                // One dirty entity among several clean ones is enough to fail the whole field.
                if (entity.isDirty) {
                    return getContext().getString(R.string.alert_emailformatnotright);
                }
            }
        }
        return "";

    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);
        // The required marker follows isRequired as left by the base call.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    //单纯的验证输入内容是否合法
    @Override
    public String contentValidate() {
        // Same first two checks as fieldValidate, but without clearing focus or checking for dirty
        // entities, so the focus listener can call it.
        if (validIsReadOnly()) {
            return "";
        }
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setOnLocalFocusChangeListener(OnLocalFocusChangeListener listener) {
        this.onLocalFocusChangeListener = listener;
    }
}
