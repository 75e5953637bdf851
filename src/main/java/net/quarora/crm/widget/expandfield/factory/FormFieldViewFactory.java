/*
 * Maps a field description's control type, plus a few view config flags, to a concrete IFormField
 * widget built with the given context, model and mode. initByType first asks initFieldOther, which
 * covers control types of 1001 and above, type 998 with combine type 777, and a few special field
 * constants. Only when that returns null does the main switch run. Inside the switch several types
 * choose a single or multi variant from the view config's multiple flag, and unmatched types fall
 * back to a plain text widget, so this factory never returns null. One eagerly created instance is
 * shared through getInstance.
 */
package net.quarora.crm.widget.expandfield.factory;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.ui.schedule.expandfield.fieldview.FormFieldContentScheduleGroup2;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentAddress;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentChangeableDate;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckBox;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckEditText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDate;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDateTime;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDecimal;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDepartmentMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDepartmentSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEmail;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEmailContact;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEmailWebView;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntitySingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentFileAttach;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentGroup;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentIconName;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentInteger;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentLabelText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentLocation;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentMobile;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentMultiEntity;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentMultiLanguage;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentPicture;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSeriesMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSeriesSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentRegion;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentRelatedObject;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleType;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSeriesSetting;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelectForSchedule;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSystemText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTable;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTelephone;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTextArea;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTextNotice;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTreeMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTreeSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldReferenceObject;
import net.quarora.crm.widget.expandfield.fieldview.imp.multilineselect.FormFieldContentLineSingleSelect;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;

public class FormFieldViewFactory extends AbsFieldFactory {


    /**
     * Created when the class loads and shared by every caller of getInstance; the private
     * constructor blocks other instances.
     */
    public static FormFieldViewFactory instance = new FormFieldViewFactory();

    private FormFieldViewFactory() {

    }

    public static FormFieldViewFactory getInstance() {
        return instance;
    }

