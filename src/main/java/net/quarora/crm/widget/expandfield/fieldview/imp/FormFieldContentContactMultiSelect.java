/*
 * A form field for choosing several contacts, shown as a grid of avatars with add and remove
 * operators. Its value is a comma-separated list of user ids: setValue drops ids on the
 * cannot-select list, then resolves the rest through ContactDALExNew into contactlist. That list
 * is both the field value and the adapter's data. The add operator opens a single or multiple
 * choice picker, depending on Maxsize, and sends it the selected, cannot-select and limited ids.
 * Picker results go through onAddResult and addMembers, then refresh the grid and hand
 * OnMemberChangedListener a copy.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.NoScrollGridView;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.ContactSingleChoiceActivity;
import net.quarora.crm.ui.UserDetailActivity;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own grid listener: the adapter calls back onAddClick, onReduceClick and onItemClick,
 * and both pickers report back through onAddResult.
 */
public class FormFieldContentContactMultiSelect extends FormFieldContentBase implements GridViewBaseAdapter.OnGridItemClickListener {

    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;

    @BindView(R.id.formfield_content_gridview)
    NoScrollGridView gridview_contact;

    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    /**
     * The same list object is handed to the adapter, so every change here needs
     * adapter.notifyDataSetChanged before it shows in the grid.
     */
    List<ContactDALExNew> contactlist = new ArrayList<>();
    /**
     * Filled by setCannotSelectMembers and emptied by clearFilter or before a filter script runs;
     * its ids are stripped from values in setValue and sent to both pickers.
     */
    List<ContactDALExNew> cannotSelectContactlist = new ArrayList<>();  //不可选成员
    /**
     * Replaced as a whole by setLimiteddMembers, and sent to both pickers as the limited ids.
     */
    List<ContactDALExNew> limitedContactlist = new ArrayList<>();   //限定范围成员


    /**
     * 0 means no limit in onAddResult and onReduceClick; 1 switches the add button to the
     * single-choice picker; above 1 it is passed to the multiple-choice picker.
     */
    private int Maxsize = 0;   //限制的最大数量
    /**
     * Comes from the view config and is forwarded to either picker; the single-choice path can
     * overwrite it with 3, and that value then stays for later launches.
     */
    private int range;

    private OnMemberChangedListener onMemberChangedListener;
    ContactMultiSelectAdapter adapter;
    public static final int Type_SelectMember = 25;

