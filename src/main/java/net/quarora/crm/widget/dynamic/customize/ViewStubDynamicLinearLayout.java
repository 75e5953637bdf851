/*
 * Renders a vertical list of field rows from a JSON record and a list of template fields, and
 * reuses child views across calls. The first addDynamicViews converts TemplateContentModel entries
 * to Tempcontent and passes them to the second. The second files the existing children into
 * mCacheViews by their integer tag and removes them. Then, for each field, it takes a recycled
 * view or builds one with createView and fills it. Control types 22 and 15 share an image row
 * (pool key 22), 13 and 14 share an address row (key 13), and all other non-zero types use a text
 * row (key 1). The pool is emptied at the start and end of each pass.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.model.TemplateContentModel;
import net.quarora.crm.data.model.customize.PageDynamicItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建动态的viewstub
 */

public class ViewStubDynamicLinearLayout extends LinearLayout {

    /**
     * 重用池
     * <Integer, List<View>> viewType 每种类型的view的重用池
     */

    Map<Integer, List<View>> mCacheViews = new HashMap<>();

    public ViewStubDynamicLinearLayout(Context context) {
        super(context);
    }

    public ViewStubDynamicLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //动态添加模板内容
    public void addDynamicViews(JSONObject objdata, List<TemplateContentModel> templatecontent, String entityId) {

        // Returns before any child is removed when an input is null or the template is empty, so
        // the rows already shown stay on screen.
        if (templatecontent == null || objdata == null || templatecontent.size() == 0) return;
        // Only controltype, fieldlabel and fieldname are copied, and these are the only three
        // values the rendering overload reads.
        List<PageDynamicItem.Tempcontent> tempcontentList = new ArrayList<>();
        for (TemplateContentModel tempcontentModel : templatecontent) {
            PageDynamicItem.Tempcontent tempcontent = new PageDynamicItem.Tempcontent();
            tempcontent.controltype = tempcontentModel.controltype;
            tempcontent.fieldlabel = tempcontentModel.fieldlabel;
            tempcontent.fieldname = tempcontentModel.fieldname;
            tempcontentList.add(tempcontent);
        }

        addDynamicViews(tempcontentList, objdata, entityId);
    }

