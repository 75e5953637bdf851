/*
 * Collects a numeric range for one filter field through two form items and returns it to the
 * caller as an activity result. The caller supplies the title, label, field key, maximum input
 * length and an optional earlier selection through the Tag_ extras. init fills the screen from
 * these extras, and the navigation confirm button calls submit. Once validation passes, submit
 * returns the field key and a new FilterRangeOptionModel under the same keys.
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

public class FilterRangeIntActivity extends BasicSherlockActivity {

    /**
     * These keys are shared by the request and the result intent; Tag_Field and Tag_Selected are
     * read in init and written back in submit under the same names.
     */
    public static final String Tag_Title = "Tag_title";
    public static final String Tag_Label = "Tag_label";
    public static final String Tag_Field = "Tag_Field";
    public static final String Tag_Selected = "Tag_Selected";
    public static final String Tag_MaxLength = "Tag_MaxLength";

    @BindView(R.id.filter_range_begin) FormItemView let_begin;
    @BindView(R.id.filter_range_end) FormItemView let_end;
    String label;
    String field;
    int maxLength;
    String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filterint_range);
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        title = getIntent().getStringExtra(Tag_Title);
        label = getIntent().getStringExtra(Tag_Label);
        field = getIntent().getStringExtra(Tag_Field);
        // Without this extra, both inputs are capped at 20 characters.
        maxLength = getIntent().getIntExtra(Tag_MaxLength,20);

        getDefaultNavigation().setTitle(title);
        getDefaultNavigation().setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Only the begin item receives the label, and the same label is reused in the validation
        // messages.
        let_begin.setLabel(label);
        let_begin.setMaxLenth(maxLength);
        let_end.setMaxLenth(maxLength);
        // When a previous selection is passed, it prefills both bounds so the user edits the
        // current range instead of starting from empty fields.
        FilterRangeOptionModel model = (FilterRangeOptionModel) getIntent().getSerializableExtra(Tag_Selected);
        if(model != null){
            let_begin.setValue(model.minValue);
            let_end.setValue(model.maxValue);
        }
    }


    @Override
    protected List<String> validate() {
        List<String> errors = new ArrayList<>();
        // Leaving both bounds empty is the only missing-input error; a single filled bound passes
        // and gives an open-ended range.
        if(TextUtils.isEmpty(let_begin.getValue()) && TextUtils.isEmpty(let_end.getValue()) ){
            errors.add("输入" + label);
        }else {
            String begin = let_begin.getValue();
            String end = let_end.getValue();
            if(!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end) ){
                // Bounds are compared only when both are present, and equal bounds pass. Parsing
                // as Double compares "10" and "9" by value, not as text; a bound that is no number
                // is refused the same way.
                try {
                    if(Double.valueOf(end) < Double.valueOf(begin) ){
                        errors.add("输入" + label + "范围不正确，请重新输入");
                    }
                } catch (NumberFormatException e) {
                    errors.add("输入" + label + "范围不正确，请重新输入");
                }
            }
        }
        return errors;
    }


    @Override
    protected boolean submit() {
        boolean b = super.submit();
        // A result is set and the screen closed only on success; otherwise the activity stays open
        // for correction.
        if(b){
            Intent intent = new Intent();
            // Each bound goes into the model exactly as the form item returns it, so an empty
            // bound stays empty.
            FilterRangeOptionModel model = FilterRangeOptionModel.create(let_begin.getValue(),let_end.getValue());
            intent.putExtra(Tag_Field,field);
            intent.putExtra(Tag_Selected,model);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
        return true;
    }
}