    @Override
    public IFormField initByType(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        // Special cases win: a non-null result from initFieldOther is returned without consulting
        // the switch.
        IFormField thisField = initFieldOther(context, model, mode);
        if (thisField != null)
            return thisField;
        // Every branch, the default included, assigns a newly built widget, so reaching this
        // switch guarantees a non-null result.
        switch (model.getControltype()) {
            case 1:
                // Type 1 becomes FormFieldContentCheckText only when the view config's
                // searchRepeat is exactly "1"; any other value, empty or null, gives plain text.
                // The view config must be non-null here.
                if (!TextUtils.isEmpty(model.getViewconfig().getSearchRepeat()) && model.getViewconfig().getSearchRepeat().equals("1"))
                    thisField = new FormFieldContentCheckText(context, model, mode);
                else
                    thisField = new FormFieldContentText(context, model, mode);
                break;
            case 2:
                thisField = new FormFieldContentTextNotice(context, model, mode);
                break;
            // Cases written as constants take their values from the widget classes. Each case
            // passes the same context, model and mode straight to the widget's constructor.
            case FormFieldContentSingleSelect.Type_SingleSelect:
                thisField = new FormFieldContentSingleSelect(context, model, mode);
                break;
            case 4:
                thisField = new FormFieldContentMultiSelect(context, model, mode);
                break;
            case 5:
                thisField = new FormFieldContentTextArea(context, model, mode);
                break;
            case FormFieldContentInteger.Type_TextInt:
                thisField = new FormFieldContentInteger(context, model, mode);
                break;
            case FormFieldContentDecimal.Type_TextDecimal:
                thisField = new FormFieldContentDecimal(context, model, mode);
                break;
            case FormFieldContentDate.Type_Date:
                thisField = new FormFieldContentDate(context, model, mode);
                break;
            case FormFieldContentDateTime.Type_DateTime:
                thisField = new FormFieldContentDateTime(context, model, mode);
                break;
            case FormFieldContentMobile.Type_MobilPhone:
                thisField = new FormFieldContentMobile(context, model, mode);
                break;
            case 12:
                thisField = new FormFieldContentTelephone(context, model, mode);
                break;
            case FormFieldContentEmail.Type_Email:
                thisField = new FormFieldContentEmail(context, model, mode);
                break;
            case FormFieldContentAddress.Type_Address:
                thisField = new FormFieldContentAddress(context, model, mode);
                break;
            case FormFieldContentLocation.Type_Location:
                thisField = new FormFieldContentLocation(context, model, mode);
                break;
            //图标标题
            case FormFieldContentIconName.Type_HeadIcon:
                thisField = new FormFieldContentIconName(context, model, mode);
                break;
            case FormFieldContentRegion.Type_Region:
                thisField = new FormFieldContentRegion(context, model, mode);
                break;
            case FormFieldContentDepartmentSingle.Type_Department:
                // The view config's multiple flag picks the variant: 0 gives the single widget and
                // any other value the multi one. The entity, member, product and product-series
                // cases below use the same rule.
                if (model.getViewconfig().getMultiple() == 0)
                    //部门树
                    thisField = new FormFieldContentDepartmentSingle(context, model, mode);
                else
                    thisField = new FormFieldContentDepartmentMulti(context, model, mode);
                break;
            case FormFieldContentEntitySingleSelect.Type_EntitySelect:
                if (model.getViewconfig().getMultiple() == 0)
                    //实体单选
                    thisField = new FormFieldContentEntitySingleSelect(context, model, mode);
                else
                    //实体多选
                    thisField = new FormFieldContentEntityMultiSelect(context, model, mode);
                break;
            case FormFieldContentGroup.Type_EntityGroup:
                //字段分组标题
                thisField = new FormFieldContentGroup(context, model, mode);
                break;
            case 21:
                //树形下拉复选
                thisField = new FormFieldContentTreeMulti(context, model, mode);
                break;
            case FormFieldContentPicture.Type_EntityPicture:
                //拍照控件
                thisField = new FormFieldContentPicture(context, model, mode);
                break;
            case FormFieldContentEntityAttach.Type_EntityAttach:
                //多图片显示和上传附件
                thisField = new FormFieldContentEntityAttach(context, model, mode);
                break;
            case 24:
                //子表
                thisField = new FormFieldContentTable(context, model, mode);
                break;
            case FormFieldContentContactSingleSelect.Type_SelectMember:
                if(model.getViewconfig().getMultiple() == 0)
                    thisField = new FormFieldContentContactSingleSelect(context,model,mode);
                else
                    thisField = new FormFieldContentContactMultiSelect(context,model,mode);
                break;
            case FormFieldContentTreeSingle.Type_EntityTreeSingle:
                //树形下拉单选
                thisField = new FormFieldContentTreeSingle(context, model, mode);
                break;
            // The container treats product widgets specially: their display text is saved as
            // fieldname_name, and the single variant may show a code in place of the name when its
            // view config sets isCodeing to 1.
            case FormFieldContentProductSingle.Type_EntityProduct:
                // 产品
                if (model.getViewconfig().getMultiple() == 0)
                    thisField = new FormFieldContentProductSingle(context, model, mode);
                else
                    thisField = new FormFieldContentProductMulti(context, model, mode);
                break;
            case FormFieldContentProductSeriesSingle.Type_EntityProductSeries:
                // 产品系列
                if (model.getViewconfig().getMultiple() == 0)
                    thisField = new FormFieldContentProductSeriesSingle(context, model, mode);
                else
                    thisField = new FormFieldContentProductSeriesMulti(context, model, mode);
                break;
            case FormFieldContentRelatedObject.Type_RelatedObject:
                //关联对象
                thisField = new FormFieldContentRelatedObject(context, model, mode);
                break;
            // The container also treats reference-object widgets specially: their values are left
            // out of getAllFieldValue and saved as text under fieldname_name by
            // getAllFieldValueTemporarySave.
            case FormFieldReferenceObject.Type_ReferenceObject:
                thisField = new FormFieldReferenceObject(context, model, mode);
                break;
            case 32:
                //实体多选扩展列表控件
                thisField = new FormFieldContentMultiEntity(context, model, mode);
                break;
            case FormFieldContentCheckBox.Type_CheckBox:
                //多选框
                thisField = new FormFieldContentCheckBox(context, model, mode);
                break;

            case FormFieldContentMultiLanguage.Type_MultiLanguage:
                //多语言
                thisField = new FormFieldContentMultiLanguage(context, model, mode);
                break;

            case FormFieldContentScheduleText.Type_ScheduleText:
                //日程的细节
                thisField = new FormFieldContentScheduleText(context,model,mode);
                break;
            case FormFieldContentScheduleType.Type_ScheduleType:
                //日程类型
                thisField = new FormFieldContentScheduleType(context,model,mode);
                break;
            case FormFieldContentChangeableDate.Type_ChangeableDate:
                //可更改日期
                thisField = new FormFieldContentChangeableDate(context,model,mode);
                break;
            case FormFieldContentLabelText.Type_LabelText:
                //label文本显示
                thisField = new FormFieldContentLabelText(context,model,mode);
                break;
            case FormFieldContentSingleSelectForSchedule.Type_SingleSelectForSchedule:
                //单选框
                thisField = new FormFieldContentSingleSelectForSchedule(context,model,mode);
                break;
            case FormFieldContentLineSingleSelect.Type_Line_SingleSelect:
                thisField = new FormFieldContentLineSingleSelect(context,model,mode);
                break;
            case FormFieldContentEmailWebView.Type_EmailWebView:
                thisField = new FormFieldContentEmailWebView(context,model,mode);
                break;
            case FormFieldContentFileAttach.Type_FileAttach:
                thisField = new FormFieldContentFileAttach(context,model,mode);
                break;
            case FormFieldContentEmailContact.Type_EmailContact:
                thisField = new FormFieldContentEmailContact(context,model,mode);
                break;
            // Reached only for type 998 with a combine type other than 777, because initFieldOther
            // returns early for every 998 and builds the group widget itself for 777. For example,
            // 998 with combine type 5 lands here and gets FormFieldContentSeriesSetting.
            case 998:
                //循环设置
                thisField = new FormFieldContentSeriesSetting(context,model,mode);
                break;
            case FormFieldContentCheckEditText.Type_CheckEditText:
                //带删除按钮的自定义文本控件
                thisField = new FormFieldContentCheckEditText(context,model,mode);
                break;
            // Any control type below 1001 that has no case here and no special constant in
            // initFieldOther gets a plain text widget rather than failing.
            default:
                thisField = new FormFieldContentText(context, model, mode);
                break;
        }
        return thisField;
    }


