/*
 * Binds the rows of a tree-node list in a multi-type RecyclerView and keeps the set of chosen
 * nodes. Each row gets one of ten layouts from its item's style type. bindView first sets the
 * row's drill-down arrow, checkbox and click handlers from the item's leaf and can-select flags.
 * It then hands off by view type to a style handler, which fills up to five text fields from the
 * item's value map and, for icon styles, loads an icon. Row and checkbox clicks go through
 * checkSelect, which edits the shared selection map in single- or multi-choice mode. A full
 * refresh then redraws every checkmark, while arrow clicks go straight to the listener.
 */
package net.quarora.crm.ui.adapter.treestructure;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.TreeStructureListItem;
import net.quarora.crm.ui.treestructure.TreeStructureActivity;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

/**
 * Adapter whose selection state lives in the selecteds map rather than in the views, so recycled
 * rows always take their checkmark from the map on each bind.
 */
public class TreeStructureAdapter extends BaseRecyclerViewMultiTypeAdapter<TreeStructureListItem> {

    /**
     * True for multi-choice, where taps toggle entries, and false for single-choice, where each
     * tap replaces the whole selection.
     */
    private boolean isMulti;
    private Context mContext;
    private int style_type = EntityListConfigDALEx.Icon_Type_Style1;
    /**
     * Per-field text colors set by setCurrentStyle; entry i is applied to the i-th text field of a
     * row, and null or empty leaves the layout colors alone.
     */
    private List<String> fontColors;
    /**
     * Per-field text sizes as strings parsed to float, matched to fields by index in the same way
     * as fontColors.
     */
    private List<String> fontSizes;
    /**
     * Selected items keyed by id. LinkedHashMap keeps the order in which they were chosen for
     * anyone iterating getSelected().
     */
    private Map<String, TreeStructureListItem> selecteds = new LinkedHashMap<>();
    /**
     * Maximum number of selections in multi-choice mode. The default -1 can never equal a map
     * size, so no limit applies until setLimitMaxChoice is called.
     */
    private int limitMax = -1;
    /**
     * Receives item taps (onItemClick) and drill-down taps (onNavClick); every call site checks it
     * for null, so it may stay unset.
     */
    private TreeStructureActivity.OnItemClickListener onItemClickListener;