    //动态添加模板内容
    public void addDynamicViews(List<PageDynamicItem.Tempcontent> tempcontentList, JSONObject objdata,String entityId) {
        // Starts from an empty pool, so only views that are children at this moment can be reused.
        mCacheViews.clear();
        if (getChildCount() != 0) {
            // 缓存已有的子view以便重用
            for (int index = 0; index < getChildCount(); index++) {
                View view = getChildAt(index);
                // Relies on every child carrying the Integer tag set by createView (13, 22 or 1);
                // that tag is the pool key.
                int type = (int) view.getTag();
                List<View> views = mCacheViews.get(type);
                views = views == null ? new ArrayList<View>() : views;
                views.add(view);
                mCacheViews.put(type, views);
            }
        }
        // Children are detached before rebuilding, and the pooled ones are refilled by the setters
        // below instead of being recreated.
        removeAllViews();

        if (tempcontentList != null && tempcontentList.size() > 0) {
            for (PageDynamicItem.Tempcontent tempcontentModel : tempcontentList) {
                int controltype = tempcontentModel.getControltype();
                String fieldlabel = tempcontentModel.getFieldlabel();
                String fieldname = tempcontentModel.getFieldname();
                // Entries of type 0 produce no row.
                if(controltype == 0)continue;

                // Types 22 and 15 both render as an image row under pool key 22, the same tag that
                // createView gives an image view.
                if (controltype == 22 || controltype == 15) { // 图片


                    // Takes the most recently cached image view; null means none is pooled and a
                    // new one is built.
                    ViewStubDynamicImage viewStubDynamicImage = (ViewStubDynamicImage) getRecycledView(22);
                    if (viewStubDynamicImage == null) {
                        viewStubDynamicImage = (ViewStubDynamicImage) createView(22);
                    }
                    viewStubDynamicImage.setTitle(fieldlabel);
                    try {
                        // getString throws when the field is missing, and the catch then passes an
                        // empty string instead.
                        viewStubDynamicImage.setImages(objdata.getString(fieldname));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewStubDynamicImage.setImages("");
                    }
                    addView(viewStubDynamicImage);

                } else if (controltype == 13 || controltype == 14) { // 地址

                    ViewStubDynamicAdress viewStubDynamicAdress = (ViewStubDynamicAdress) getRecycledView(13);
                    if (viewStubDynamicAdress == null) {
                        viewStubDynamicAdress = (ViewStubDynamicAdress) createView(13);
                    }
                    viewStubDynamicAdress.setTitle(fieldlabel);
                    try {
                        // If the field is absent or not a JSON object, the outer catch runs and no
                        // address row is added, unlike the image case, which always adds its row.
                        JSONObject obj = objdata.getJSONObject(fieldname);
                        String lat = "", lon = "", address = "";
                        // The keys are read in order, so a missing key leaves the later ones empty
                        // as well. For example, a missing lon leaves lon and address as "" while
                        // lat keeps its value.
                        try {
                            lat = obj.getString("lat");
                            lon = obj.getString("lon");
                            address = obj.getString("address");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        viewStubDynamicAdress.setAddress(lat, lon, address);

                        addView(viewStubDynamicAdress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (controltype == 30) {

                    // Type 30 is shown as a text row, but its value comes from a different key
                    // than fieldname.
                    ViewStubDynamicText viewStubDynamicText = (ViewStubDynamicText) getRecycledView(1);
                    if (viewStubDynamicText == null) {
                        viewStubDynamicText = (ViewStubDynamicText) createView(1);
                    }
                    viewStubDynamicText.setTitle(fieldlabel);
                    // The value key is the relfieldname of the entity found for entityId.
                    // optString returns an empty string when that key is absent.
                    String string = objdata.optString(EntityDALEx.get().queryEntityById(entityId).getRelfieldname());
                    // optString turns a JSON null into the text "null", so that literal is mapped
                    // to empty, which hides the content line.
                    if ("null".equals(string)) {
                        string = "";
                    }
                    viewStubDynamicText.setContent(string);
                    addView(viewStubDynamicText);
                } else {

                    ViewStubDynamicText viewStubDynamicText = (ViewStubDynamicText) getRecycledView(1);
                    if (viewStubDynamicText == null) {
                        viewStubDynamicText = (ViewStubDynamicText) createView(1);
                    }
                    viewStubDynamicText.setTitle(fieldlabel);
                    // Ordinary fields read their value directly by fieldname.
                    String string = objdata.optString(fieldname);
                    if ("null".equals(string)) {
                        string = "";
                    }
                    viewStubDynamicText.setContent(string);
                    addView(viewStubDynamicText);
                }


            }

        }
        // Empties the pool, so views not reused in this pass are no longer held by it.
        mCacheViews.clear();
    }


    /**
     * view重用池取view
     */
    public View getRecycledView(int viewType) {
        // 取出指定类型的View
        List<View> viewList = mCacheViews.get(viewType);
        // Pops the last cached view of the given type from its list. It returns null when the list
        // is empty or the type was never cached.
        if (viewList != null && !viewList.isEmpty()) {
            int lastIndex = viewList.size() - 1;
            View view = viewList.get(lastIndex);
            viewList.remove(lastIndex);
            return view;
        } else {
            return null;
        }
    }

    /**
     * Builds a row for a pool key: 13 gives an address row, 22 an image row and any other value a
     * text row.
     */
    public View createView(int viewType) {
        View view;
        if (viewType == 13) {
            view = new ViewStubDynamicAdress(getContext());
        } else if (viewType == 22) {
            view = new ViewStubDynamicImage(getContext());
        } else {
            view = new ViewStubDynamicText(getContext());
        }
        view.setTag(viewType); // 保存View类型, 回收时方便获取
        return view;
    }
}
