/*
 * Binds contact rows with a checkbox for picking several contacts, keyed by user id. convert fills
 * each row, chooses an image source, restores the checked state from choiceIdMap and shows the
 * letter header only on the first row of each letter group. A row click goes through the
 * listener's validate before the check flips, and the new state is written to choiceIdMap. init
 * runs from the constructor and after every refreshList; it fills contactMap and rebuilds
 * alphaIndexer, which getAlphaList reads, while getSelected maps checked ids back to contacts
 * through contactMap.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
import net.quarora.crm.corelib.util.CorePinYinUtil;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.contact.ContactModel;

public class CommonContactMultiSelectAdapter extends BaseRecyclerViewAdapter<ContactModel>{

    /**
     * Holds the position of the first contact for each upper-cased first letter. init builds it as
     * a LinkedHashMap, so keys come out in list order.
     */
    private Map<String, Integer> alphaIndexer;
    /**
     * Holds the checked state per user id as a string. Unchecking stores false and leaves the id
     * in the map, so any count must look at the values.
     */
    private Map<String, Boolean> choiceIdMap = new HashMap<>();
    private Map<String, ContactModel> contactMap = new HashMap<>();

    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    public CommonContactMultiSelectAdapter(Context context, List<ContactModel> data) {
        super(context, R.layout.item_contactfromphone_list, data);
        init();
    }

    @Override
    protected void convert(BaseRecyclerViewHolder helper, final ContactModel contact, final int position) {
        RoundedImageView iv_icon = helper.getView(R.id.item_contact_icon);
        TextView tv_name = helper.getView(R.id.item_contact_name);
        TextView tv_alpha = helper.getView(R.id.item_contact_alpha);
        TextView phone_number = helper.getView(R.id.item_contact_phone);
        final CheckBox cb_selected = helper.getView(R.id.item_contact_cb);
        tv_name.setText(contact.getName());
        tv_alpha.setText(CorePinYinUtil.getPinyinFirstAlpha(contact.getPinyin()).toUpperCase());
        phone_number.setText(contact.getMobile());

        String icon = contact.getIcon();

        // The icon is resolved in this order. A stored EntityIconDALEx record with that id wins,
        // and its path is wrapped in the HEADIMG scheme. Otherwise a content URI loads directly,
        // any other non-empty value is treated as a file id on the file service, and an empty or
        // null icon shows the default drawable.
        if (EntityIconDALEx.get().isExist(icon)) {
            EntityIconDALEx iconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(icon);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap((iconDALEx.getIconpath())),iv_icon);
        } else {
            if (!TextUtils.isEmpty(icon) && icon.startsWith("content")) {
                QuaroraImageLoader.getInstance().displayImage(icon, iv_icon);
            } else if (!TextUtils.isEmpty(icon)) {
                String url = "http://fileserver.example:701/api/fileservice/read?fileid=" + icon;
                QuaroraImageLoader.getInstance().displayImage(url, iv_icon);
            } else {
                QuaroraImageLoader.getInstance().displayImage(R.drawable.img_contact_default, iv_icon);
            }
        }

        // The checkbox ignores its own touches, so the row's click listener is the only path that
        // changes it.
        cb_selected.setClickable(false);

        // Rows are recycled, so the state is set on every bind. An id that was never clicked has
        // no entry and shows unchecked.
        Boolean b = choiceIdMap.get("" + contact.getUserid());
        cb_selected.setChecked(b != null ? b : false);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing flips unless a listener is set and validate accepts the new state. For
                // example, if validate(true) returns false, the box stays unchecked and
                // choiceIdMap is untouched. The position reported is the one captured at bind
                // time.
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

        // The header shows only when this row's letter differs from the row above. For example,
        // pinyin starting a, a, b gives headers on rows 0 and 2.
        if (position > 0) {
            String beforeAlpha = CorePinYinUtil.getPinyinFirstAlpha(getItem(position - 1)
                    .getPinyin()).toUpperCase();
            String currAlpha = CorePinYinUtil.getPinyinFirstAlpha(contact.getPinyin()).toUpperCase();
            if (beforeAlpha.equals(currAlpha)) {
                tv_alpha.setVisibility(View.GONE);
            } else {
                tv_alpha.setVisibility(View.VISIBLE);
            }
        } else {
            tv_alpha.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the current data to contactMap, which keeps earlier contacts so that selections made
     * before a refresh still resolve, and rebuilds the letter index. If two contacts share a user
     * id, the later one wins in contactMap.
     */
    public void init() {
        for (int k= 0, len = getData().size(); k<len; k++) {
            ContactModel cdalen = getData().get(k);
            contactMap.put(""+cdalen.getUserid(), cdalen);
        }

            if (this.alphaIndexer == null) {
                this.alphaIndexer = new LinkedHashMap<String, Integer>();
            } else {
                this.alphaIndexer.clear();
            }

            // Only the first position per letter is kept, so letters A, A, B give {A=0, B=2}. An
            // empty list leaves the index empty.
            for (int i = 0, len = getData().size(); i < len; i++) {
                String firstAlpha = CorePinYinUtil.getPinyinFirstAlpha(getData().get(i)
                        .getPinyin()).toUpperCase();
                if (!alphaIndexer.containsKey(firstAlpha)) {
                    alphaIndexer.put(firstAlpha, i);
                }
            }

    }

    @Override
    public void refreshList(List<ContactModel> data) {
        // init must follow the base refresh so that contactMap and the index read the new list.
        super.refreshList(data);
        init();
    }

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    public interface OnCheckBoxSelectedListener {
        public boolean validate(boolean willCheck);
        public void onSelected(int position, boolean isSelected);
    }

    /**
     * Returns the live map, not a copy, so a caller that changes it changes the index init built.
     */
    public Map<String, Integer> getAlphaIndexer() {
        if (null == this.alphaIndexer) {
            this.alphaIndexer = new HashMap<String, Integer>();
        }
        return alphaIndexer;
    }

    public List<String> getAlphaList() {
        List<String> alphaList = new ArrayList<>();
        if (null == alphaIndexer) {
            init();
        }
        alphaList.addAll(alphaIndexer.keySet());

        return  alphaList;
    }

    /**
     * Counts only entries whose value is true, because unchecking stores false instead of removing
     * the id.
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
     * The result follows HashMap iteration over choiceIdMap, not list order.
     */
    public List<ContactModel> getSelected() {
        List<ContactModel> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : choiceIdMap.entrySet()) {
            if (entry.getValue()) {
                list.add(contactMap.get(entry.getKey()));
            }
        }
        return list;
    }
}
