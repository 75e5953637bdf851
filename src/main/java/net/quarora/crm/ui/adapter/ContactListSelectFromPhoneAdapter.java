/*
 * Backs a ListView of contacts read from the phone, keyed by display name. getView reuses rows
 * through ViewHolder, fills in the name, first phone number and photo, and shows the letter header
 * only where the letter changes. In single choice mode, a row click moves the one selection to
 * that contact, records its name and position, and calls notifyDataSetChanged. That call reruns
 * init before redrawing, so contactMap and the letter index follow the current list. The other
 * modes set no checkbox state or row click handling.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CorePinYinUtil;
import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;

public class ContactListSelectFromPhoneAdapter extends BaseAdapter {

    private Context context;
    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;
    /**
     * Replaced by replaceData. contactMap and the letter index follow the new list only after
     * notifyDataSetChanged.
     */
    private List<ContactFromPhoneDALEx> data;
    private boolean isMutipleChoice = false;//是否多选
    private boolean isSingleChoice = false;//是否单选
    private Map<String, Integer> alphaIndexer;
    /**
     * Holds the checked state per display name. Only the single choice click writes to it, and it
     * clears the previous pick before setting the new one, so at most one entry is true.
     */
    private Map<String, Boolean> choiceIdMap = new HashMap<String, Boolean>();
    /**
     * Holds contacts by display name, so two contacts sharing a name collapse to the later one.
     */
    private Map<String, ContactFromPhoneDALEx> contactMap = new HashMap<String, ContactFromPhoneDALEx>();
    private QuaroraImageLoader imageLoader;
    private String lastSelectedContactId = "";
    /**
     * Position of the last single choice click; it is 0 until the first click.
     */
    private int lastSelectedPostion;
    private boolean isAlphaSearch = false;

    public String getSingleChoiceSelected() {
        return lastSelectedContactId;
    }

    public int getSingleChoiceSelectedPosition() {
        return lastSelectedPostion;
    }

    public ContactListSelectFromPhoneAdapter(Context context, List<ContactFromPhoneDALEx> data) {
        this.context = context;
        this.data = data;
        imageLoader = QuaroraImageLoader.getInstance();
        init();
    }

    public ContactListSelectFromPhoneAdapter(Context context, List<ContactFromPhoneDALEx> data, boolean isMutipleChoice, boolean isSingleChoice, boolean isAlphaSearch) {
        this.context = context;
        this.data = data;
        this.isMutipleChoice = isMutipleChoice;
        this.isSingleChoice = isSingleChoice;
        this.isAlphaSearch = isAlphaSearch;
        imageLoader = QuaroraImageLoader.getInstance();
        init();
    }

    public void init() {
        if (this.isMutipleChoice || this.isSingleChoice) {
            contactMap.clear();
            for (int k= 0, len = data.size(); k<len; k++) {
                ContactFromPhoneDALEx cdalen = data.get(k);
                // Cleared and refilled so that it matches the current list.
                contactMap.put(cdalen.getDisplayName(), cdalen);
            }
        }

        if (this.isAlphaSearch) {
            if (this.alphaIndexer == null) {
                this.alphaIndexer = new LinkedHashMap<String, Integer>();
            } else {
                this.alphaIndexer.clear();
            }

            for (int i = 0, len = data.size(); i < len; i++) {
                // Keeps the first position per upper-cased letter, and the LinkedHashMap keeps
                // letters in list order. For example, a, A, b gives {A=0, B=2}.
                String firstAlpha = CorePinYinUtil.getPinyinFirstAlpha(data.get(i)
                        .getPinyinName()).toUpperCase();
                if (!alphaIndexer.containsKey(firstAlpha)) {
                    alphaIndexer.put(firstAlpha, i);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContactFromPhoneDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void replaceData(List<ContactFromPhoneDALEx> data) {
        // Only swaps the list. Call notifyDataSetChanged afterwards so that init rebuilds the maps
        // and the rows redraw.
        this.data = data;
    }

    @Override
    public void notifyDataSetChanged() {
        // init runs before the base notification, so rows that rebind see indexes built from the
        // current list.
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated and its views are cached in the tag; a recycled row reuses the
        // cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contactfromphone_list, null);
            vh = new ViewHolder();
            vh.init(convertView);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ContactFromPhoneDALEx contact = getItem(position);
        vh.setValue(convertView, contact, position);
        if (position > 0) {
            String beforeAlpha = CorePinYinUtil.getPinyinFirstAlpha(getItem(position - 1)
                    .getPinyinName());
            String currAlpha = CorePinYinUtil.getPinyinFirstAlpha(contact.getPinyinName());
            // Letters are compared ignoring case, matching the upper-cased keys in the index, so
            // an 'a' after an 'A' shows no header.
            if (beforeAlpha.equalsIgnoreCase(currAlpha)) {
                vh.tv_alpha.setVisibility(View.GONE);
            } else {
                vh.tv_alpha.setVisibility(View.VISIBLE);
            }
        } else {
            vh.tv_alpha.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        RoundedImageView iv_icon;
        TextView tv_name;
        TextView tv_alpha;
        TextView phone_number;
        CheckBox cb_selected;

        public void init(View convertView) {
            this.iv_icon = (RoundedImageView) convertView.findViewById(R.id.item_contact_icon);
            this.tv_name = (TextView) convertView.findViewById(R.id.item_contact_name);
            this.tv_alpha = (TextView) convertView.findViewById(R.id.item_contact_alpha);
            this.cb_selected = (CheckBox) convertView.findViewById(R.id.item_contact_cb);
            this.phone_number = (TextView) convertView.findViewById(R.id.item_contact_phone);
        }

        public void setValue(View convertView, final ContactFromPhoneDALEx contact, final int position) {
            this.tv_name.setText(contact.getDisplayName());
            this.tv_alpha.setText(CorePinYinUtil.getPinyinFirstAlpha(contact.getPinyinName()));
            // Only the first number is shown. A contact without numbers gets empty text, so a
            // recycled row drops the old number.
            int phone_count = contact.getPhoneNum().size();
            if (phone_count > 0) {
                this.phone_number.setText(contact.getPhoneNum().get(0));
            } else {
                this.phone_number.setText("");
            }

            String photoUri = contact.getPhoneUri();

            // The default image is set first, so a null URI keeps the placeholder. An empty URI
            // loads the default through the loader, and any other value loads as a URI.
            this.iv_icon.setImageResource(R.drawable.img_contact_default);
            if (photoUri != null) {
                if (!TextUtils.isEmpty(photoUri)) {
                    imageLoader.displayImage(photoUri, this.iv_icon);
                } else {
                    imageLoader.displayImage(R.drawable.img_contact_default, this.iv_icon);
                }
            }

            // The checkbox ignores touches, so a row click is the only way to select.
            if (isSingleChoice) {
                this.cb_selected.setClickable(false);

                Boolean b = choiceIdMap.get(contact.getDisplayName());
                cb_selected
                        .setChecked(b != null ? b : false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This toggle lasts only until the redraw. notifyDataSetChanged rebinds
                        // the row from choiceIdMap, where this name is now true, so clicking a
                        // selected row keeps it selected.
                        cb_selected.setChecked(!cb_selected.isChecked());
                        // Clears the previous pick before marking this one, which keeps a single
                        // true entry.
                        if (!TextUtils.isEmpty(lastSelectedContactId)) {
                            choiceIdMap.put(lastSelectedContactId, false);
                        }
                        choiceIdMap.put(contact.getDisplayName(), true);
                        lastSelectedContactId = contact.getDisplayName();
                        lastSelectedPostion = position;

                        notifyDataSetChanged();
                    }
                });
            } else {
                if (isMutipleChoice) {

                } else {

                }
            }
        }
    }

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    public interface OnCheckBoxSelectedListener {
        public void onSelected(int position, boolean isSelected);
    }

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
        alphaList.addAll(getAlphaIndexer().keySet());

        return  alphaList;
    }

    /**
     * In this adapter the result is 0 or 1, because a selection moves to the clicked row rather
     * than adding to the earlier ones.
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

}
