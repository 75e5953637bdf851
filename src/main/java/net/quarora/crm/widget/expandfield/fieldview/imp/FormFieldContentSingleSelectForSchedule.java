/*
 * Variant of the single-choice field that opens a separate settings activity instead of the
 * picker, passing it the filtered options, the current choice and the front and rear description
 * texts. In appointed-date mode, choosing the terminate-date option also records an end date, and
 * the value becomes a JSON object of end type and end date rather than a bare id.
 * setIsAppointedDateType and initActivityTypeOptionDatas must be called before the user taps,
 * since the activity receives their values at launch.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.schedule.SingleOptionSettingActivity;
import net.quarora.crm.ui.schedule.model.OptionItemModel;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class FormFieldContentSingleSelectForSchedule extends FormFieldContentSingleSelect implements View.OnClickListener {

    /** 单选设置 **/
    public static final int Type_SingleSelectForSchedule = 990;
    public static final String KEY_ENDTYPE = "endtype";
    public static final String KEY_ENDDATE = "enddate";
    /**
     * The option id that, in appointed-date mode, makes the result carry an end date.
     */
    public static final String DIC_TERMINATE_DATE = "2";

    /**
     * These bindings hide the parent's fields of the same names; the parent's methods keep using
     * their own.
     */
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

    private List<OptionItemModel> optionList;
    private OptionItemModel selectedOption;

    private String frontDescription = "";
    private String rearDescription = "";

    private String terminateDate = "";

    private boolean isAppointedDateType = false;

    public FormFieldContentSingleSelectForSchedule(Context context, FieldDescriptModel descriptModel, FormFieldLabelContainer.Mode mode) {
        super(context, descriptModel, mode);

    }

    @Override
    public String getValue() {
        if(selected == null)
            return "";
        // In appointed-date mode the value is a JSON object with endtype holding the option id and
        // enddate holding the chosen end date, which stays empty unless the terminate-date option
        // was picked.
        if(isAppointedDateType) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_ENDTYPE, selected.getId());
            jsonObject.put(KEY_ENDDATE, terminateDate);
            return jsonObject.toString();
        }
        else {
            return selected.getId();
        }
    }

    @Override
    public void onClick(View v) {
        requestFocus();
        if (isReadOnly)
            return;

        // Unlike the parent, there is no caller click listener and no callback: the activity opens
        // right after onJSValidListener returns.
        if(canselectoptions.size() == 0)
            return;

        String jsstring = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        if (jsValidListener != null && !TextUtils.isEmpty(jsstring)) {
            jsValidListener.onJSValidListener(jsstring);
        }

        // A copy, as in initOptData, so the removal below leaves the field's own lists whole.
        List<SingleOptionItem> options = new ArrayList<>(canselectoptions);
        if(limitOptions.size() > 0) {
            options = new ArrayList<>(limitOptions);
        }

        Iterator<SingleOptionItem> iterator = options.iterator();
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

        showSingleOptionSettingActivity(options);
    }

    private void showSingleOptionSettingActivity(List<SingleOptionItem> options) {

        if(optionList == null) {
            optionList = new ArrayList<>();
        }
        optionList.clear();

        for(int i = 0; i < options.size(); i++) {
            SingleOptionItem item = options.get(i);
            OptionItemModel optionItemModel = new OptionItemModel(item.getId(),item.getText(),item.getText());
            // selectedOption is cleared only when nothing is chosen; if the current choice is not
            // among the listed options, the previous selectedOption is passed on.
            if(selected == null) {
                this.selectedOption = null;
            } else if(item.getId().equals(selected.getId())) {
                this.selectedOption = optionItemModel;
            }
            optionList.add(optionItemModel);
        }

        SingleOptionSettingActivity.startActivity(getContext(),optionList,selectedOption,"设置"+getLabel(),frontDescription,rearDescription,isAppointedDateType,new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // setValue with a String resolves the id through alloptions and sets the shown
                // text; terminateDate is reset after it, so a non-date choice drops an earlier
                // date from getValue.
                selectedOption = (OptionItemModel)data.getSerializableExtra("tag_selectedoption");
                setValue(selectedOption.getId());
                terminateDate = "";
                // The date text is set last so that it overrides the option text shown by
                // setValue.
                if(isAppointedDateType && selectedOption.getId().equals(DIC_TERMINATE_DATE)) {
                    terminateDate = data.getStringExtra("tag_terminatedate");
                    setShowValue(String.format(getContext().getString(R.string.schedule_endbydate),terminateDate));
                }
                doExpandJs();
            }
        });
    }

    public void setIsAppointedDateType(boolean isAppointedDateType) {
        this.isAppointedDateType = isAppointedDateType;
    }

    public void initActivityTypeOptionDatas(String frontDescription,String rearDescription) {
        this.frontDescription = frontDescription;
        this.rearDescription = rearDescription;
    }
}
