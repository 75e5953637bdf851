/*
 * A form field that holds at most one contact, chosen in ContactSingleChoiceActivity, shown by the
 * contact's user name and reported by its user id. A click first runs the model's filter script
 * when both a script and a JS listener exist. It then builds user-id lists from the current
 * contact, the limited list and the cannot-select list, and the chosen id comes back through the
 * activity's result listener into setValue. The designate methods and setters fill the two lists,
 * and clearFilter empties them. Each value change notifies the optional member listener and
 * revalidates only if a message is already shown.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.ui.ContactSingleChoiceActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;

public class FormFieldContentContactSingleSelect extends FormFieldContentBase implements View.OnClickListener{

    /**
     * ButterKnife.bind in initView fills these views from the inflated layout, so they are null
     * until the layout has been inflated and bound.
     */
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_clear)
    ImageView img_clear;
    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;

    public static final int Type_SelectMember = 25;
    /**
     * Data range read from the view config and sent to the chooser under Tag_Range. initOptions
     * overwrites it with 3 once the limited list is non-empty, and the field keeps that value on
     * later opens.
     */
    private int range;
    /**
     * The single selected contact, or null when nothing is selected. isEmpty, getValue and the
     * chooser's preselection all read it.
     */
    ContactDALExNew contact;
    /**
     * Contacts excluded from choosing. setValue ignores their ids, and the chooser receives them
     * under Tag_CanNotselectedMembers. setCannotSelectMembers appends to this list, and a click
     * that runs a filter script empties it first.
     */
    List<ContactDALExNew> cannotSelectContactlist = new ArrayList<>();
    /**
     * Contacts the choice is restricted to. setLimiteddMembers replaces the contents rather than
     * appending.
     */
    List<ContactDALExNew> limitedContactlist = new ArrayList<>();



    private OnMemberChangedListener onMemberChangedListener;
    /**
     * Receives a one-element list after setValue finds a contact, and an empty list after
     * clearValue.
     */
    public interface OnMemberChangedListener{
        void selectedMembersUpdate(List<ContactDALExNew> selectedList);
    }

    public FormFieldContentContactSingleSelect(Context context, FieldDescriptModel model,
                                               FormFieldLabelContainer.Mode fieldmode) {
        // The super constructor must store model before initView reads the style and every setting
        // from it.
        super(context, model, fieldmode);
        initView(context,model.getViewrules().getStyle());
    }
    @Override
    protected void initView(Context context,int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 selects the second layout. Style 0 and any other value fall back to the first.
        if(style == 0){
            inflater.inflate(R.layout.layout_formfield_common_select_style1,this);
        }else if(style == 1){
            inflater.inflate(R.layout.layout_formfield_common_select_style2,this);
        }else{//无样式
            inflater.inflate(R.layout.layout_formfield_common_select_style1,this);
        }
        // Binding must follow inflation, because the setters below touch the bound views.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose)+model.getFieldlabel());
        // Read-only is applied before the default value, so setValue already knows whether to show
        // the clear icon.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setDefultValue(model.getViewconfig().getDefaultValue());
        setOnClickListener(this);
        range = model.getViewconfig().getDataRange();

        img_clear.setVisibility(View.GONE);
        // Clearing swaps the clear icon back to the arrow and then runs doExpandJs, just as a pick
        // from the chooser does.
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValue();
                img_clear.setVisibility(View.GONE);
                iv_trangle.setVisibility(View.VISIBLE);
                changeLabelColor(tv_label);
                doExpandJs();
            }
        });

        // In add mode a manager-type field takes the last original account from the app context. A
        // non-empty id that is not found makes setValue clear the default set above, while an
        // empty one leaves the default in place.
        if(model.getControltype() == EntityFieldDALEx.Type_Field_Manager && fieldmode== FormFieldLabelContainer.Mode.ADD){
            setValue(CrmAppContext.getInstance().getLastOriginalAccount());
        }
    }
    /**
     * @Desc 设置默认值，取JSON数组中第一个联系人的id
     * @param memberIds
     */
    private void setDefultValue(String memberIds){
        if(TextUtils.isEmpty(memberIds)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(memberIds);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            setValue(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if(TextUtils.isEmpty(label)){
            tv_label.setText("");
        }else{
            tv_label.setText(label);
        }
    }

    @Override
    public boolean isEmpty() {
        return contact==null;
    }


    @Override
    protected String contentValidate() {
        if (!validRequired())
            return hint;
        return "";
        }

    @Override
    public void onClick(final View v) {
        requestFocus();
        if (isReadOnly) {
            return;
        }

        String js = model.getExpandJS() == null?"":model.getExpandJS().getFilterjs();
        if(jsValidListener != null && !TextUtils.isEmpty(js)){
            cannotSelectContactlist.clear();
            jsValidListener.onJSValidListenerCallBack(js, new JsCallBack() {
                @Override
                public void callback() {
                    initOptions();
                }
            });
        }else{
            initOptions();
        }
    }
    /**
     * Converts the selected, limited and excluded contacts to user-id strings and sends them, with
     * range, to ContactSingleChoiceActivity. The context must be a QuaroraBasicActivity for the
     * cast and startActivityForListener. Example: a selected user 7 and limited users 3 and 5 send
     * [7], [3, 5], [] and range 3.
     */
    private void initOptions() {
        QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity, ContactSingleChoiceActivity.class);
        List<String> selectedContactIdList = new ArrayList<>();
        List<String> limetedContactIdList = new ArrayList<>();
        List<String> cannotselectedContactIdList = new ArrayList<>();
        for(ContactDALExNew contact : cannotSelectContactlist){
            cannotselectedContactIdList.add(contact.getUserid()+"");
        }
        if(contact!=null){
            selectedContactIdList.add(contact.getUserid()+"");
        }
        for (ContactDALExNew contact : limitedContactlist) {
            limetedContactIdList.add(contact.getUserid()+"");
        }
        if (limetedContactIdList.size() > 0) {
            range = 3;
        }
        // The raw casts hold because all three lists were created as ArrayList above.
        intent.putStringArrayListExtra(ContactSingleChoiceActivity.Tag_selectedMembers,
                (ArrayList)selectedContactIdList);
        intent.putStringArrayListExtra(ContactSingleChoiceActivity.Tag_limitSelected,
                (ArrayList)limetedContactIdList);
        intent.putStringArrayListExtra(ContactSingleChoiceActivity.Tag_CanNotselectedMembers,
                (ArrayList)cannotselectedContactIdList);
        intent.putExtra(ContactSingleChoiceActivity.Tag_Range, range);

        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The returned id goes through setValue, which handles excluded or unknown ids.
                // The expand script runs afterwards in either case.
                setValue(data.getStringExtra(ContactSingleChoiceActivity.Single_Choiced_Contact));
                doExpandJs();
            }
        });
    }

    @Override
    public String getValue() {
        // Returns the user id as a string, or "" when nothing is selected, never null.
        return contact == null ? "": (contact.getUserid() + "");
    }

    @Override
    public void setShowValue(String value) {
        // Changes only the stored and shown text; contact stays as it was.
        super.setShowValue(value);
        tv_content.setText(TextUtils.isEmpty(value)?"":value);
    }
    @Override
    public String getShowValue() {
        return showValue;
    }
    @Override
    public void setValue(Object value) {
        String values = value==null?"":value.toString();
        if(TextUtils.isEmpty(values)) return;
        String id = values.split(",")[0];
        for(ContactDALExNew cdal:cannotSelectContactlist){
            if(id.equals(cdal.getUserid()+"")) return;
        }
        contact = (ContactDALExNew) ContactDALExNew.get().findById(id);
        if (contact!=null) {
            tv_content.setText(contact.getUsername());
            showValue = contact.getUsername();
            // A read-only field keeps the clear icon and arrow hidden, as set by setIsReadOnly.
            if(!isReadOnly) {
                img_clear.setVisibility(View.VISIBLE);
                iv_trangle.setVisibility(View.GONE);
                layout_nav.setVisibility(View.VISIBLE);
            }
            if(onMemberChangedListener!=null){
                List<ContactDALExNew> list = new ArrayList<>();
                list.add(contact);
                onMemberChangedListener.selectedMembersUpdate(list);
            }
        }else{
            clearValue();
        }
        refreshViewAfterValueChanged();
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        contact = null;
        showValue = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
        if(onMemberChangedListener!=null){
            ArrayList<ContactDALExNew> selectedList = new ArrayList<>();
            onMemberChangedListener.selectedMembersUpdate(selectedList);
        }
        if(!isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;

        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");
        }else{
            layout_nav.setVisibility(VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String fieldValidate() {
        String content = contentValidate();
        showValidDetail(tv_valid, content);
        return content;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isallowempty) {
        super.setFieldAllowEmpty(isallowempty);
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    public ContactDALExNew getSelectedContact() {
        return contact;
    }

    /**
     * @Desc 添加不可选的联系人
     * @param cannotSelectList
     */
    public void setCannotSelectMembers(List<ContactDALExNew> cannotSelectList) {
        cannotSelectContactlist.addAll(cannotSelectList);
    }

    public void setLimiteddMembers(List<ContactDALExNew> limitedList) {
        limitedContactlist.clear();
        limitedContactlist.addAll(limitedList);
    }

    public void setOnMemberChangedListener(OnMemberChangedListener onMemberChangedListener){
        this.onMemberChangedListener = onMemberChangedListener;
    }

    @Override
    public void clearFilter(){
        limitedContactlist.clear();
        cannotSelectContactlist.clear();
    }

    @Override
    public boolean setValueByName(Object value) {
        boolean isExist = false;
        String[] values = value.toString().split(",");
        List<ContactDALExNew> findContacts = ContactDALExNew.get().queryByAccountName(values[0]);
        if (findContacts != null && findContacts.size() > 0) {
            String curruser = getValue()==null?"":getValue();
            if(!curruser.equals(findContacts.get(0).getUserid()+"")){
                setValue(findContacts.get(0).getUserid());
                isExist = true;
            }
        }
        return isExist;
    }

    @Override
    public void designateDataSource(Object value) {
        if(value == null || TextUtils.isEmpty(value.toString())){
            return;
        }

        List<ContactDALExNew> contactList = ContactDALExNew.get().queryByUserIds(value.toString());
        if(null != contactList && contactList.size() > 0){
            setLimiteddMembers(contactList);
        }
    }
    @Override
    public void designateFilterDataSource(Object value) {
        if(value == null || TextUtils.isEmpty(value.toString())){
            return;
        }

        List<ContactDALExNew> contactList = ContactDALExNew.get().queryByUserIds(value.toString());
        if(null != contactList && contactList.size() > 0){
            setCannotSelectMembers(contactList);
        }
    }

    @Override
    public void designateDataSourceByName(Object accountname) {
        if(accountname == null || TextUtils.isEmpty(accountname.toString())){
            return;
        }
        List<ContactDALExNew> contactList = ContactDALExNew.get().queryByAccountName(accountname.toString());
        if(null != contactList && contactList.size() > 0){
            setLimiteddMembers(contactList);
        }
    }

    @Override
    public void designateFilterDataSourceByName(Object accountname){
        if(accountname == null || TextUtils.isEmpty(accountname.toString())){
            return;
        }
        List<ContactDALExNew> contactList = ContactDALExNew.get().queryByAccountName(accountname.toString());
        if(null != contactList && contactList.size() > 0){
            setCannotSelectMembers(contactList);
        }
    }

    @Override
    public JSONArray getDesignateDataSelect() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (ContactDALExNew user : limitedContactlist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", user.getUserid() + "");
                jsonObject.put("value", user.getUsername());
                jsonArray.put(jsonObject);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    public JSONArray getDesignateFilterDataSource(){
        JSONArray jsonArray = new JSONArray();
        try {
            for (ContactDALExNew user : cannotSelectContactlist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", user.getUserid() + "");
                jsonObject.put("value", user.getUsername());
                jsonArray.put(jsonObject);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Revalidates only when a message is already visible, so a value change can update or hide an
     * error without showing a new one.
     */
    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        if (tv_valid.getVisibility() == View.VISIBLE) {
            fieldValidate();
        }
    }
}
