/*
 * Multi-select contact filter. onSelect opens ContactMutipleChoiceActivity with the ids in the
 * current comma-separated value preselected. It joins the returned id and name lists into one
 * FilterOptionModel and hands that to the callback. onSelect never calls setValue, so the choice
 * reaches this model only through whoever receives the callback.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterContactMultiSelectModel extends AbsFilterSelectModel {

    public static final int Type_SelectMember = 25;

    public FilterContactMultiSelectModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
    }

    public FilterContactMultiSelectModel(String filterid, String label) {
        super(filterid, label);
    }

    @Override
    public void onSelect(Context context, final SelectCallback callback) {
        // The context must be an QuaroraBasicActivity, or this cast throws ClassCastException.
        final QuaroraBasicActivity activity = ((QuaroraBasicActivity) context);
        Intent intent = new Intent(activity, ContactMutipleChoiceActivity.class);
        List<String> list = new ArrayList<String>();
        // With no current value the list stays empty and the picker opens with nothing
        // preselected; a value of "x,y" preselects ids x and y.
        if(!TextUtils.isEmpty(value)){
            String[] values = TextUtils.split(value, ",");
            for(String v : values){
                list.add(v);
            }
        }
        // The cast holds because list is created as an ArrayList just above.
        intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_selectedMembers, (ArrayList<String>) list);
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                ArrayList<String> members = data.getStringArrayListExtra(ContactMutipleChoiceActivity.Tag_Members);
                ArrayList<String> membersname = data.getStringArrayListExtra(ContactMutipleChoiceActivity.Tag_MembersName);
                // Names become the display text and ids the value, each joined with commas: ids
                // [1,2] with names [x,y] give text "x,y" and value "1,2".
                callback.onResult(new FilterOptionModel(TextUtils.join(",", membersname), TextUtils.join(",",members)));
            }
        });
        // Called right after the launch so that this transition pair applies to the picker
        // opening.
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
    }
}
