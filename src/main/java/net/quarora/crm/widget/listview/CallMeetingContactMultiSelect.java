/*
 * Compound view that lets the user build a limited list of contacts shown in a grid with add and
 * remove cells. An add click opens one of three picker activities, chosen by contactFrom. Each
 * picker receives the ids already chosen and how much room is left. Its result is turned into
 * ContactModel objects and passed to onAddResult, which enforces Maxsize, updates the adapter's
 * add and reduce flags and reports the new count. The adapter's list is the only store of the
 * selection, and getSelectContact exposes it directly.
 */
package net.quarora.crm.widget.listview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.NoScrollGridView;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.model.contact.ContactModel;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.adapter.CallMeetingContactGridViewAdapter;
import net.quarora.crm.ui.contact.EntityContactMutiChoiceActivity;
import net.quarora.crm.ui.contact.PhoneContactMutiChoiceActivity;
import net.quarora.crm.ui.contact.CommonContactMutiChoiceActivity;

public class CallMeetingContactMultiSelect extends LinearLayout implements CallMeetingContactGridViewAdapter.OnGridItemClickListener {

    /**
     * Upper bound on selected contacts, 20 by default. onAddResult and onReduceClick treat 0 as
     * having no limit.
     */
    private int Maxsize = 20;
    private TextView tv_label;
    private NoScrollGridView gridView;

    private CallMeetingContactGridViewAdapter adapter;
    /**
     * Handed to the adapter at construction. Later code reads the selection through
     * adapter.getData() rather than through this field.
     */
    private List<ContactModel> data = new ArrayList<ContactModel>();

    private OnMemberChangedListener onMemberChangedListener;

    public static final int FromLocalContact = 1;
    public static final int FromPhoneContact = 2;
    public static final int FromEntityContact = 3;
    /**
     * Defaults to FromLocalContact (1).
     */
    private int contactFrom = 1;

    public CallMeetingContactMultiSelect(Context context) {
        super(context);
        init(context);
    }

