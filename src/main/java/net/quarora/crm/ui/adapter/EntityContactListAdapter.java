/*
 * Shows customer contacts grouped under the first letter of their pinyin, in one of three modes
 * fixed at construction. In multiple-choice mode each row has a checkbox whose state goes into
 * choiceIdMap. Single-choice mode shows neither a checkbox nor a phone icon, and the default mode
 * dials the contact's phone when the icon is tapped. init indexes the adapter's own data
 * reference. In the choice modes it builds contactMap by id, and when alpha search is on it builds
 * alphaIndexer, the first row position for each letter, which getAlphaList exposes for a letter
 * side bar.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CorePinYinUtil;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.util.PhoneCallUtils;

/**
 * Desc:查找联系人（客户联系人列表）
 */
public class EntityContactListAdapter extends BaseRecyclerViewAdapter<BizCustContactDALEx> {

    /**
     * The list that init walks. The constructors point it at the same list given to the base
     * adapter.
     */
    private List<BizCustContactDALEx> data = new ArrayList<>();
    /**
     * Maps each letter to the first position where it occurs. init fills it in encounter order, so
     * keys come out sorted when the data is sorted by pinyin.
     */
    private Map<String, Integer> alphaIndexer;

    private boolean isMutipleChoice = false;
    private boolean isSingleChoice = false;
    private Map<String, Boolean> choiceIdMap = new HashMap<>();
    private Map<String, BizCustContactDALEx> contactMap = new HashMap<>();
    private String lastSelectedContactId = "";
    private boolean isAlphaSearch = false;
    private OnItemClickListener onItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;


    /**
     * With this constructor all three flags are false: the phone icon is active and no letter
     * index is built.
     */
    public EntityContactListAdapter(Context context, List<BizCustContactDALEx> data) {
        super(context, R.layout.item_bizcustcontact_list, data);
        // Must be assigned before init runs, because init reads data.
        this.data = data;
        init();
    }