    public FormFieldContentContactMultiSelect(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every style value inflates the same layout, so style makes no visual difference here.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_contact_multiselect_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_contact_multiselect_style1, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_contact_multiselect_style1, this);
        }
        // Must run after inflation so the annotated fields find their views; every later step uses
        // them.
        ButterKnife.bind(this);

        // The context must be an QuaroraBasicActivity or this cast fails. Columns are 60dp wide
        // after a 20dp margin: at 1080px wide and density 3, (1080 - 60) / 180 = 5 columns.
        int widthPixels = CoreScreenUtil.getWidHei((QuaroraBasicActivity) getContext()).widthPixels;
        int remainWidth = widthPixels - CoreScreenUtil.dip2px(getContext(), 20);
        gridview_contact.setNumColumns(remainWidth / CoreScreenUtil.dip2px(getContext(), 60));

        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());

        // The adapter is still null here, so setReadable returns early; the read-only state
        // reaches the grid through the constructor flags chosen below instead.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);

        int isrequired = model.getValidrules().getIsrequired();
        setFieldAllowEmpty(isrequired == 0);

        range = model.getViewconfig().getDataRange();

        if (isReadOnly) {
            adapter = new ContactMultiSelectAdapter(getContext(), contactlist, false, false);
        } else {
            adapter = new ContactMultiSelectAdapter(getContext(), contactlist, true, true);
            adapter.setAllCanReduce(true);
        }

        adapter.setOnGridItemClickListener(this);
        gridview_contact.setAdapter(adapter);

        // Runs inside the constructor, before any caller can reach setMaxsize, so Maxsize is still
        // 0 while the default is applied.
        setDefultValue(model.getViewconfig().getDefaultValue());
    }

    /**
     * Turns a JSON array such as [{"id":"5"},{"id":"8"}] into "5,8," and passes that to setValue;
     * malformed JSON or an entry without "id" is only logged, and setValue is then not called.
     */
    private void setDefultValue(String str) {
        if (TextUtils.isEmpty(str))
            return;
        String id = "";
        try {
            JSONArray array = new JSONArray(str);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                id += jsonObject.getString("id") + ",";

            }
            setValue(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLabel(String title) {
        super.setLabel(title);
        if (TextUtils.isEmpty(title)) {
            tv_label.setText("");
        } else {
            tv_label.setText(title);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // Stores the flag, then sets both adapter operators: read-only passes false for add and
        // reduce, editable passes true.
        this.isReadOnly = isReadOnly;

        setReadable(isReadOnly);

        changeLabelColor(tv_label);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < contactlist.size(); i++) {
            ContactDALExNew cdalen = contactlist.get(i);
            sb.append(cdalen.getUserid());
            if (i != contactlist.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public void setValue(Object obj) {
        String value;
        if (obj == null) {
            value = "";
        } else {
            value = obj.toString();
        }

        // When a filter list exists, its ids are removed first, so the value "1,2,3" with contact
        // 2 excluded loads only contacts 1 and 3.
        if (!TextUtils.isEmpty(value) && cannotSelectContactlist.size() > 0) {
            String[] strCannot = new String[cannotSelectContactlist.size()];
            for (int j = 0; j < cannotSelectContactlist.size(); j++) {
                strCannot[j] = cannotSelectContactlist.get(j).getUserid()+"";
            }
            value = setValueCheck(value,strCannot);
        }
        List<ContactDALExNew> cdalenlist = ContactDALExNew.get().queryByUserIds(value);

        contactlist.clear();
        contactlist.addAll(cdalenlist);

        // With a limit of one and a contact loaded, the add operator gets false, as in onAddResult
        // when the selection is full.
        if (Maxsize == 1 && contactlist.size() > 0) {
            adapter.setDisableOperatorAdd(false);
        }

        adapter.notifyDataSetChanged();

        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        List<String> list = new ArrayList<>();
        for (ContactDALExNew cdalex : contactlist) {
            list.add(cdalex.getUsername());
        }
        return TextUtils.join(",",list);
    }

    @Override
    public void clearValue() {
        contactlist.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return contactlist.size() == 0;
    }

    @Override
    public String fieldValidate() {
        String validMsg = contentValidate();
        showValidDetail(tv_valid, validMsg);

        if(validIsReadOnly()){
            return "";
        }

        if (!validRequired()) {
            return hint;
        }

        if (validNotRequiredAndEmpty()) {
            return "";
        }
        return "";
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllow) {
        super.setFieldAllowEmpty(isAllow);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if(validIsReadOnly()){
            return "";
        }

        if(!validRequired()){
            return hint;
        }

        if(validNotRequiredAndEmpty()){
            return "";
        }
        return "";
    }

    @Override
    public void onAddResult(List<ContactDALExNew> cdalenlist) {  // 在弹出界面返回到此逻辑
        if (Maxsize == 0) {
            addMembers(cdalenlist);
        } else {
            //添加的人+已选择的人 <= 最大限制
            if (contactlist.size() + cdalenlist.size() > Maxsize) {
                return;
            }
            addMembers(cdalenlist);
            // The flags follow the count: empty passes reduce false and add true, full passes
            // reduce true and add false, and anything in between passes true for both.
            if (contactlist.size() == 0) {
                adapter.setDisableOperatorReduce(false);
                adapter.setDisableOperatorAdd(true);
            } else if (contactlist.size() == Maxsize) {
                adapter.setDisableOperatorReduce(true);
                adapter.setDisableOperatorAdd(false);
            } else if (contactlist.size() > 0 && contactlist.size() < Maxsize) {
                adapter.setDisableOperatorReduce(true);
                adapter.setDisableOperatorAdd(true);
            } else {
                adapter.setDisableOperatorReduce(false);
                adapter.setDisableOperatorAdd(false);
            }
            adapter.notifyDataSetChanged();

        }

        // Listeners receive a copy, so they cannot change the selection through the list they are
        // given.
        if (onMemberChangedListener != null) {
            List<ContactDALExNew> list = new ArrayList<>();
            list.addAll(contactlist);
            onMemberChangedListener.selectedMembersUpdate(list);
        }

    }

    @Override
    public void onReduceClick(int position, ContactDALExNew cdalen) {
        // Removes by adapter position, which matches contactlist because the adapter shows that
        // same list.
        contactlist.remove(position);

        // Recomputes the operator flags the same way onAddResult does; with no limit they stay as
        // they were.
        if (Maxsize != 0) {
            if (contactlist.size() == 0) {
                adapter.setDisableOperatorReduce(false);
                adapter.setDisableOperatorAdd(true);
            } else if (contactlist.size() == Maxsize) {
                adapter.setDisableOperatorReduce(true);
                adapter.setDisableOperatorAdd(false);
            } else if (contactlist.size() > 0 && contactlist.size() < Maxsize) {
                adapter.setDisableOperatorReduce(true);
                adapter.setDisableOperatorAdd(true);
            } else {
                adapter.setDisableOperatorReduce(false);
                adapter.setDisableOperatorAdd(false);
            }
        }
        adapter.notifyDataSetChanged();

        if (onMemberChangedListener != null) {
            List<ContactDALExNew> list = new ArrayList<>();
            list.addAll(contactlist);
            onMemberChangedListener.selectedMembersUpdate(list);
        }
    }

    @Override
    public void onItemClick(int position) {
        ContactDALExNew cdalen = contactlist.get(position);
        Intent detailIntent = new Intent();
        if (cdalen != null
                && CrmAppContext.getInstance().getLastOriginalAccount().equals(cdalen.getUserid() + ""))
            detailIntent.setClass(getContext(), UserDetailActivity.class);
        else
            detailIntent.setClass(getContext(), ContactDetailActivity.class);
        detailIntent.putExtra("id", cdalen.getUserid());
        getContext().startActivity(detailIntent);
    }

    @Override
    public void onAddClick() {
        QuaroraBasicActivity context = (QuaroraBasicActivity) getContext();

        String expandJS = model.getExpandJS() == null ?  "" : model.getExpandJS().getFilterjs() ;
        // The filter script runs only when a listener is set and the field's expand config holds a
        // non-empty filter.
        if(jsValidListener != null && !TextUtils.isEmpty(expandJS)){
            //联动 过滤前先重置
            cannotSelectContactlist.clear();
            // The cannot-select list is emptied first because setCannotSelectMembers appends, so
            // members supplied during this call do not pile onto an older filter.
            jsValidListener.onJSValidListener(expandJS);
        }


        // A limit of one opens the single-choice picker; any other value, including 0 for no
        // limit, opens the multiple-choice picker.
        if (Maxsize == 1) {
            Intent intent = new Intent(context, ContactSingleChoiceActivity.class);
            List<String> selectedids = new ArrayList<>();
            List<String> cannotselectedids = new ArrayList<>();
            List<String> limitedids = new ArrayList<>();


            for (ContactDALExNew dletel : contactlist) {
                selectedids.add(dletel.getUserid() + "");
            }
            for (ContactDALExNew dletel : cannotSelectContactlist) {
                cannotselectedids.add(dletel.getUserid() + "");
            }
            for (ContactDALExNew dletel : limitedContactlist) {
                limitedids.add(dletel.getUserid() + "");
            }
            // A non-empty limited list sets the field's range itself to 3, not just the value in
            // this intent.
            if(limitedids.size()>0){
                range = 3;
            }
            intent.putStringArrayListExtra(ContactSingleChoiceActivity.Tag_selectedMembers,(ArrayList<String>) selectedids);
            intent.putStringArrayListExtra(ContactSingleChoiceActivity.Tag_CanNotselectedMembers,(ArrayList<String>)cannotselectedids);
            intent.putStringArrayListExtra(ContactSingleChoiceActivity.Tag_limitSelected,(ArrayList<String>)limitedids);
            intent.putExtra(ContactSingleChoiceActivity.Tag_Range,range);
            context.startActivityForListener(intent, new OnActivityResultListener() {
                @Override
                public void onResult(Intent data) {
                    // The single picker returns one id. The contact found for it is merged through
                    // onAddResult, so an already selected contact is not duplicated, and
                    // doExpandJs runs afterwards.
                    String id = data.getStringExtra(ContactSingleChoiceActivity.Single_Choiced_Contact);
                    ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById(id);
                    List<ContactDALExNew> list = new ArrayList<ContactDALExNew>();
                    list.add(cdalen);
                    onAddResult(list);
                    doExpandJs();
                }
            });
        } else {
            Intent intent = new Intent(context, ContactMutipleChoiceActivity.class);

            List<String> currentSelectedMemberIds = new ArrayList<>();
            List<String> cannotSelectedMemberIds = new ArrayList<>();
            List<String> limitedMemberIds = new ArrayList<>();


            for (ContactDALExNew cccm : contactlist) {
                currentSelectedMemberIds.add(cccm.getUserid() + "");
            }
            for (ContactDALExNew dletel : cannotSelectContactlist) {
                cannotSelectedMemberIds.add(dletel.getUserid() + "");
            }
            for (ContactDALExNew dletel : limitedContactlist) {
                limitedMemberIds.add(dletel.getUserid() + "");
            }
            intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_selectedMembers,(ArrayList<String>) currentSelectedMemberIds);
            intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_CanNotselectedMembers,(ArrayList<String>)cannotSelectedMemberIds);
            intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_limitSelected,(ArrayList<String>)limitedMemberIds);
            intent.putExtra(ContactMutipleChoiceActivity.Tag_Range,range);
            // Only a limit above one reaches this branch; with 0 no maximum is sent.
            if (Maxsize > 1) {
                intent.putExtra(ContactMutipleChoiceActivity.Tag_MaxSize, Maxsize);
            }

            context.startActivityForListener(intent, new OnActivityResultListener() {
                @Override
                public void onResult(Intent data) {
                    // The picker returns the full new selection, preselected from the ids sent
                    // above; ids with no local contact are skipped.
                    List<String> memberids = data.getStringArrayListExtra(ContactMutipleChoiceActivity.Tag_Members);
                    List<ContactDALExNew> list = new ArrayList<ContactDALExNew>();
                    for (String string : memberids) {
                        ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById(string);
                        if (cdalen != null) {
                            list.add(cdalen);
                        }
                    }
                    // Clearing first makes the returned list replace the selection, and the limit
                    // check in onAddResult then compares just the returned count with Maxsize.
                    contactlist.clear();
                    onAddResult(list);
                    //联动控制
                    doExpandJs();

                }
            });
            context.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
        }


    }

    /**
     * Returns the field's own list, so changes made through it skip the adapter refresh and the
     * member listener.
     */
    public List<ContactDALExNew> getSelectedContact() {
        return contactlist;
    }

    /**
     * Treats flag as read-only: true passes false to both operator setters, false passes true.
     * Does nothing before the adapter exists.
     */
    private void setReadable(boolean flag) {
        if (adapter == null) {
            return;
        }
        adapter.setDisableOperatorAdd(!flag);
        adapter.setDisableOperatorReduce(!flag);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends contacts whose user id is not already selected and keeps the existing order; the id
     * map is built only from the current selection, so repeats inside listAdd are not checked
     * against each other.
     */
    public void addMembers(List<ContactDALExNew> listAdd) {
        // 去掉之前已经选择的 listAdd
        Map<String, Integer> selectedMap = new HashMap<String, Integer>();
        List<ContactDALExNew> currentMembers = getSelectedContact();
        for (int i = 0; i < currentMembers.size(); i++) {
            ContactDALExNew cdalen = currentMembers.get(i);
            selectedMap.put(cdalen.getUserid() + "", i);
            selectedMap.put(cdalen.getUserid() + "", i);
        }
        for (ContactDALExNew cdalen : listAdd) {
            if (!selectedMap.containsKey(cdalen.getUserid() + "")) {
                contactlist.add(cdalen);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends, so repeated calls build up until clearFilter or onAddClick empties the list.
     */
    public void setCannotSelectMembers(List<ContactDALExNew> members) {
        cannotSelectContactlist.addAll(members);
    }

    public void setLimiteddMembers(List<ContactDALExNew> members) {
        limitedContactlist.clear();
        limitedContactlist.addAll(members);
    }


    /**
     * Affects only later add, reduce and setValue calls; operator flags already set are not
     * recomputed here.
     */
    public void setMaxsize(int max) {
        this.Maxsize = max;
    }


    public void setOnMemberChangedListener(OnMemberChangedListener onChangedListener) {
        this.onMemberChangedListener = onChangedListener;
    }

    public interface OnMemberChangedListener {
        /**
         * Called with a copy of the selection after each accepted picker result or removal.
         */
        public void selectedMembersUpdate(List<ContactDALExNew> selectedMembers);
    }

    @Override
    public void clearFilter() {
        limitedContactlist.clear();
        cannotSelectContactlist.clear();
    }

    @Override
    public boolean setValueByName(Object value) {
        List<ContactDALExNew> list = ContactDALExNew.get().queryByAccountName(value.toString());
        if (list != null && list.size() > 0) {
            List<String> listid = new ArrayList<>();
            for (ContactDALExNew cont : list) {
                listid.add(cont.getUserid() + "");
            }
            String idstr = TextUtils.join(",", listid);

            String preval = getValue() == null ? "" : getValue();
            if (!preval.equals(idstr)) {
                setValue(idstr);
                return true;
            }
        }
        return false;
    }

    @Override
    public void designateDataSource(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return;
        }
        List<ContactDALExNew> list = ContactDALExNew.get().queryByUserIds(value.toString());
        if (list != null && list.size() > 0) {
            setLimiteddMembers(list);
        }
    }

    @Override
    public void designateFilterDataSource(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return;
        }
        List<ContactDALExNew> list = ContactDALExNew.get().queryByUserIds(value.toString());
        if (list != null && list.size() > 0) {
            setCannotSelectMembers(list);
        }
    }

    @Override
    public void designateDataSourceByName(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return;
        }
        List<ContactDALExNew> list = ContactDALExNew.get().queryByAccountName(value.toString());
        if (list != null && list.size() > 0) {
            setLimiteddMembers(list);
        }
    }

    @Override
    public void designateFilterDataSourceByName(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return;
        }
        List<ContactDALExNew> list = ContactDALExNew.get().queryByAccountName(value.toString());
        if (list != null && list.size() > 0) {
            setCannotSelectMembers(list);
        }
    }

    // Removes the given ids from the comma-separated id list
    private String setValueCheck(String val,String[] stra){
        // Wraps the list in ### markers so the first and last ids can be matched too. For "1,2,3":
        // removing 2 turns ",2," into ",", removing 1 replaces "###1," and removing 3 replaces
        // ",3###"; the markers are stripped at the end.
        String returnStr = "###" +val +"###" ;
        StringBuilder sb ;
        sb = new StringBuilder("");
        for(int i = 0;i <stra.length;i++ ){
            String str = stra[i];
            if (returnStr.contains(str)) {
                if (returnStr.contains("," + str + ",")) {
                    returnStr = returnStr.replaceAll("," +str +",", ",");
                }
                sb.append("###"); sb.append(str);sb.append(",");
                if(returnStr.contains(sb.toString())){
                    returnStr = returnStr.replace(sb.toString(), "###");
                }

                sb.delete(0,sb.length()); sb.append(",");sb.append(str);sb.append("###");
                if(returnStr.contains(sb.toString())){
                    returnStr = returnStr.replace(sb.toString(), "###");
                }

                sb.delete(0,sb.length());
            }
        }
        return returnStr.replace("###","");
    }

    @Override
    public JSONArray getDesignateDataSelect() {
        JSONArray ldfp = new JSONArray();
        try {
            for (ContactDALExNew cale : limitedContactlist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key",""+cale.getUserid());
                jsonObject.put("value",cale.getUsername());
                ldfp.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ldfp;
    }

    @Override
    public JSONArray getDesignateFilterDataSource() {
        JSONArray ldfp = new JSONArray();
        try {
            for (ContactDALExNew cale : cannotSelectContactlist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key",""+ cale.getUserid());
                jsonObject.put("value",cale.getUsername());
                ldfp.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ldfp;
    }

    private void refreshViewAfterValueChanged() {
        // Revalidates only while a validation message is visible, so a shown error updates after a
        // value change while untouched fields stay quiet.
        changeLabelColor(tv_label);
        if (tv_valid.getVisibility() == VISIBLE) {
            fieldValidate();
        }
    }

    /**
     * canAdd and canReduce go straight to GridViewBaseAdapter, and each cell is inflated from
     * item_formfield_contact_grid.
     */
    class ContactMultiSelectAdapter extends GridViewBaseAdapter{

        public ContactMultiSelectAdapter(Context context, List<ContactDALExNew> data, boolean canAdd, boolean canReduce) {
            super(context, data, canAdd, canReduce, R.drawable.img_contact_default, R.drawable.img_grid_contact_add, R.drawable.img_grid_contact_delete);
            super.setViewResource(R.layout.item_formfield_contact_grid);
        }

        @Override
        public void initItemView(ViewHolder holder, View v) {
            holder.icon = (RoundedImageView) v.findViewById(R.id.item_grid_icon);
            holder.name = (TextView) v.findViewById(R.id.item_grid_name);
            holder.reduce = (ImageView) v.findViewById(R.id.item_grid_reduce);
        }

        @Override
        public void setData(int position, View view, ViewHolder holder, ContactDALExNew cdalen) {
            super.setData(position, view, holder, cdalen);
            holder.name.setText(cdalen.getUsername());
            if (!TextUtils.isEmpty(cdalen.getUsericon())) {
                if (!TextUtils.isEmpty(cdalen.getUsericon()) && cdalen.getUsericon().startsWith("content")) {
                    QuaroraImageLoader.getInstance().displayImage(cdalen.getUsericon(), holder.icon);
                } else {
                    QuaroraImageLoader.getInstance().displayImage("http://server.example:701/api/fileservice/read?fileid=" + cdalen.getUsericon(), holder.icon);
                }
            }
        }
    }

}
