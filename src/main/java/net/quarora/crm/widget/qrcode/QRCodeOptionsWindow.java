/*
 * Pops up a full-screen, dimmed window that holds a title, a list of form fields built from
 * QRCodeContentItemModel entries, and up to two action buttons. The caller binds fields with
 * bindList, which splits them into shown rows and hidden ones, and binds buttons with bindButton.
 * OptionsListAdapter then renders each row as plain text, an editable text box or a picker, and
 * writes edits back into the models. getSubmitValues later reads both the shown and the hidden
 * models into one JSON object. Showing and dismissing slide the content layout in and out, and the
 * real dismissal waits until the exit animation ends.
 */
package net.quarora.crm.widget.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.widgetlib.pickViews.PickerView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.qrcode.QRCodeButtonModel;
import net.quarora.crm.data.model.qrcode.QRCodeContentItemModel;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeOptionsWindow extends PopupWindow{

    /**
     * 上下文
     */
    private Context context;
    /**
     * 当前的layout
     */
    private View window;
    /**
     * 底部按钮
     */
    private RelativeLayout buttonlayout;
    /**
     * 两边按钮中间的分隔线
     */
    private View buttoncenterline;
    /**
     * 窗口的标题
     */
    private TextView windowtitle;
    /**
     * 窗口左边按钮
     */
    private TextView buttonLeft;
    /**
     * 窗口右边按钮
     */
    private TextView buttonRight;
    /**
     * content layout
     */
    private LinearLayout layout_content;
    /**
     * 列表
     */
    private XRecyclerView recyclerView;
    /**
     * Listview 的适配器
     */
    private OptionsListAdapter adapter;
    /**
     * 窗口的数据
     */
    private List<QRCodeContentItemModel> list = new ArrayList<>();
    /**
     * 不显示在UI的数据
     */
    private List<QRCodeContentItemModel> inVisibleList;

    /**
     * emptyview
     */
    private ListViewEmptyLayout emptylayout;

    /**
     * 关闭动画进行中时忽略重复的关闭调用
     */
    private boolean isDismiss = false;

    /**
     * 回调接口
     */
    private OnOptionListener listener;

    /**
     * Everything after setContentView relies on window being inflated, so initView must run after
     * the inflate; its click listeners and view fields are used by every later method.
     */
    public QRCodeOptionsWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        window = inflater.inflate(R.layout.window_qrcodeoptions,null);
        setContentView(window);
        // Both dimensions are MATCH_PARENT, so the inflated root covers the whole screen; a tap on
        // the dimmed area therefore lands on the root's click listener set in initView.
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        update();
        // An alpha of 153 out of 255 gives black at about 60% opacity.
        setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));//窗口以外的背景色
        initView();
        // Turns touch modality off through reflection, using the helper further down in this
        // class.
        setPopupWindowTouchModal(this,false);
        setOutsideTouchable(true);
    }

    @SuppressLint("WrongViewCast")
    private void initView(){
        //空布局
        emptylayout = (ListViewEmptyLayout)window.findViewById(R.id.emptyview);
        // The adapter starts over the empty field list; bindList later swaps in the shown rows
        // through refreshList.
        adapter = new OptionsListAdapter(context,list);
        recyclerView = (XRecyclerView)window.findViewById(R.id.window_options_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // When the adapter has no rows, for example when every bound model is hidden, the list
        // shows this layout instead.
        recyclerView.setEmptyView(emptylayout);
        // Paging and pull-to-refresh are turned off because all rows arrive in a single bindList
        // call.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(adapter);

        //整个窗口的布局
        layout_content = (LinearLayout) window.findViewById(R.id.layout_content);
        // Because the root fills the screen, this is the background-tap path: it notifies the
        // OnOptionListener first and then starts the animated dismiss.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDismissCallBack();
                }
                dismiss();
            }
        });

        //左右按钮的初始化
        buttonLeft = (TextView)window.findViewById(R.id.button_left);
        buttonRight = (TextView)window.findViewById(R.id.button_right);

        //窗口title的初始化
        windowtitle = (TextView)window.findViewById(R.id.windowtitle);

        //按钮布局
        buttonlayout = (RelativeLayout)window.findViewById(R.id.buttonLayout);
        buttoncenterline = window.findViewById(R.id.buttoncenterline);
    }

    /**
     * 获取输入框的值
     * @return
     */
    public JSONObject getSubmitValues(){
        //获取其他数据
        JSONObject json = new JSONObject();
        // Reads the adapter's current data, so it picks up the rows installed by refreshList
        // together with the values that the text watchers and the picker wrote into them.
        for(QRCodeContentItemModel model:adapter.getData()){
            try {
                // A later put with the same field name overwrites an earlier one, so a hidden
                // model beats a shown one with that name. With org.json, a null value removes the
                // key. A JSONException is only printed, and that field is left out.
                json.put(model.getFieldname(), model.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //添加不需要之间显示的数据
        if(inVisibleList != null && inVisibleList.size() >0){
            for(QRCodeContentItemModel model:inVisibleList){
                try {
                    json.put(model.getFieldname(), model.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //拼装成接口需要的格式
        JSONObject outjson = new JSONObject();
        try {
            // The result has the shape {"OtherParams": {fieldname: value, ...}}.
            outjson.put("OtherParams",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outjson;
    }

    /**
     * 设置title
     * @param s
     */
    public void setTitle(String s) {
        windowtitle.setText(s);
    }

    /**
     * 绑定list数据
     * @param list
     */
    public void bindList(List<QRCodeContentItemModel> list){
        // The shown models replace the adapter's rows on every call. Hidden models are appended to
        // inVisibleList, which is created on first need and is never cleared here, so repeated
        // calls accumulate hidden entries. The list must not be null, because the for-each loop
        // would throw.
        List<QRCodeContentItemModel> showList = new ArrayList<QRCodeContentItemModel>();
        for(QRCodeContentItemModel model:list){
            if(model.isDisplay()){
                showList.add(model);
            }else{
                if(inVisibleList == null){
                    inVisibleList = new ArrayList<QRCodeContentItemModel>();
                }
                inVisibleList.add(model);
            }
        }
        adapter.refreshList(showList);
    }

    /**
     * 绑定按钮
     * @param list
     */
    public void bindButton(List<QRCodeButtonModel> list,final QRCodeButtonOnClickListener buttonOnClickListener){
        // One model shows only the left button and hides the center line. Two or more models fill
        // the left and right buttons from the first two, so with three models the third gets no
        // button. A null or empty list hides the whole button bar.
        if(list != null && list.size() == 1){
            buttonlayout.setVisibility(View.VISIBLE);
            buttonLeft.setVisibility(View.VISIBLE);
            buttonRight.setVisibility(View.GONE);
            buttoncenterline.setVisibility(View.GONE);
            initButtonByModel(buttonLeft, list.get(0), buttonOnClickListener);
        }else if(list != null && list.size()>1){
            buttonlayout.setVisibility(View.VISIBLE);
            buttonLeft.setVisibility(View.VISIBLE);
            buttonRight.setVisibility(View.VISIBLE);
            buttoncenterline.setVisibility(View.VISIBLE);
            initButtonByModel(buttonLeft, list.get(0), buttonOnClickListener);
            initButtonByModel(buttonRight, list.get(1), buttonOnClickListener);
        }else{
            buttonlayout.setVisibility(View.GONE);
        }
    }

    private void initButtonByModel(TextView view,final QRCodeButtonModel qrCodeButtonModel,final QRCodeButtonOnClickListener buttonOnClickListener){
        view.setText(qrCodeButtonModel.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buttonOnClickListener must be non-null by the time of the click. It receives the
                // tapped view plus the model's action type and service url. The popup does not
                // dismiss itself here.
                buttonOnClickListener.onClick(v,qrCodeButtonModel.getActiontype(),qrCodeButtonModel.getServiceurl());
            }
        });
    }

    /**
     * 显示window
     * @param parent
     */
    @Override
    public void showAsDropDown(View parent) {
        super.showAsDropDown(parent);
        // The slide-in runs on layout_content only, on top of the window's own WindowStyle
        // animation.
        layout_content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_in));
    }

    /**
     * 关闭window
     */
    public void dismiss() {
        // isDismiss is true from here until the exit animation ends, so any further dismiss calls
        // in that span return at once.
        if(isDismiss){
            return;
        }
        isDismiss = true;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_out);
        layout_content.startAnimation(animation);
        dismiss();
        // The real PopupWindow dismissal waits for onAnimationEnd, which clears the flag so the
        // window can be shown and closed again; the listener is attached after startAnimation, and
        // the end callback arrives on a later frame.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isDismiss = false;
                QRCodeOptionsWindow.super.dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setOnOptionListener(OnOptionListener listener) {
        this.listener = listener;
    }

    /**
     * Called only from the background tap in initView, before the dismiss starts; button clicks
     * and direct dismiss calls do not trigger it.
     */
    public interface OnOptionListener{
        void onDismissCallBack();
    }



    /********************************************************* 防止被其他Dialog覆盖 ***************************************************************************/
    //供调用的覆盖屏蔽函数
    public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal){
        if(null == popupWindow){
            return;
        }
        Method method;
        try {
            // Looks up the hidden PopupWindow.setTouchModal method. Any failure, such as the
            // method not being found or the invoke being refused, is caught and printed, and the
            // window keeps its default modality.
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            //PopupWindow.setTouchModal实际是该PopupWindow无法覆盖在其原来的dialog之上。
            //一般使用都是通过将setTouchModal(false)，表示非模态的弹窗，点击模态窗口之外的区域则窗口消失
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /********************************************************* 防止被其他Dialog覆盖 ***************************************************************************/


    public class OptionsListAdapter extends BaseRecyclerViewMultiTypeAdapter<QRCodeContentItemModel>{
        /**
         * 表单字段为文本
         */
        private final static int FORMFIELD_TYPE_TEXT = 2;
        /**
         * 目前 也是文本 差异在于 edittext没有翻译 直接看得到
         */
        private final static int FORMFIELD_TYPE_TEXT_EDIT = 1;
        /**
         * 表单字段为弹出框形式
         */
        private final static int FORMFIELD_TYPE_DIALOG = 3;

        /**
         * Types 2 and 1 share the text row layout, and type 3 uses the selection row layout.
         */
        public OptionsListAdapter(Context context, List<QRCodeContentItemModel> datas) {
            super(context, datas);
            addItemType(FORMFIELD_TYPE_TEXT,R.layout.layout_qrcodeoption_text_style1);
            addItemType(FORMFIELD_TYPE_TEXT_EDIT,R.layout.layout_qrcodeoption_text_style1);
            addItemType(FORMFIELD_TYPE_DIALOG,R.layout.layout_qrcodeoption_select_style1);
        }



        @Override
        protected void bindView(BaseRecyclerViewHolder holder, QRCodeContentItemModel data, int position) {
            // Type 3 is the only type that gets the picker row; types 1, 2 and any other fieldtype
            // go through the text row handler.
            switch (holder.getItemViewType()){
                case FORMFIELD_TYPE_TEXT:
                    handleItemForStyle1(holder,data,position);
                    break;
                case FORMFIELD_TYPE_TEXT_EDIT:
                    handleItemForStyle1(holder,data,position);
                    break;
                case FORMFIELD_TYPE_DIALOG:
                    handleItemForStyle2(holder, data, position);
                    break;
                default:
                    handleItemForStyle1(holder,data,position);
                    break;
            }
        }

        @Override
        protected int getItemMultiViewType(int position) {
            // The row's view type is the model's own fieldtype number, which is matched against
            // the types registered in the constructor.
            return getItem(position).getFieldtype();
        }

        /**
         * 普通样式 英文字段
         * @param holder
         * @param item
         * @param position
         */
        private void handleItemForStyle1(BaseRecyclerViewHolder holder,final QRCodeContentItemModel item,int position){
            TextView formfield_label_textview = (TextView)holder.getView(R.id.formfield_label_textview);
            TextView formfield_text_content = (TextView)holder.getView(R.id.formfield_text_content);
            final EditText formfield_text_edittext = (EditText)holder.getView(R.id.formfield_text_edittext);
            formfield_label_textview.setText(item.getTitle());
            // isNeedEdit chooses between the editable box and the read-only text view inside the
            // same layout.
            if(item.isNeedEdit()){
                formfield_text_edittext.setVisibility(View.VISIBLE);
                formfield_text_content.setVisibility(View.GONE);
                // A recycled row can still carry the watcher of the model it showed before.
                // Removing that watcher before setText keeps this item's value from being written
                // into the old model.
                Object oldWatcher = formfield_text_edittext.getTag(R.id.formfield_text_edittext);
                if(oldWatcher instanceof TextWatcher){
                    formfield_text_edittext.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                // The text is filled before the new watcher is added, so loading the value does
                // not trigger a write-back.
                formfield_text_edittext.setText(item.getValue());
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each change copies the whole text into the model, so getSubmitValues
                        // sees the latest input without a separate save step.
                        item.setValue(formfield_text_edittext.getText().toString());
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                formfield_text_edittext.addTextChangedListener(watcher);
                // The watcher is stored under the EditText's own resource id, which serves as the
                // tag key, so the next bind of this view can find it and remove it.
                formfield_text_edittext.setTag(R.id.formfield_text_edittext, watcher);
            }else{
                formfield_text_edittext.setVisibility(View.GONE);
                formfield_text_content.setVisibility(View.VISIBLE);
                formfield_text_content.setText(item.getValue());
            }
        }

        /**
         * 弹出选择样式
         * @param holder
         * @param item
         * @param position
         */
        private void handleItemForStyle2(BaseRecyclerViewHolder holder,final QRCodeContentItemModel item,int position){
            final ImageView img_clear = (ImageView) holder.getView(R.id.formfield_clear);
            final ImageView img_nav = (ImageView) holder.getView(R.id.formfield_nav);
            TextView labelView = (TextView)holder.getView(R.id.formfield_label_textview);
            final TextView tv_content  = (TextView)holder.getView(R.id.formfield_text_content);
            labelView.setText(item.getTitle());
            // TextUtils.isEmpty treats null and "" alike. A non-empty value shows its display text
            // with the clear icon, and an empty one shows blank text with the navigation arrow.
            if(!TextUtils.isEmpty(item.getValue())){
                tv_content.setText(item.getShowValue());
                img_clear.setVisibility(View.VISIBLE);
                img_nav.setVisibility(View.GONE);
            }else{
                tv_content.setText("");
                img_clear.setVisibility(View.GONE);
                img_nav.setVisibility(View.VISIBLE);
            }

            // Clearing empties both the stored value and the display value, so getSubmitValues
            // then sends "" for this field.
            img_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_content.setText("");
                    item.setValue("");
                    item.setShowValue("");
                    img_clear.setVisibility(View.GONE);
                    img_nav.setVisibility(View.VISIBLE);
                }
            });

            // A tap anywhere on the row opens a single-column picker built from the model's
            // selection labels.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder()
                            .setTitle(context.getString(R.string.common_pleasechoose) + item.getTitle())
                            .setSingleContents(item.getSelectionValues())
                            .setContext(context)
                            .setPickerType(2)
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String s, int position) {
                                    // position indexes two parallel lists: selectionValues holds
                                    // the labels and selectionKeys the stored values. With keys
                                    // ["A","B"] and values ["x","y"], picking 1 shows "y" and
                                    // stores "B". Both lists must have the same length and order.
                                    tv_content.setText(item.getSelectionValues().get(position));
                                    item.setValue(item.getSelectionKeys().get(position));
                                    item.setShowValue(item.getSelectionValues().get(position));
                                    img_clear.setVisibility(View.VISIBLE);
                                    img_nav.setVisibility(View.GONE);
                                }
                            });
                }
            });
        }

    }


    /**
     * Receives the tapped button view and the action type and service url taken from that button's
     * QRCodeButtonModel.
     */
    public interface QRCodeButtonOnClickListener{
        void onClick(View V,int actionType,String serviceurl);
    }
}