    /**
     * Registers every view type this adapter can show before any binding; a style type returned by
     * getItemMultiViewType must be one of these.
     */
    public TreeStructureAdapter(Context context, List<TreeStructureListItem> dataList, boolean isMulti) {
        super(context, dataList);
        this.isMulti = isMulti;
        this.mContext = context;
        addItemType(EntityListConfigDALEx.Icon_Type_Style0, R.layout.item_multiselect_list_icon_style0);
        addItemType(EntityListConfigDALEx.Icon_Type_Style1, R.layout.item_multiselect_list_icon_style1);
        addItemType(EntityListConfigDALEx.Icon_Type_Style2, R.layout.item_multiselect_list_icon_style2);
        addItemType(EntityListConfigDALEx.Icon_Type_Style3, R.layout.item_multiselect_list_icon_style3);
        addItemType(EntityListConfigDALEx.Icon_Type_Style4, R.layout.item_multiselect_list_icon_style4);
        // Type 200 is registered under a literal rather than a constant, and bindView handles it
        // with the same no-icon single-field handler that its default branch uses.
        addItemType(200, R.layout.item_multiselect_list_noicon_style0);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style1, R.layout.item_multiselect_list_noicon_style1);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style2, R.layout.item_multiselect_list_noicon_style2);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style3, R.layout.item_multiselect_list_noicon_style3);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style4, R.layout.item_multiselect_list_noicon_style4);
    }


    /**
     * Runs once per visible row and rebuilds all per-row state (checkmark, arrow visibility,
     * checkbox visibility, click listeners), because a recycled holder still carries whatever the
     * previous item set.
     */
    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final TreeStructureListItem item, int position) {

        ImageView imgNav = (ImageView) holder.getView(R.id.img_nav);
        final CheckBox checkBox = (CheckBox) holder.getView(R.id.item_multichoice_cb);
        // Turns off the checkbox's own toggling so the checked state comes only from the selection
        // map; a later setOnClickListener on the checkbox makes it clickable again.
        checkBox.setClickable(false);
        checkBox.setChecked(false);

        //是否选择
        TreeStructureListItem selected = selecteds.get(item.getNodeId());
        // The checkmark shows only when the map holds an entry under this item's node id whose own
        // node id matches. checkSelect stores entries under the customize item's item id, so both
        // ids must agree for a tap to show up here.
        boolean isSelect = false;
        if (selected != null && selected.getNodeId().equals(item.getNodeId())) {
            isSelect = true;
        }

        //是否非叶子节点
        boolean isNav = (item.getIsLeaf() != 1);
        // Non-leaf rows are any item whose isLeaf is not exactly 1, so 0 or any other value shows
        // the drill-down arrow.
        checkBox.setChecked(isSelect);
        if (!isNav) {
            imgNav.setVisibility(View.GONE);
            // Selectable leaf: a tap on the whole row toggles selection. If checkSelect refuses,
            // as at the multi-choice limit, the box is forced back to unchecked. Either way the
            // listener still gets onItemClick.
            if (item.getCanSelect() == 1) {
                checkBox.setVisibility(View.VISIBLE);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On success the whole list is refreshed rather than this row alone,
                        // because single-choice mode may have cleared a checkmark on some other
                        // row.
                        if (checkSelect(item)) {
                            notifyDataSetChanged();
                        } else {
                            checkBox.setChecked(false);
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(item);
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space, so text lines up with
                // selectable rows; the row listener is removed so a tap on a non-selectable leaf
                // does nothing.
                checkBox.setVisibility(View.INVISIBLE);
                holder.getConvertView().setOnClickListener(null);
                checkBox.setOnClickListener(null);
            }
        } else {
            imgNav.setVisibility(View.VISIBLE);
            // The arrow always drills down, whether or not the node itself can be selected.
            imgNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onNavClick(item);
                    }
                }
            });
            // Selectable branch: the row and the checkbox both toggle selection with the same
            // logic, while only the arrow navigates into the children.
            if (item.getCanSelect() == 1) {
                checkBox.setVisibility(View.VISIBLE);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkSelect(item)) {
                            notifyDataSetChanged();
                        } else {
                            checkBox.setChecked(false);
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(item);
                        }
                    }
                });
                // Setting this listener makes the checkbox clickable again despite
                // setClickable(false) above, so a tap on the box itself also runs checkSelect.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkSelect(item)) {
                            notifyDataSetChanged();
                        } else {
                            checkBox.setChecked(false);
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(item);
                        }
                    }
                });
            } else {
                // Non-selectable branch: a tap anywhere on the row drills down just as the arrow
                // does, and the checkbox listener is cleared so the box takes no taps.
                checkBox.setVisibility(View.INVISIBLE);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onNavClick(item);
                        }
                    }
                });
                checkBox.setOnClickListener(null);
            }
        }

        // Dispatch uses the holder's view type, which getItemMultiViewType took from the item's
        // style type, so the handler always matches the inflated layout and its view ids.
        switch (holder.getItemViewType()) {
            case EntityListConfigDALEx.Icon_Type_Style0:
                handleCustomizeItemForIconStyle0(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style1:
                handleCustomizeItemForIconStyle1(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style2:
                handleCustomizeItemForIconStyle2(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style3:
                handleCustomizeItemForIconStyle3(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style4:
                handleCustomizeItemForIconStyle4(holder, item);
                break;
            case 200:
                handleCustomizeItemForNoIconStyle0(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style1:
                handleCustomizeItemForNoIconStyle1(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style2:
                handleCustomizeItemForNoIconStyle2(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style3:
                handleCustomizeItemForNoIconStyle3(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style4:
                handleCustomizeItemForNoIconStyle4(holder, item);
                break;
            // Unknown types fall back to the single-field handler, which only needs
            // item_customize_key1 to exist in the layout.
            default:
                handleCustomizeItemForNoIconStyle0(holder, item);
                break;
        }

    }

    /**
     * Stores the style id and the per-field font color and size lists. The lists are only read on
     * the next bind, so call notifyDataSetChanged afterwards to restyle rows already on screen.
     */
    public void setCurrentStyle(int oid, List<String> colorList, List<String> sizeList){
        this.style_type = oid;
        this.fontColors = colorList;
        this.fontSizes = sizeList;
    }

    //带图标
    private void handleCustomizeCommonIcon(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        // Shared icon step for the Icon_Type styles. The head icon id from the item's value map is
        // looked up in the local EntityIconDALEx store first.
        RoundedImageView imageViewIcon = (RoundedImageView) holder.getView(R.id.item_customize_icon);
        String iconId = item.getCustomizeListItem().getValue().get("headicon");
        // When the icon id exists locally, its stored path is wrapped in the HEADIMG image scheme
        // for the loader. Otherwise the raw id is sent to the remote file-service read endpoint.
        if (EntityIconDALEx.get().isExist(iconId)) {
            EntityIconDALEx dt = (EntityIconDALEx) EntityIconDALEx.get().findById(iconId);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(dt.getIconpath()), imageViewIcon);
        } else {
            QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + iconId, imageViewIcon);
        }
    }

    /**
     * Each icon style is the no-icon style of the same number plus an icon, so text handling
     * changes only need to be made in the no-icon handlers.
     */
    private void handleCustomizeItemForIconStyle0(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //带图标
        handleCustomizeCommonIcon(holder, item);

        //key1
        handleCustomizeItemForNoIconStyle0(holder, item);
    }

    private void handleCustomizeItemForIconStyle1(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //带图标
        handleCustomizeCommonIcon(holder, item);

        //key1 + key2
        handleCustomizeItemForNoIconStyle1(holder, item);
    }

    private void handleCustomizeItemForIconStyle2(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //带图标
        handleCustomizeCommonIcon(holder, item);

        //key1 + key2 + key3
        handleCustomizeItemForNoIconStyle2(holder, item);
    }

    private void handleCustomizeItemForIconStyle3(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //带图标
        handleCustomizeCommonIcon(holder, item);

        //key1 + key2 + key3 + key4
        handleCustomizeItemForNoIconStyle3(holder, item);
    }

    private void handleCustomizeItemForIconStyle4(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //带图标
        handleCustomizeCommonIcon(holder, item);

        //key1 + key2 + key3 + key4 + key5
        handleCustomizeItemForNoIconStyle4(holder, item);
    }

    /**
     * Single-field rendering: a null or empty key1 becomes "" so a recycled TextView never keeps
     * the previous row's text.
     */
    private void handleCustomizeItemForNoIconStyle0(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //key1
        TextView textViewKey1 = (TextView) holder.getView(R.id.item_customize_key1);
        String key1 = item.getCustomizeListItem().getValue().get("key1");
        textViewKey1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        setColorAndSize(textViewKey1);
    }

    /**
     * Two-field rendering; colors and sizes are then applied to key1 and key2 in that order by
     * index.
     */
    private void handleCustomizeItemForNoIconStyle1(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //key1
        TextView textViewKey1 = (TextView) holder.getView(R.id.item_customize_key1);
        //key2
        TextView textViewKey2 = (TextView) holder.getView(R.id.item_customize_key2);

        String key1 = item.getCustomizeListItem().getValue().get("key1");
        String key2 = item.getCustomizeListItem().getValue().get("key2");

        textViewKey1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        textViewKey2.setText(TextUtils.isEmpty(key2) ? "" : key2);

        setColorAndSize(textViewKey1, textViewKey2);
    }

    /**
     * Three-field rendering where key2 may hold images: when the key-value map types key2 as
     * "image", the value is treated as a comma-separated list of file ids.
     */
    private void handleCustomizeItemForNoIconStyle2(BaseRecyclerViewHolder holder, final TreeStructureListItem item) {
        //key1
        TextView textViewKey1 = (TextView) holder.getView(R.id.item_customize_key1);
        //key2
        TextView textViewKey2 = (TextView) holder.getView(R.id.item_customize_key2);
        //key3
        TextView textViewKey3 = (TextView) holder.getView(R.id.item_customize_key3);

        String key1 = item.getCustomizeListItem().getValue().get("key1");
        final String key2 = item.getCustomizeListItem().getValue().get("key2");
        String key3 = item.getCustomizeListItem().getValue().get("key3");

        textViewKey1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        textViewKey2.setText(TextUtils.isEmpty(key2) ? "" : key2);
        textViewKey3.setText(TextUtils.isEmpty(key3) ? "" : key3);

        // Runs before the image check below, so for image fields the fixed label and the blue_crm3
        // color override any configured font color for key2.
        setColorAndSize(textViewKey1, textViewKey2, textViewKey3);

        // Replaces the raw file-id text with a fixed label in blue_crm3 color so the field reads
        // as a link. This runs only when key2 has a value and its type is "image".
        if(!TextUtils.isEmpty(key2)) {
            String keyvalue = item.getCustomizeListItem().getKeyValue().get("key2");
            if (keyvalue.equals("image")) {
                textViewKey2.setText("查看图片");
                textViewKey2.setTextColor(CrmAppContext.getContext().getResources().getColor(R.color.blue_crm3));
            }
        }

        // The listener is set on every bind, even for non-image values, but it opens a preview
        // only when the same non-empty and "image" conditions hold at click time.
        textViewKey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(key2)) {
                    String keyvalue = item.getCustomizeListItem().getKeyValue().get("key2");
                    if (keyvalue.equals("image")) {
                        // Example: key2 "a1,b2" gives two ImageInfo entries. Each has an origin
                        // URL with fileid=a1 or fileid=b2, and a thumbnail URL that adds
                        // filetype=1. The preview opens at the first one.
                        String[] arrays = key2.split(",");
                        List<ImageInfo> imageInfos = new ArrayList<>();
                        ImageInfo imageInfo = null;
                        for (String fileid : arrays) {
                            imageInfo = new ImageInfo();
                            imageInfo.setOriginUrl("http://files.example:701/api/fileservice/read?fileid=" + fileid);
                            imageInfo.setThumbnailUrl("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + fileid);
                            imageInfos.add(imageInfo);
                        }

                        // The preview starts on the first image with the download button hidden,
                        // using the adapter's context rather than the application context.
                        if (!imageInfos.isEmpty()) {
                            ImagePreview.getInstance().setContext(mContext)
                                    .setIndex(0)
                                    .setShowDownButton(false)
                                    .setImageInfoList(imageInfos)
                                    .start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Four-field rendering where both key2 and key4 may be image-id lists; each gets its own label
     * override and preview listener, built the same way as in the three-field style.
     */
    private void handleCustomizeItemForNoIconStyle3(BaseRecyclerViewHolder holder, final TreeStructureListItem item) {
        //key1
        TextView textViewKey1 = (TextView) holder.getView(R.id.item_customize_key1);
        //key2
        TextView textViewKey2 = (TextView) holder.getView(R.id.item_customize_key2);
        //key3
        TextView textViewKey3 = (TextView) holder.getView(R.id.item_customize_key3);
        //key4
        TextView textViewKey4 = (TextView) holder.getView(R.id.item_customize_key4);

        String key1 = item.getCustomizeListItem().getValue().get("key1");
        final String key2 = item.getCustomizeListItem().getValue().get("key2");
        String key3 = item.getCustomizeListItem().getValue().get("key3");
        final String key4 = item.getCustomizeListItem().getValue().get("key4");

        textViewKey1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        textViewKey2.setText(TextUtils.isEmpty(key2) ? "" : key2);
        textViewKey3.setText(TextUtils.isEmpty(key3) ? "" : key3);
        textViewKey4.setText(TextUtils.isEmpty(key4) ? "" : key4);

        setColorAndSize(textViewKey1, textViewKey2, textViewKey3, textViewKey4);

        // As in the three-field style, this label replacement comes after setColorAndSize so the
        // link color wins for key2.
        if(!TextUtils.isEmpty(key2)) {
            String keyvalue = item.getCustomizeListItem().getKeyValue().get("key2");
            if (keyvalue.equals("image")) {
                textViewKey2.setText("查看图片");
                textViewKey2.setTextColor(CrmAppContext.getContext().getResources().getColor(R.color.blue_crm3));
            }
        }

        textViewKey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(key2)) {
                    String keyvalue = item.getCustomizeListItem().getKeyValue().get("key2");
                    if (keyvalue.equals("image")) {
                        String[] arrays = key2.split(",");
                        List<ImageInfo> imageInfos = new ArrayList<>();
                        ImageInfo imageInfo = null;
                        for (String fileid : arrays) {
                            imageInfo = new ImageInfo();
                            imageInfo.setOriginUrl("http://files.example:701/api/fileservice/read?fileid=" + fileid);
                            imageInfo.setThumbnailUrl("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + fileid);
                            imageInfos.add(imageInfo);
                        }

                        if (!imageInfos.isEmpty()) {
                            ImagePreview.getInstance().setContext(mContext)
                                    .setIndex(0)
                                    .setShowDownButton(false)
                                    .setImageInfoList(imageInfos)
                                    .start();
                        }
                    }
                }
            }
        });

        // The same image handling for key4: a fixed label and color once the field is typed
        // "image" and has a value.
        if(!TextUtils.isEmpty(key4)) {
            String keyvalue = item.getCustomizeListItem().getKeyValue().get("key4");
            if (keyvalue.equals("image")) {
                textViewKey4.setText("查看图片");
                textViewKey4.setTextColor(CrmAppContext.getContext().getResources().getColor(R.color.blue_crm3));
            }
        }

        // key4's preview is built from key4's own comma-separated ids, separate from any key2
        // images on the same row.
        textViewKey4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(key4)) {
                    String keyvalue = item.getCustomizeListItem().getKeyValue().get("key4");
                    if (keyvalue.equals("image")) {
                        String[] arrays = key4.split(",");
                        List<ImageInfo> imageInfos = new ArrayList<>();
                        ImageInfo imageInfo = null;
                        for (String fileid : arrays) {
                            imageInfo = new ImageInfo();
                            imageInfo.setOriginUrl("http://files.example:701/api/fileservice/read?fileid=" + fileid);
                            imageInfo.setThumbnailUrl("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + fileid);
                            imageInfos.add(imageInfo);
                        }

                        if (!imageInfos.isEmpty()) {
                            ImagePreview.getInstance().setContext(mContext)
                                    .setIndex(0)
                                    .setShowDownButton(false)
                                    .setImageInfoList(imageInfos)
                                    .start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Five-field rendering with plain text only; there is no image-link handling for any field in
     * this style.
     */
    private void handleCustomizeItemForNoIconStyle4(BaseRecyclerViewHolder holder, TreeStructureListItem item) {
        //key1
        TextView textViewKey1 = (TextView) holder.getView(R.id.item_customize_key1);
        //key2
        TextView textViewKey2 = (TextView) holder.getView(R.id.item_customize_key2);
        //key3
        TextView textViewKey3 = (TextView) holder.getView(R.id.item_customize_key3);
        //key4
        TextView textViewKey4 = (TextView) holder.getView(R.id.item_customize_key4);
        //key5
        TextView textViewKey5 = (TextView) holder.getView(R.id.item_customize_key5);

        String key1 = item.getCustomizeListItem().getValue().get("key1");
        String key2 = item.getCustomizeListItem().getValue().get("key2");
        String key3 = item.getCustomizeListItem().getValue().get("key3");
        String key4 = item.getCustomizeListItem().getValue().get("key4");
        String key5 = item.getCustomizeListItem().getValue().get("key5");

        textViewKey1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        textViewKey2.setText(TextUtils.isEmpty(key2) ? "" : key2);
        textViewKey3.setText(TextUtils.isEmpty(key3) ? "" : key3);
        textViewKey4.setText(TextUtils.isEmpty(key4) ? "" : key4);
        textViewKey5.setText(TextUtils.isEmpty(key5) ? "" : key5);

        setColorAndSize(textViewKey1, textViewKey2, textViewKey3, textViewKey4, textViewKey5);
    }


    /**
     * The view type is each item's own style type, so rows in one list may use different layouts.
     */
    @Override
    protected int getItemMultiViewType(int position) {
        return mData.get(position).getStyleType();
    }

    /**
     * Returns the adapter's own live map, so changes a caller makes to it take effect in the next
     * bind.
     */
    public Map<String, TreeStructureListItem> getSelected() {
        return selecteds;
    }

    /**
     * Copies the given entries into the existing map instead of replacing it, so earlier
     * getSelected() references stay valid; null just clears. It does not refresh, so the caller
     * must notify.
     */
    public void setSelected(Map<String, TreeStructureListItem> tmpSelecteds) {
        selecteds.clear();
        if (tmpSelecteds != null)
            selecteds.putAll(tmpSelecteds);
    }

    /**
     * Removes one entry by key and always refreshes, even when the key was not selected.
     */
    public void clearOneSelected(String itemId) {
        if (selecteds.get(itemId) != null) {
            selecteds.remove(itemId);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every selection and redraws all rows so no checkmark remains.
     */
    public void cleanAllSelected() {
        selecteds.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next multi-choice add. For example, with a limit of 2 and two items
     * chosen, a third tap shows the toast and is refused, while taps that deselect still work.
     */
    public void setLimitMaxChoice(int limitMax) {
        this.limitMax = limitMax;
    }

    /**
     * Returns true when the selection changed and false when it was refused: a null item, or an
     * add in multi-choice mode that would pass the limit.
     */
    private boolean checkSelect(TreeStructureListItem item) {
        if (item != null) {
            if (isMulti) { //多选
                // Multi-choice toggles by item id: a second tap on a selected item removes it, and
                // removal is never blocked by the limit.
                if (selecteds.get(item.getCustomizeListItem().getItemId()) != null) {
                    selecteds.remove(item.getCustomizeListItem().getItemId());
                } else {
                    // The check is an exact equality with limitMax, so a limit of 0 refuses even
                    // the first choice, while -1 never matches.
                    if (selecteds.size() == limitMax) {
                        Toast.makeText(mContext, String.format(mContext.getString(R.string.alert_choosenomorethan), limitMax), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    selecteds.put(item.getCustomizeListItem().getItemId(), item);
                }
            } else { //单选
                // Single-choice always clears first, so tapping the already chosen item keeps it
                // selected rather than toggling it off.
                selecteds.clear();
                selecteds.put(item.getCustomizeListItem().getItemId(), item);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Applies fontColors and fontSizes to the given fields by position. Only min(fields, entries)
     * fields are styled, so with three fields and two colors only the first two are recolored.
     */
    private void setColorAndSize(TextView... text) {
        if(fontColors != null && fontColors.size() != 0) {
            int cnter = text.length;
            int colorCount = fontColors.size();
            if(colorCount <= cnter) {
                cnter = colorCount;
            }
            for(int i = 0; i < cnter; i++) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so each configured color must be a valid color string such as #RRGGBB.
                text[i].setTextColor(Color.parseColor(fontColors.get(i)));
            }
        }
        if(fontSizes != null && fontSizes.size() != 0) {
            int cnter = text.length;
            int sizeCount = fontSizes.size();
            if(sizeCount <= cnter) {
                cnter = sizeCount;
            }
            for(int i = 0; i < cnter; i++) {
                // Float.parseFloat throws NumberFormatException on bad input.
                // TextView.setTextSize(float) reads the value as scaled pixels (sp).
                text[i].setTextSize(Float.parseFloat(fontSizes.get(i)));
            }
        }
    }

    /**
     * Stores the listener on this adapter, and click handlers read the field when clicked, so a
     * listener set after binding still receives later taps.
     */
    public void setOnItemClickListener(TreeStructureActivity.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
