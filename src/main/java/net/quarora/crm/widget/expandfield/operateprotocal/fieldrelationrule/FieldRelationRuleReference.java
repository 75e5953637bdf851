/*
 * This rule fills a reference field from a selected record. When the second field is an entity
 * single-select, the selected record's id is read from its JSON value. A background task then
 * fetches that record from the reference field's origin entity. When the task succeeds, the origin
 * field's value is written into the reference field's display. The bus can reach the task through
 * getTask to cancel it.
 */
package net.quarora.crm.widget.expandfield.operateprotocal.fieldrelationrule;

import android.text.TextUtils;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntitySingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldReferenceObject;

import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class FieldRelationRuleReference extends FieldRelationRuleBase {

    private SimpleDialogTask task;

    public FieldRelationRuleReference(String firstFieldName, String secondFieldName) {
        super(firstFieldName, secondFieldName);
        this.type = FieldRelationType.REFERENCE;
    }

    @Override
    public Object run(final IFormField referenceField, IFormField secondField) {
        // If either field is missing, nothing happens and null is returned.
        if (referenceField == null || secondField == null ){
            return null;
        }

        // The first field is cast without a check, so any other field type throws
        // ClassCastException.
        FormFieldReferenceObject referenceObject = (FormFieldReferenceObject)referenceField;
        final String originEntityId = referenceObject.getModel().getViewconfig().getOriginEntity();
        final String originFieldName = referenceObject.getModel().getViewconfig().getOriginFieldname();

        // For any other type of second field, no lookup is done and the display is left unchanged.
        if( secondField instanceof FormFieldContentEntitySingleSelect ){

            final FormFieldContentEntitySingleSelect singleSelectField = (FormFieldContentEntitySingleSelect)secondField;

            // optString yields an empty string when the JSON has no "id", which leads to the
            // clearing branch below.
            JSONObject datasourceObjet = (JSONObject)singleSelectField.getValue();
            String tempdsrecid = datasourceObjet.optString("id");
            final String dataSourceRecid = tempdsrecid;
            // For example, an origin field "owner" gives "owner_name", which is looked up first.
            final String rel_Field_Name = originFieldName + "_name";

            // When either id is empty, the display is cleared and no new task is made. The task
            // field keeps whatever task a previous run created.
            if(TextUtils.isEmpty(dataSourceRecid) || TextUtils.isEmpty(originEntityId)){
                referenceObject.setShowValue("");
                return null;
            }

            //获取数据
            task = new SimpleDialogTask((BasicSherlockActivity)singleSelectField.getContext()) {
                CustomizeDynamicDetailEntity entity;

                @Override
                public Object onAsync() {
                    entity = new CustomizeDynamicDetailEntity();
                    // The request's result comes back to onResult, which casts it to a String
                    // status code.
                    return entity.request(originEntityId, dataSourceRecid, 0);
                }

                @Override
                public void onResult(Object result) {
                    String code = (String) result;
                    // Any code other than success leaves the display unchanged and shows no
                    // message.
                    if(code.equals(BaseResponseEntity.TAG_SUCCESS)){
                        if(entity.dynamicEntityBean == null || entity.dynamicEntityBean.getBeanMap() == null){
                            ((BasicSherlockActivity)singleSelectField.getContext()).onToastErrorMsg("引用字段获取数据失败!");
                        }else{


                            String relValue = "";
                            // The "_name" key is preferred, then the raw field, then an empty
                            // string. For example, {owner:"42", owner_name:"Ann"} shows "Ann", and
                            // {owner:"42"} alone shows "42".
                            if (entity.dynamicEntityBean.getBeanMap().get(rel_Field_Name) != null) {
                                relValue = entity.dynamicEntityBean.getBeanMap().get(rel_Field_Name).toString();
                            } else if (entity.dynamicEntityBean.getBeanMap().get(originFieldName) != null) {
                                relValue = entity.dynamicEntityBean.getBeanMap().get(originFieldName).toString();
                            }
                            ((FormFieldReferenceObject)referenceField).setShowValue(relValue);

                        }
                    }
                }
            };
            // The wait message comes from a string resource and is shown while the task runs.
            task.startTask(CrmAppContext.getContext().getString(R.string.alert_pleasewait));
        }

        // The lookup result reaches the field later through setShowValue, not through this return
        // value.
        return null;
    }

    @Override
    public SimpleDialogTask getTask() {
        return task;
    }


}