    /**
     * Returns null when no special case applies. Types of 1001 and above first get a system text
     * widget, and the switch at the end replaces it when the type equals one of its constants.
     * Type 998 returns at once: the group widget when the combine type is 777, otherwise null, so
     * that initByType uses its own 998 case.
     */
    private static IFormField initFieldOther(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        IFormField thisField = null;
        if (model.getControltype() >= 1001) {
            //系统控件
            thisField = new FormFieldContentSystemText(context, model, mode);
        }

        // 998只有组合类型777时在此处理，否则交给initByType
        if (model.getControltype() == 998) {

            // Type 998 requires a non-null view config, since its combine type is read
            // unconditionally.
            if (model.getViewconfig().getCombineFieldType() == 777)
                thisField = new FormFieldContentScheduleGroup2(context, model, mode);
            return thisField;
        }

        // Runs for every type other than 998, so a match here overrides the system text widget
        // chosen above.
        switch (model.getControltype()) {
            case FormFieldContentCheckText.Type_CheckText:
                thisField = new FormFieldContentCheckText(context, model, mode);
                break;
            case EntityFieldDALEx.Type_Field_Name:
                // The name field follows the same searchRepeat rule as type 1: exactly "1" gives
                // the check-text widget, and anything else gives plain text.
                if (!TextUtils.isEmpty(model.getViewconfig().getSearchRepeat()) && model.getViewconfig().getSearchRepeat().equals("1"))
                    thisField = new FormFieldContentCheckText(context, model, mode);
                else
                    thisField = new FormFieldContentText(context, model, mode);
                break;
            // Creator, updator and manager fields all get the single member picker, whatever their
            // multiple flag, unlike the member type in initByType.
            case EntityFieldDALEx.Type_Field_Creator:
            case EntityFieldDALEx.Type_Field_Updator:
            case EntityFieldDALEx.Type_Field_Manager:
                thisField = new FormFieldContentContactSingleSelect(context, model, mode);
                break;
        }
        return thisField;
    }


}
