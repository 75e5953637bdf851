/*
 * Renders the header of a record's dynamic page and handles its three tap targets. refreshView
 * must run first. It stores the entity, record and related-record ids that onClick and the network
 * tasks read, fills in the title and up to four formatted field values, and sets the follow icon.
 * Tapping the record opens its detail screen. Tapping the related line checks view permission
 * before opening that record's dynamic page. Tapping the follow icon flips isCare and sends the
 * new state, and isCare is reverted if the request fails or times out.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityPageConfDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityPermission;
import net.quarora.crm.data.entity.customize.CustomizeEntityFollowEntity;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.customize.CustomizeDynamicActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header for a record's dynamic page: the title, up to four key/value fields on two lines, an
 * optional related-entity link and a follow toggle. The host context must be both a
 * BasicSherlockActivity and an QuaroraBasicActivity, since the request code casts to both.
 */
public class CustomizeHeaderLayout extends LinearLayout implements View.OnClickListener {

    @BindView(R.id.customize_dynamic_entity)
    LinearLayout layout_dynamic_entity;

    @BindView(R.id.customize_dynamic_tv_key1)
    TextView tv_key1;

    @BindView(R.id.customize_dynamic_tv_key2)
    TextView tv_key2;

    @BindView(R.id.customize_dynamic_tv_key3)
    TextView tv_key3;

    @BindView(R.id.customize_dynamic_tv_key4)
    TextView tv_key4;

    @BindView(R.id.customize_dynamic_tv_value1)
    TextView tv_value1;

    @BindView(R.id.customize_dynamic_tv_value2)
    TextView tv_value2;

    @BindView(R.id.customize_dynamic_tv_value3)
    TextView tv_value3;

    @BindView(R.id.customize_dynamic_tv_value4)
    TextView tv_value4;

    @BindView(R.id.customize_dynamic_entity_title)
    TextView tv_title;

    @BindView(R.id.dynamic_iv_care)
    ImageView iv_care;

    @BindView(R.id.layout_key_line1)
    LinearLayout layout_key_line1;

    @BindView(R.id.layout_key_line2)
    LinearLayout layout_key_line2;

    @BindView(R.id.layout_value_line1)
    LinearLayout layout_value_line1;

    @BindView(R.id.layout_value_line2)
    LinearLayout layout_value_line2;

    @BindView(R.id.customizedynamic_layout_relatename)
    LinearLayout relativeEntityLayout;

    @BindView(R.id.customizedynamic_tv_relatekey)
    TextView tv_relativeEntityKey;

    @BindView(R.id.customizedynamic_tv_relatename)
    TextView tv_relativeEntityValue;

    /**
     * The context passed to the View constructor, used for string formatting and for list
     * notification.
     */
    private Context mContext;
    private String entityId;
    private String recId;
    private String recType;
    /**
     * Follow state shown by iv_care. refreshView sets it, each icon tap flips it, and a failed
     * request restores it.
     */
    private boolean isCare;
    /**
     * The related-record fields are updated only when the model has a related key; otherwise they
     * keep the values from the last such model.
     */
    private String relentityName;
    private String relrecId;
    private String relentityId;
    private String entityName;

    public CustomizeHeaderLayout(Context mContext, String entityName) {
        super(mContext);
        this.mContext = mContext;
        this.entityName = entityName;
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_customize_dynamic_headview, this);
        // Binding must come after inflating into this layout, because the @BindView fields stay
        // null until then.
        ButterKnife.bind(this);