    public CallMeetingContactMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_meeting_contact_multiselect, this);

        tv_label = (TextView) findViewById(R.id.tv_label);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        adapter = new CallMeetingContactGridViewAdapter(context, data, true, true);
        adapter.setOnGridItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    public void setLabel(String label) {
        tv_label.setText(label);
    }

    @Override
    public void onAddResult(List<ContactModel> selected) {
        // An empty or null batch changes nothing and does not call the listener.
        if (null != selected && 0 != selected.size()) {
            if (Maxsize == 0) {
                adapter.addList(selected);
            } else {
                int cursize = adapter.getData().size();
                // The whole batch is rejected if it does not fit. For example, with Maxsize 20, 18
                // contacts already chosen and 3 picked, 3 > 2, so nothing is added and no listener
                // call follows.
                if (selected.size() > Maxsize-cursize) {
                    return;
                }
                adapter.addList(selected);
                // Sets the flags from the new size. At 0 the reduce flag is false and the add flag
                // is true. At Maxsize the reduce flag is true and the add flag is false. Anywhere
                // in between both flags are true.
                int size = adapter.getData().size();
                if (size == 0) {
                    adapter.setDisableOperatorReduce(false);
                    adapter.setDisableOperatorAdd(true);
                } else if (size == Maxsize) {
                    adapter.setDisableOperatorReduce(true);
                    adapter.setDisableOperatorAdd(false);
                } else if (size > 0 && size < Maxsize) {
                    adapter.setDisableOperatorReduce(true);
                    adapter.setDisableOperatorAdd(true);
                } else {
                    adapter.setDisableOperatorReduce(false);
                    adapter.setDisableOperatorAdd(false);
                }
                adapter.notifyDataSetChanged();
            }
            if(onMemberChangedListener!=null) {
                onMemberChangedListener.selectedMembersUpdate(adapter.getData().size());
            }
        }
    }


    @Override
    public void onItemClick(int position) {

    }

    /**
     * Removes the item first and tells the listener the new count. Only after that does it
     * recompute the adapter flags with the same size rules as onAddResult, and it always refreshes
     * the grid at the end.
     */
    @Override
    public void onReduceClick(int position, ContactModel data) {
        adapter.remove(position);
        if(onMemberChangedListener!=null) {
            onMemberChangedListener.selectedMembersUpdate(adapter.getData().size());
        }
        if (Maxsize != 0) {
            int size = adapter.getData().size();
            if (size == 0) {
                adapter.setDisableOperatorReduce(false);
                adapter.setDisableOperatorAdd(true);
            } else if (size == Maxsize) {
                adapter.setDisableOperatorReduce(true);
                adapter.setDisableOperatorAdd(false);
            } else if (size > 0 && size < Maxsize) {
                adapter.setDisableOperatorReduce(true);
                adapter.setDisableOperatorAdd(true);
            } else {
                adapter.setDisableOperatorReduce(false);
                adapter.setDisableOperatorAdd(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void goToLocalContact() {
        // The view's context must be an QuaroraBasicActivity, or this cast throws.
        final QuaroraBasicActivity context = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(context, ContactMutipleChoiceActivity.class);
        // The picker receives the ids already in the grid. It also receives an exclusion list
        // holding only the account from getLastOriginalAccount, so the current user cannot pick
        // themselves. The room it is given is Maxsize minus the adapter's count.
        ArrayList<String> selectedMembers = new ArrayList<String>();
        ArrayList<String> cannotselectedMembers = new ArrayList<String>();

        for (ContactModel cm : adapter.getData()) {
            selectedMembers.add(cm.getUserid());
        }
        cannotselectedMembers.add(CrmAppContext.getInstance().getLastOriginalAccount());
        intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_selectedMembers, selectedMembers);
        intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_CanNotselectedMembers, cannotselectedMembers);
        intent.putExtra(ContactMutipleChoiceActivity.Tag_MaxSize, Maxsize-adapter.getCount());
        context.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The picker returns user ids, and each one is looked up through ContactDALExNew.
                // Ids that resolve to no user are dropped, and the rest are copied into new
                // ContactModel objects before going through onAddResult's limit check.
                List<String> members = data.getStringArrayListExtra(ContactMutipleChoiceActivity.Tag_Members);
                List<ContactModel> selected = new ArrayList<ContactModel>();
                for (String userId : members) {
                    ContactDALExNew user = (ContactDALExNew) ContactDALExNew.get().findById(userId);
                    if (null != user) {
                        ContactModel contact = new ContactModel(2);
                        contact.setIcon(user.getUsericon());
                        contact.setUserid(user.getUserid() + "");
                        contact.setMobile(user.getUserphone());
                        contact.setName(user.getUsername());
                        selected.add(contact);
                    }
                }
                onAddResult(selected);
            }
        });
        // Applies the slide-in animation to the activity that has just been started.
        context.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
    }

    private void goToPhoneContact() {
        final QuaroraBasicActivity context = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(context, PhoneContactMutiChoiceActivity.class);
        ArrayList<String> selected = new ArrayList<String>();
        for (ContactModel contactModel : adapter.getData()) {
            selected.add(contactModel.getUserid());
        }
        intent.putStringArrayListExtra(CommonContactMutiChoiceActivity.Tag_selectedMembers, selected);
        intent.putExtra(CommonContactMutiChoiceActivity.Tag_MaxSize, Maxsize-adapter.getCount());
        context.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The phone picker returns its choice wrapped in SerializableParams. Missing
                // params yield an empty list, which onAddResult ignores.
                SerializableParams params = (SerializableParams) data.getSerializableExtra(CommonContactMutiChoiceActivity.Tag_Members);
                List<ContactModel> selected = new ArrayList<ContactModel>();
                if (params != null) {
                    selected.addAll((Collection<? extends ContactModel>) params.get());
                }
                onAddResult(selected);
            }
        });
        context.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
    }

    private void goToEntityContact() {
        final QuaroraBasicActivity context = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(context, EntityContactMutiChoiceActivity.class);
        ArrayList<String> selected = new ArrayList<String>();
        for (ContactModel contactModel : adapter.getData()) {
            selected.add(contactModel.getUserid());
        }
        intent.putStringArrayListExtra(CommonContactMutiChoiceActivity.Tag_selectedMembers, selected);
        intent.putExtra(CommonContactMutiChoiceActivity.Tag_MaxSize, Maxsize-adapter.getCount());
        context.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // Same handling as the phone picker, but with the entity contact picker. Both
                // pickers share the extra keys defined on CommonContactMutiChoiceActivity.
                SerializableParams params = (SerializableParams) data.getSerializableExtra(CommonContactMutiChoiceActivity.Tag_Members);
                List<ContactModel> selected = new ArrayList<ContactModel>();
                if (params != null) {
                    selected.addAll((Collection<? extends ContactModel>) params.get());
                }
                onAddResult(selected);
            }
        });
        context.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
    }

    @Override
    public void onAddClick() {
        // When Maxsize is 0 or negative, no picker opens.
        if(Maxsize<=0){
            return;
        }

        // A contactFrom value other than the three constants does nothing.
        switch (contactFrom){
            case FromLocalContact:
                goToLocalContact();
                break;
            case FromPhoneContact:
                goToPhoneContact();
                break;
            case FromEntityContact:
                goToEntityContact();
                break;
            default:
                break;
        }

    }

    /**
     * Changing the limit does not update the adapter flags. They are next recomputed on an add or
     * a removal.
     */
    public void setMaxsize(int maxsize) {
        this.Maxsize = maxsize;
    }

    public void setContactFrom(int contactFrom) {
        this.contactFrom = contactFrom;
    }

    public void setOnMemberChangedListener(OnMemberChangedListener onMemberChangedListener){
        this.onMemberChangedListener = onMemberChangedListener;
    }

    public List<ContactModel> getSelectContact(){
        return adapter.getData();
    }

    /**
     * Receives the number of selected contacts after each accepted add or removal.
     */
    public interface OnMemberChangedListener{
        void selectedMembersUpdate(int curnumber);
    }
}
