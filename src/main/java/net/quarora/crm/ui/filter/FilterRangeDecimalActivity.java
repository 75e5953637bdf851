/*
 * Lets the user enter a numeric lower and upper bound for a filter field and returns them as a
 * FilterRangeOptionModel. init reads the title, label, field name and length limits from the
 * launching Intent and applies the limits to both inputs. It then prefills both inputs from a
 * previously chosen range. validate accepts a range with only one end filled, but when both are
 * filled they must parse as doubles and the end may not be below the start. submit puts the field
 * name and the range into the result Intent and finishes once the base submit reports success.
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
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;
import net.quarora.crm.widget.filterfield.model.FilterRangeOptionModel;

public class FilterRangeDecimalActivity extends BasicSherlockActivity {
    /**
     * Tag_Selected carries the range both into and out of this screen, and Tag_Field carries the
     * field name back unchanged.
     */
    public  static  final String Tag_Title="Tag_title";
    public  static  final String Tag_Label="Tag_label";
    public  static  final String Tag_Field="Tag_Field";
    public  static  final String Tag_MaxLength="Tag_MaxLength";
    public  static  final String Tag_MaxEndLength="Tag_MaxEndLength";
    public static final String Tag_Selected="Tag_Selected";

    @BindView(R.id.filter_range_begin)
    FormItemView let_begin;
    @BindView(R.id.filter_range_end)
    FormItemView let_end;
    String title;
    String label;
    String field;
    /**
     * These initial values are overwritten in init by the Intent extras, which fall back to the
     * same defaults of 20 and 5.
     */
    int maxLength=20;
    int maxEndLength=5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filterdecimal_range);
        ButterKnife.bind(this);
        init();
    }

    private  void init(){
        title=getIntent().getStringExtra(Tag_Title);
        label=getIntent().getStringExtra(Tag_Label);
        field=getIntent().getStringExtra(Tag_Field);
        maxLength=getIntent().getIntExtra(Tag_MaxLength,20);
        maxEndLength=getIntent().getIntExtra(Tag_MaxEndLength,5);

        getDefaultNavigation().setTitle(title);
        getDefaultNavigation().setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        let_begin.setLabel(label);
        let_begin.setMaxLenth(maxLength);
        let_begin.setMaxEndLength(maxEndLength);
        let_end.setMaxLenth(maxLength);
        let_end.setMaxEndLength(maxEndLength);


        FilterRangeOptionModel defaultOption= (FilterRangeOptionModel) getIntent().getSerializableExtra(Tag_Selected);
        if(defaultOption!=null){
            let_begin.setValue(defaultOption.minValue);
            let_end.setValue(defaultOption.maxValue);
        }


    }

    @Override
    protected List<String> validate() {

        List<String> errors = new ArrayList<>();

        //  开始值和结束值都为空时提示输入
        if (TextUtils.isEmpty(let_begin.getValue())&&TextUtils.isEmpty(let_end.getValue())){
            errors.add("输入"+label);
            return  errors;
        }
        String start=let_begin.getValue();
        String end=let_end.getValue();
        // With one side empty no further check runs, so an open-ended range such as start 10 and
        // an empty end passes.
        if(!TextUtils.isEmpty(start)&&!TextUtils.isEmpty(end)){
            Double dstart;
            Double dend;
            try {
                // Anything Double.valueOf cannot parse produces the range error and an early
                // return.
                dstart=Double.valueOf(start);
                dend=Double.valueOf(end);
            } catch (NumberFormatException e) {
                errors.add("输入"+label+"范围不正确，请重新输入");
                return errors;
            }
            // For example, start "10.5" and end "3" give 3.0 < 10.5 and return the range error,
            // while equal values pass.
            if(dend<dstart){
                errors.add("输入"+label+"范围不正确，请重新输入");
                return errors;
            }
        }
        return errors;
    }

    @Override
    protected boolean submit() {
        // The model is built from the raw field strings, not from the doubles parsed in validate.
        if(super.submit()){
            Intent intent=new Intent();
            FilterRangeOptionModel optionModel=FilterRangeOptionModel.create(let_begin.getValue(),let_end.getValue());
            intent.putExtra(Tag_Field,field);
            intent.putExtra(Tag_Selected,optionModel);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
        return  true;
    }
}
