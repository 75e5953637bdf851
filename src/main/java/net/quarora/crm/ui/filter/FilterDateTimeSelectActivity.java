/*
 * Lets the user pick a begin and an end date-time for a filter field and hands both back to the
 * calling screen. onCreate binds the two FormItemView fields and then runs init. init reads the
 * title and field name from the launching Intent and wires the navigation confirm button to
 * submit. It also prefills both fields, either from a previously chosen option whose value holds
 * "begin,end" or from the current service time. validate collects error messages, and submit only
 * builds the result when the base submit reports success.
 */
package net.quarora.crm.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;
import net.quarora.crm.widget.filterfield.model.FilterDateOptionModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;

public class FilterDateTimeSelectActivity extends  BasicSherlockActivity{

    @BindView(R.id.filter_dateselect_begin)
    FormItemView let_begin;
    @BindView(R.id.filter_dateselect_end)
    FormItemView let_end;


    /**
     * Intent extra keys shared with callers: Tag_Selected carries the preselected option in and
     * the chosen FilterDateOptionModel out, and Tag_Fieldname is passed back unchanged.
     */
    public static final String Tag_Title = "Tag_title";
    public static final String Tag_Fieldname = "Tag_Fieldname";
    public static final String Tag_Selected = "Tag_Selected";

    private String title;
    private String fieldname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_datetimeselect);
        ButterKnife.bind(this);
        init();

        keyboardControl(false,let_begin);
    }

    private void init(){
        title = getIntent().getStringExtra(Tag_Title);
        fieldname = getIntent().getStringExtra(Tag_Fieldname);
        getDefaultNavigation().setTitle(title);
        getDefaultNavigation().setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The stored value is split on its comma, so a value such as "x,y" puts x into the begin
        // field and y into the end field.
        FilterOptionModel defaultOption = (FilterOptionModel) getIntent().getSerializableExtra(Tag_Selected);
        if (defaultOption != null && !TextUtils.isEmpty(defaultOption.getValue())){
            String[] range = defaultOption.getValue().split(",");
            let_begin.setValue(range[0]);
            let_end.setValue(range[1]);
        }else {
            // When there is no usable preselection, both fields start at the same formatted
            // service time, so the initial range has zero length.
            String time  = CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime());
            let_begin.setValue(time);
            let_end.setValue(time);
        }

    }


    @Override
    protected List<String> validate() {
        List<String> errors = new ArrayList<>();
        if (!let_begin.getContent().validate()) {
            errors.add("请输入开始时间");
        }
        if (!let_end.getContent().validate()) {
            errors.add("请输入结束时间");
        }
        //  验证：开始日期<=结束日期
        int result = CoreTimeUtils.compare_date(let_end.getContent().getValue(), let_begin.getContent().getValue(),"yyyy-MM-dd HH:mm:ss");
        if (result == -1) {
            errors.add(getString(R.string.alert_starttimelargerthanendtime));
        }
        return errors;

    }

    @Override
    protected boolean submit() {
        // On success the result carries the two raw field values. The field name is added only
        // when it is non-empty, and true is returned after finish; otherwise false is returned and
        // the screen stays open.
        if (super.submit()){
            FilterDateOptionModel optionModel=FilterDateOptionModel.createDateTimeSelectOptionModel
                    (let_begin.getContent().getValue(),let_end.getContent().getValue());
            Intent intent=new Intent();
            intent.putExtra(Tag_Selected,optionModel);
            if(!TextUtils.isEmpty(fieldname)){
                intent.putExtra(Tag_Fieldname,fieldname);
            }
            setResult(Activity.RESULT_OK,intent);
            finish();

            return  true;
        }
        return  false;
    }
}
