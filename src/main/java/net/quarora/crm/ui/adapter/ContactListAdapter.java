/*
 * Binds staff contact rows in one of three modes fixed at construction: multiple choice with
 * checkboxes, single choice with neither checkbox nor phone icon, or a plain list with a tappable
 * phone icon. Only multiple choice routes row clicks through the checkbox listener's validate and
 * records them in choiceIdMap; the other two modes send row clicks to the item click listener.
 * init runs from the constructor and after refreshList. It fills contactMap when a choice mode is
 * on and builds the letter index only when isAlphaSearch is set. setLastSelected seeds choiceIdMap
 * so that earlier picks show as checked when rows bind.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CorePinYinUtil;
import net.quarora.crm.data.dalex.ContactDALExNew;

public class ContactListAdapter extends BaseRecyclerViewAdapter<ContactDALExNew>{

    private Context context;
    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;
    private OnPhoneClickListener onPhoneClickListener;

    /**
     * The list that init reads; the constructor sets it to the list it was given.
     */
    private List<ContactDALExNew> data = new ArrayList<>();
    private boolean isMutipleChoice = false;//是否多选
    private boolean isSingleChoice = false;//是否单选
    /**
     * Holds the first position of each letter. It is built only when isAlphaSearch is true;
     * otherwise it stays null until getAlphaIndexer creates an empty map.
     */
    private Map<String, Integer> alphaIndexer;
    /**
     * Holds the checked state per user id string. Unchecking stores false and leaves the id in the
     * map.
     */
    private Map<String, Boolean> choiceIdMap = new HashMap<>();
    private Map<String, ContactDALExNew> contactMap = new HashMap<>();
    /**
     * Returned by getSingleChoiceSelected; it starts as an empty string.
     */
    private String lastSelectedContactId = "";
    private boolean isAlphaSearch = false;//是否有字母显示
    private OnItemClickListener onItemClickListener = null;


    public ContactListAdapter(Context context, List<ContactDALExNew> data) {
        super(context, R.layout.item_contact_list, data);
        this.context = context;
        this.data = data;
        init();
    }

    public ContactListAdapter(Context context, List<ContactDALExNew> data, boolean isMutipleChoice, boolean isSingleChoice, boolean isAlphaSearch) {
        super(context, R.layout.item_contact_list, data);
        this.context = context;
        this.data = data;
        this.isMutipleChoice = isMutipleChoice;
        this.isSingleChoice = isSingleChoice;
        this.isAlphaSearch = isAlphaSearch;
        init();
    }

    @Override
    protected void convert(BaseRecyclerViewHolder helper, final ContactDALExNew contact, final int position) {
        RoundedImageView iv_icon = helper.getView(R.id.item_contact_icon);
        ImageView iv_phone = helper.getView(R.id.item_contact_phone);
        TextView tv_name = helper.getView(R.id.item_contact_name);
        TextView tv_department = helper.getView(R.id.item_contact_department);
        TextView tv_alpha = helper.getView(R.id.item_contact_alpha);
        final CheckBox cb_selected = helper.getView(R.id.item_contact_cb);
        tv_name.setText(contact.getUsername());
        tv_department.setText(contact.getDeptname());
        // The letter is shown as returned, not upper-cased. The header comparison below uses the
        // same form, so the two stay consistent.
        tv_alpha.setText(CorePinYinUtil.getPinyinFirstAlpha(contact.getNamepinyin()));

        // Reset to the default first, so a recycled row never keeps the previous contact's image
        // when this contact has no icon.
        iv_icon.setImageResource(R.drawable.img_contact_default);

        // A content URI is loaded as is. Any other non-empty value is treated as a file id and
        // appended to the file service read URL.
        if (!TextUtils.isEmpty(contact.getUsericon())) {
            if (contact.getUsericon().startsWith("content")) {
                QuaroraImageLoader.getInstance().displayImage(contact.getUsericon(), iv_icon);
            } else {
                String url = "http://fileserver.example:701/api/fileservice/read?fileid=" + contact.getUsericon();
                QuaroraImageLoader.getInstance().displayImage(url, iv_icon);
            }
        }

        // The phone icon is hidden on the row whose user id matches the last original account. The
        // mode branches below may hide it again.
        String lastOriginalAccount = CrmAppContext.getInstance().getLastOriginalAccount();
        if (!("" + contact.getUserid()).equals(lastOriginalAccount)){
            iv_phone.setVisibility(View.VISIBLE);
        }else {
            iv_phone.setVisibility(View.GONE);
        }

        // In multiple choice the checkbox is visible but not clickable, so a row click is the only
        // way to toggle it, and the phone icon is always hidden.
        if (this.isMutipleChoice) {
            cb_selected.setVisibility(View.VISIBLE);
            cb_selected.setClickable(false);
            iv_phone.setVisibility(View.GONE);

            // This also reflects ids seeded by setLastSelected. An id with no entry shows
            // unchecked.
            Boolean b = choiceIdMap.get("" + contact.getUserid());
            cb_selected.setChecked(b != null ? b : false);
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If no listener is set, or validate rejects the new state, the box and
                    // choiceIdMap stay as they were.
                    boolean check = !cb_selected.isChecked();
                    if (onCheckBoxSelectedListener != null && onCheckBoxSelectedListener.validate(check)) {
                        cb_selected.setChecked(check);
                        boolean checked = cb_selected.isChecked();
                        choiceIdMap.put("" + contact.getUserid(), checked);
                        if (onCheckBoxSelectedListener != null) {
                            onCheckBoxSelectedListener.onSelected(position, check);
                        }
                    }
                }
            });
        } else if (this.isSingleChoice) {
            cb_selected.setVisibility(View.GONE);
            iv_phone.setVisibility(View.GONE);
        } else {
            // In the plain list, phone taps go to onPhoneClickListener with this row's contact,
            // and nothing happens if none is set.
            cb_selected.setVisibility(View.GONE);
            iv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onPhoneClickListener != null) {
                        onPhoneClickListener.onPhoneClick(contact);
                    }
                }
            });
        }

        // Every mode except multiple choice sets the row listener on each bind, replacing whatever
        // listener a recycled view carried.
        if (!this.isMutipleChoice) {
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onitemclick(view, contact);
                    }
                }
            });
        }


        // A header shows on the first row and wherever the letter changes from the row above. For
        // example, letters a, a, b show headers on rows 0 and 2.
        if (position > 0) {
            String beforeAlpha = CorePinYinUtil.getPinyinFirstAlpha(getItem(position - 1)
                    .getNamepinyin());
            String currAlpha = CorePinYinUtil.getPinyinFirstAlpha(contact.getNamepinyin());
            if (beforeAlpha.equals(currAlpha)) {
                tv_alpha.setVisibility(View.GONE);
            } else {
                tv_alpha.setVisibility(View.VISIBLE);
            }
        } else {
            tv_alpha.setVisibility(View.VISIBLE);
        }
    }

    public void init() {
        // contactMap is cleared first, so it holds only the entries of the data field list, and it
        // is built only in a choice mode.
        if (this.isMutipleChoice || this.isSingleChoice) {
            contactMap.clear();
            for (int k= 0, len = data.size(); k<len; k++) {
                ContactDALExNew cdalen = data.get(k);
                contactMap.put(""+cdalen.getUserid(), cdalen);
            }
        }
        if (this.isAlphaSearch) {
            if (this.alphaIndexer == null) {
                this.alphaIndexer = new LinkedHashMap<String, Integer>();
            } else {
                this.alphaIndexer.clear();
            }

            // Keeps the first position per letter, in insertion order. For example, a, a, b yields
            // {a=0, b=2}.
            for (int i = 0, len = data.size(); i < len; i++) {
                String firstAlpha = CorePinYinUtil.getPinyinFirstAlpha(data.get(i)
                        .getNamepinyin());
                if (!alphaIndexer.containsKey(firstAlpha)) {
                    alphaIndexer.put(firstAlpha, i);
                }
            }
        }
    }

    /**
     * Does exactly what refreshList does; it is a second entry point to the same refresh.
     */
    public void replaceData(List<ContactDALExNew> data) {
        this.refreshList(data);
    }

    @Override
    public void refreshList(List<ContactDALExNew> data) {
        super.refreshList(data);
        init();
    }

    public String getSingleChoiceSelected() {
        return lastSelectedContactId;
    }

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    public interface OnCheckBoxSelectedListener {
        public boolean validate(boolean willCheck);
        public void onSelected(int position, boolean isSelected);
    }

    public Map<String, Integer> getAlphaIndexer() {
        if (null == this.alphaIndexer) {
            this.alphaIndexer = new HashMap<String, Integer>();
        }
        return alphaIndexer;
    }

    /**
     * If isAlphaSearch is false, init leaves the index null, getAlphaIndexer then supplies an
     * empty map, and the returned list is empty.
     */
    public List<String> getAlphaList() {
        List<String> alphaList = new ArrayList<>();
        if (null == alphaIndexer) {
            init();
        }
        alphaList.addAll(getAlphaIndexer().keySet());

        return  alphaList;
    }

    /**
     * Counts true values only, because unchecked ids remain in the map with false.
     */
    public int getChoiceCount() {
        int count = 0;
        for (Map.Entry<String, Boolean> entry : choiceIdMap.entrySet()) {
            if (entry.getValue()) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Marks each id as checked without clearing earlier entries. The ids must be user ids as
     * strings to match the keys convert uses, and they take effect on the next bind.
     */
    public void setLastSelected(List<String> list) {
        for (String id : list) {
            choiceIdMap.put(id, true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onitemclick(View itemview, ContactDALExNew contact);
    }

    public void setOnPhoneClickListener(OnPhoneClickListener onPhoneClickListener) {
        this.onPhoneClickListener = onPhoneClickListener;
    }

    public interface OnPhoneClickListener {
        public void onPhoneClick(ContactDALExNew contact);
    }
}