        layout_dynamic_entity.setOnClickListener(this);
        relativeEntityLayout.setOnClickListener(this);
        iv_care.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the three views registered in init.
        switch (v.getId()) {
            case R.id.customize_dynamic_entity:
                // Opens the detail screen for the record stored by refreshView, with a title built
                // from common_detailtitle and the entity name.
                CustomizeInfoActivity.startCustomizeInfoActivity(getContext(), recId, entityId, String.format(mContext.getString(R.string.common_detailtitle), entityName), recType, true, true);
                break;
            case R.id.customizedynamic_layout_relatename:
                // With no related record id the tap does nothing, and no request is sent.
                if (!TextUtils.isEmpty(relrecId)) {
                    loadEntityDynamicPermission(relentityId, relrecId);
                }
                break;
            case R.id.dynamic_iv_care:
                // The state is flipped before the request so that followEntity sends the new
                // desired state. The icon changes only once the request succeeds.
                if (isCare) {
                    isCare = false;
                } else {
                    isCare = true;
                }
                followEntity(recId, entityId, recType, isCare);
                break;
        }

    }

    public void refreshView(EntityPageConfDALEx.CustomizeHeaderModel model, String entityId, String recId, String rectype, boolean isCare) {
        this.entityId = entityId;
        this.recId = recId;
        this.recType = rectype;
        this.isCare = isCare;
        tv_title.setText(model.getEntityName());
        // An empty related key hides the whole related line. A missing related value is shown as
        // empty text.
        if (!TextUtils.isEmpty(model.getRelativeEntityKey())) {
            tv_relativeEntityKey.setText(model.getRelativeEntityKey());
            tv_relativeEntityValue.setText(TextUtils.isEmpty(model.getRelativeEntityValue()) ? "" : model.getRelativeEntityValue());
            relrecId = model.getRelrecId();
            relentityId = model.getRelentityId();
            relentityName = model.getRelentityName();
            relativeEntityLayout.setVisibility(VISIBLE);
        } else {
            relativeEntityLayout.setVisibility(GONE);
        }
        switch (model.getFieldKeyList().size()) {
            case 0:
                setGone(layout_key_line1, layout_value_line1, layout_key_line2, layout_value_line2);
                break;

            case 1:
                setvisiable(layout_key_line1, layout_value_line1);
                setGone(layout_key_line2, layout_value_line2, tv_key2, tv_value2);
                break;

            case 2:
                setvisiable(layout_key_line1, layout_value_line1, tv_key2, tv_value2);
                setGone(layout_key_line2, layout_value_line2);
                break;

            case 3:
                setvisiable(layout_key_line1, layout_value_line1, layout_key_line2, layout_value_line2);
                setvisiable(tv_key2, tv_value2, tv_key3, tv_value3);
                setGone(tv_key4, tv_value4);
                break;

            case 4:
                setvisiable(layout_key_line1, layout_value_line1, layout_key_line2, layout_value_line2);
                setvisiable(tv_key2, tv_value2, tv_key3, tv_value3, tv_key4, tv_value4);
                break;
        }

        // Only as many slots as there are keys are written. The remaining slots keep their earlier
        // text but are hidden by the switch above.
        setTextName(model.getFieldKeyList(), tv_key1, tv_key2, tv_key3, tv_key4);

        setTextValue(model.getFieldKeyList(), model.getFieldValueList(), tv_value1, tv_value2, tv_value3, tv_value4);

        // The icon reflects the passed-in state straight away; later changes go through
        // followEntity.
        if (isCare) {
            iv_care.setImageResource(R.drawable.img_dynamic_care);
        } else {
            iv_care.setImageResource(R.drawable.img_dynamic_discare);
        }
    }


    private void setGone(View... params) {
        for (View view : params) {
            view.setVisibility(GONE);
        }
    }

    private void setvisiable(View... params) {
        for (View view : params) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Appends a full-width colon to each key, so a key Name is shown as Name：.
     */
    private void setTextName(List<String> texts, TextView... params) {
        for (int i = 0; i < texts.size(); i++) {
            params[i].setText(texts.get(i) + "：");
        }
    }

    /**
     * The two lists are read as parallel: the key at index i is the field id used to format the
     * value at index i.
     */
    private void setTextValue(List<String> entityFiedIds, List<String> texts, TextView... params) {
        for (int i = 0; i < texts.size(); i++) {
            String value = handleCommaFormat(entityFiedIds.get(i), texts.get(i));
            params[i].setText(value);
        }

    }

    /**
     * Formats a raw value by the field's control type and its JSON field config. An empty value,
     * an unknown field, or a config that fails to parse or lacks the key returns the value
     * unchanged.
     */
    private String handleCommaFormat(String entityFieldId, String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String str = value;
        EntityFieldDALEx entityField = EntityFieldDALEx.get().queryModeByEntityId(entityId, entityFieldId);
        if (entityField == null){
            return str;
        }

        int controltype = entityField.getControltype();
        // Types 6 and 7 regroup digits only when the config's separator is 1. Existing commas are
        // removed first, so ' 1,234 ' becomes '1234' before addComma runs.
        if (controltype == 6 || controltype == 7) {
            String fieldconfig = entityField.getFieldconfig();
            JSONObject obj = null;
            try {
                obj = new JSONObject(fieldconfig);
                int separator = obj.getInt("separator");
                if (separator == 1) {
                    str = value.trim().replaceAll(",", "");
                    str = CoreCommonUtil.addComma(str);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (controltype == 8) {
            String fieldconfig = entityField.getFieldconfig();
            JSONObject obj = null;
            try {
                obj = new JSONObject(fieldconfig);
                String format = obj.getString("format");
                // Type 8 values carry no time, so midnight is appended to fit the full timestamp
                // pattern before converting to the configured format. Type 9 values are parsed as
                // full timestamps directly.
                String date = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", value + " 00:00:00");
                str = CoreTimeUtils.dateToFormat(format, date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (controltype == 9) {
            String fieldconfig = entityField.getFieldconfig();
            JSONObject obj = null;
            try {
                obj = new JSONObject(fieldconfig);
                String format = obj.getString("format");
                String date = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", value);
                str = CoreTimeUtils.dateToFormat(format, date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 加载动态详情权限
     *
     * @param relentityid 关联实体id
     * @param relrecid    实体记录id
     */
    private void loadEntityDynamicPermission(final String relentityid, final String relrecid) {
        // The cast requires the host context to be a BasicSherlockActivity. The permission object
        // is created in onAsync and reused in onResult to parse its own response.
        new SimpleDialogTask((BasicSherlockActivity) getContext()) {
            CustomizeDynamicEntityPermission permission;

            @Override
            public Object onAsync() {
                permission = new CustomizeDynamicEntityPermission();
                return permission.request(relentityid, relrecid);
            }

            @Override
            public void onResult(Object result) {
                // handleResponse parses the raw string returned by onAsync and reports the outcome
                // through the listener below.
                String strResult = (String) result;
                permission.handleResponse(strResult, new BaseResponseEntity.OnResponseListener<CustomizeDynamicEntityPermission>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ((QuaroraBasicActivity) CustomizeHeaderLayout.this.getContext()).onToastErrorMsg(errorMsg);
                    }

                    @Override
                    public void onSuccess(String response, CustomizeDynamicEntityPermission entity) {
                        // A data value of 0 or 2 shows an error naming the related entity through
                        // setDismissCallback. Any other value closes the loading dialog and opens
                        // the related record's dynamic page.
                        if ("0".equals(entity.data)) {
                            String errorText = CustomizeHeaderLayout.this.getContext().getString(R.string.alert_havenopermissiontosee) + relentityName;
                            setDismissCallback(errorText, 1);
                        } else if ("2".equals(entity.data)) {
                            String errorText = String.format(CustomizeHeaderLayout.this.getContext().getString(R.string.alert_cannotseedeletedthing), relentityName);
                            setDismissCallback(errorText, 1);
                        } else {
                            // The loading dialog is closed quickly before navigating, because this
                            // branch does not go through setDismissCallback.
                            dismissLoadingQuick();
                            CustomizeDynamicActivity.startCustomizeDynamicActivity(CustomizeHeaderLayout.this.getContext(), relentityid, relrecid, relentityName);
                        }


                    }

                    @Override
                    public void onTimeout() {
                        ((QuaroraBasicActivity) CustomizeHeaderLayout.this.getContext()).onToastErrorMsg(CustomizeHeaderLayout.this.getContext().getString(R.string.alert_requesttimeout));
                    }
                });
            }
        }.startTask(getContext().getString(R.string.alert_pleasewait));

    }

    private void followEntity(final String recid, final String entityid, final String rectype, final boolean isFllow) {
        // The loading text names the action being sent: it is the fixed unfollow text unless
        // isFllow is true.
        String dialogText = "正在取消关注" + entityName;
        if (isFllow) {
            dialogText = getContext().getString(R.string.alert_watchingnow) + entityName;
        }
        new SimpleDialogTask((BasicSherlockActivity) getContext()) {
            CustomizeEntityFollowEntity followEntity;

            @Override
            public Object onAsync() {
                followEntity = new CustomizeEntityFollowEntity();
                return followEntity.request(recid, entityid, rectype, isFllow);
            }

            @Override
            public void onResult(Object result) {
                String strResult = (String) result;
                followEntity.handleResponse(strResult, new BaseResponseEntity.OnResponseListener<CustomizeEntityFollowEntity>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A fixed fallback message is used when the server gives no text.
                        String error = "网络请求失败！";
                        if (!TextUtils.isEmpty(errorMsg)) {
                            error = errorMsg;
                        }
                        // Undoes the flip made in onClick, so the next tap retries the same
                        // change. The icon was never changed, so it needs no reset.
                        CustomizeHeaderLayout.this.isCare = !isFllow;
                        ((QuaroraBasicActivity) CustomizeHeaderLayout.this.getContext()).onToastErrorMsg(error);
                    }

                    @Override
                    public void onSuccess(String response, CustomizeEntityFollowEntity entity) {
                        // Other customize lists are notified first. The icon and the closing
                        // message then follow the current isCare value.
                        CustomizeObserver.notifyCustomizeList(mContext);
                        if (CustomizeHeaderLayout.this.isCare) {
                            iv_care.setImageResource(R.drawable.img_dynamic_care);
                            setDismissCallback(CustomizeHeaderLayout.this.getContext().getString(R.string.common_success));
                        } else {
                            iv_care.setImageResource(R.drawable.img_dynamic_discare);
                            setDismissCallback(CustomizeHeaderLayout.this.getContext().getString(R.string.alert_cancelattention));
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // Same rollback as onError, with a fixed timeout message in place of the
                        // server's text.
                        CustomizeHeaderLayout.this.isCare = !isFllow;
                        ((QuaroraBasicActivity) CustomizeHeaderLayout.this.getContext()).onToastErrorMsg("获取超时，请检查网络!");
                    }
                });

            }
        }.startTask(dialogText + "...");
    }
}