    public EntityContactListAdapter(Context context, List<BizCustContactDALEx> data, boolean isMutipleChoice, boolean isSingleChoice, boolean isAlphaSearch){
        super(context, R.layout.item_bizcustcontact_list, data);
        this.data = data;
        this.isMutipleChoice = isMutipleChoice;
        this.isSingleChoice = isSingleChoice;
        this.isAlphaSearch = isAlphaSearch;
        init();
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final BizCustContactDALEx contact, final int position) {
        RoundedImageView contactIcon = holder.getView(R.id.item_bccontact_icon);
        final ImageView contactPhone = holder.getView(R.id.item_bccontact_phone);
        TextView contactName = holder.getView(R.id.item_bccontact_name);
        TextView contactType = holder.getView(R.id.item_bccontact_type);
        TextView contactAlpha = holder.getView(R.id.item_bccontact_alpha);
        final CheckBox cb_selected = holder.getView(R.id.item_bccontact_cb);
        TextView contactCustomerName = holder.getView(R.id.item_bccontact_customername);

        contactName.setText(contact.getXwcontactname());
        contactAlpha.setText(CorePinYinUtil.getPinyinFirstAlpha(contact.getXwpinyin()));
        String type = BizCustContactDALEx.ContactType.macth(contact.getXwcontacttype());
        // The catch-all type label returned for the 其他 category is shown as blank, and every other
        // label is shown as is.
        contactType.setText(type.equals("其他") ? "" : type);
        contactIcon.setImageResource(R.drawable.img_contact_default);
        contactCustomerName.setText(contact.getXwcustname());
        if (!TextUtils.isEmpty(contact.getXwimagepath())) {
            if (contact.getXwimagepath().startsWith("content")) {
                QuaroraImageLoader.getInstance().displayImage(contact.getXwimagepath(), contactIcon);
            } else {
                String url = "http://crm.example:701/api/fileservice/read?fileid=" + contact.getXwimagepath();
                QuaroraImageLoader.getInstance().displayImage(url, contactIcon);
            }
        }
        if (isMutipleChoice) {
            cb_selected.setVisibility(View.VISIBLE);
            // In multiple-choice mode the row, not the checkbox, takes taps. The state is keyed by
            // the contact id turned into a string.
            cb_selected.setClickable(false);
            contactPhone.setVisibility(View.GONE);
            Boolean selected = choiceIdMap.get(contact.getXwcontactid() + "");
            cb_selected.setChecked(selected == null ? false : selected);
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = cb_selected.isChecked();
                    isChecked = !isChecked;
                    cb_selected.setChecked(isChecked);
                    // The state is read back after setting it, and the listener receives the
                    // position captured when the row was bound.
                    isChecked = cb_selected.isChecked();
                    choiceIdMap.put(contact.getXwcontactid() + "", isChecked);
                    if (onCheckBoxSelectedListener != null) {
                        onCheckBoxSelectedListener.onSelected(position, isChecked);
                    }
                }
            });
        } else if (isSingleChoice) {
            cb_selected.setVisibility(View.GONE);
            contactPhone.setVisibility(View.GONE);
        } else {
            cb_selected.setVisibility(View.GONE);
            contactPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = contact.getXwtelephone();
                    // Dials the stored telephone string. What the true flag does is decided inside
                    // PhoneCallUtils.
                    PhoneCallUtils.usePhoneCall(mContext, phone, true);
                }
            });
        }

        // In multiple-choice mode the row tap toggles selection instead, so item click and
        // long-click callbacks are attached only in the other modes.
        if (!isMutipleChoice) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onitemclick(v, contact);
                    }
                }
            });
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onitemlongclick(v, contact);
                    }else {
                        // With no listener the long press is not consumed, so default handling
                        // continues.
                        return false;
                    }
                    return true;
                }
            });
        }

        // The letter header shows on the first row and wherever the letter changes. For letters A,
        // A, B it shows at positions 0 and 2. Each letter must therefore sit in one unbroken run,
        // which means the data should be sorted by pinyin.
        if (position > 0) {
            BizCustContactDALEx preContact = getItem(position - 1);
            String preAlpha = CorePinYinUtil.getPinyinFirstAlpha(preContact.getXwpinyin());
            String curAlpha = CorePinYinUtil.getPinyinFirstAlpha(contact.getXwpinyin());
            if (preAlpha.equals(curAlpha)) {
                contactAlpha.setVisibility(View.GONE);
            } else {
                contactAlpha.setVisibility(View.VISIBLE);
            }
        } else {
            contactAlpha.setVisibility(View.VISIBLE);
        }
    }

    public void init() {
        // contactMap is built only in the two choice modes. Duplicate contact ids keep the last
        // contact.
        if (isMutipleChoice || isSingleChoice) {
            contactMap.clear();
            for (int i = 0; i < data.size(); i++) {
                BizCustContactDALEx contact = data.get(i);
                contactMap.put(contact.getXwcontactid() + "", contact);
            }
        }

        if (isAlphaSearch) {
            // The existing map is reused. Only the first index of each letter is stored, so
            // letters A, A, B give {A:0, B:2}.
            if (alphaIndexer == null) {
                alphaIndexer = new LinkedHashMap<>();
            } else {
                alphaIndexer.clear();
            }
            for (int i = 0; i < data.size(); i++) {
                String pinyin = data.get(i).getXwpinyin();
                String Alpha = CorePinYinUtil.getPinyinFirstAlpha(pinyin);
                if (!alphaIndexer.containsKey(Alpha)) {
                    alphaIndexer.put(Alpha, i);
                }
            }
        }
    }

    @Override
    public void refreshList(List<BizCustContactDALEx> dataList) {
        super.refreshList(dataList);
        init();
    }

    /**
     * Swaps only the list that init indexes. The rows the base adapter shows are not changed by
     * this call.
     */
    public void refreshData(List<BizCustContactDALEx> data) {
        this.data = data;
        init();
    }

    /**
     * Delegates to refreshList, which updates the shown rows and then runs init.
     */
    public void replaceData(List<BizCustContactDALEx> data) {
        refreshList(data);
    }

    public String getSingleChoiceSelected() {
        return lastSelectedContactId;
    }

    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    public Map<String, Integer> getAlphaIndexer() {
        // Creates an empty map on demand, so callers never get null even when alpha search is off.
        if (alphaIndexer == null) {
            alphaIndexer = new HashMap<>();
        }
        return alphaIndexer;
    }

    public List<String> getAlphaList() {
        List<String> alphaList = new ArrayList<>();
        // init fills alphaIndexer only when isAlphaSearch is true. Otherwise getAlphaIndexer
        // supplies an empty map and the returned list is empty.
        if (alphaIndexer == null) {
            init();
        }
        alphaList.addAll(getAlphaIndexer().keySet());
        return alphaList;
    }

    public int getChoiceCount() {
        int count = 0;
        // Unchecked rows stay in the map as false and are not counted. Tapping A, then B, then A
        // again leaves {A:false, B:true}, so the count is 1.
        Iterator<Map.Entry<String, Boolean>> it = choiceIdMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            if (entry.getValue()) {
                ++count;
            }
        }
        return count;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onitemlongclick(View v, BizCustContactDALEx contact);
    }

    public interface OnItemClickListener {
        void onitemclick(View v, BizCustContactDALEx contact);
    }

    public interface OnCheckBoxSelectedListener {
        void onSelected(int position, boolean isChecked);
    }
}
