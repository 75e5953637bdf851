/*
 * Maps one search field description to a filter condition model. The record-type field is
 * recognised by its name before anything else. All other fields are chosen by control type.
 * Department, entity, contact, product and product series selectors switch to their multi-select
 * model when the view config's multiple flag is nonzero. Several control types share one model,
 * and null marks a type that has no filter.
 */
package net.quarora.crm.widget.filterfield;

import android.content.Context;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterAddressModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterContactMultiSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterContactSingleSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDateModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDateTimeModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDecimalModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDepartmentMultiSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDepartmentSingleModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDesktopRelatedRequestModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDesktopRequestModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterEmailModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterEntityMultiSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterEntitySingleSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterIntModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterLocationModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterMobileModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterMulSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterPruductMultiSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterPruductSeriesMultiSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterPruductSeriesSingleSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterPruductSingleSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterRecordTypeModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterRegionModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterSingleSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterTelephoneModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterTextModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;

/**
 * Builds the filter condition for a field from its control type (the same numbers as the form
 * fields); "multiple" in the view config picks the multi-select variant. Types without a filter
 * give null.
 */
public class FieldFilterFactory {

    /**
     * Field name of the record-type field, matched case-sensitively.
     */
    public static final String FIELD_RECTYPE = "rectype";

    public static AbsFilterModel initByType(Context context, FieldFilterDesModel model) {
        // Checked before the switch, so this name wins over whatever control type the field has;
        // calling equals on the constant also copes with a null field name.
        if (FIELD_RECTYPE.equals(model.getFieldname())) return new FilterRecordTypeModel(model);
        // A missing view config counts as single select, and any nonzero multiple value, not just
        // 1, picks the multi-select model.
        boolean multiple = model.getViewconfig() != null && model.getViewconfig().getMultiple() != 0;
        // Labels come from constants on the model classes and EntityFieldDALEx; they must stay
        // distinct compile-time constants, or the switch does not compile.
        switch (model.getControltype()) {
            // Plain text, text area and the name field all filter by typed text.
            case FilterTextModel.Type_Text:
            case FilterTextModel.Type_TextArea:
            case EntityFieldDALEx.Type_Field_Name:
                return new FilterTextModel(model);
            case FilterSingleSelectModel.Type_SingleSelect:
                return new FilterSingleSelectModel(model);
            case FilterMulSelectModel.Type_MultiSelect:
                return new FilterMulSelectModel(model);
            case FilterIntModel.Type_TextInt:
                return new FilterIntModel(model);
            case FilterDecimalModel.Type_TextDecimal:
                return new FilterDecimalModel(model);
            case FilterDateModel.Type_Date:
                return new FilterDateModel(model);
            case FilterDateTimeModel.Type_DateTime:
                return new FilterDateTimeModel(model);
            // Mobile, email and telephone each get their own model rather than the text model.
            case FilterMobileModel.Type_MobilPhone:
                return new FilterMobileModel(model);
            case FilterEmailModel.Type_Email:
                return new FilterEmailModel(model);
            case FilterTelephoneModel.Type_Telephone:
                return new FilterTelephoneModel(model);
            case FilterAddressModel.Type_Address:
                return new FilterAddressModel(model);
            case FilterLocationModel.Type_Location:
                return new FilterLocationModel(model);
            case FilterRegionModel.Type_Region:
                return new FilterRegionModel(model);
            case FilterDepartmentSingleModel.Type_Department:
                // A department field with multiple 1 gets the multi-select model; with multiple 0
                // or no view config it gets the single one.
                return multiple ? new FilterDepartmentMultiSelectModel(model) : new FilterDepartmentSingleModel(model);
            case FilterEntitySingleSelectModel.Type_EntitySelect:
                return multiple ? new FilterEntityMultiSelectModel(model) : new FilterEntitySingleSelectModel(model);
            case FilterContactSingleSelectModel.Type_SelectMember:
                return multiple ? new FilterContactMultiSelectModel(model) : new FilterContactSingleSelectModel(model);
            // These three fields ignore the multiple flag and always get the single contact
            // filter.
            case EntityFieldDALEx.Type_Field_Creator:
            case EntityFieldDALEx.Type_Field_Updator:
            case EntityFieldDALEx.Type_Field_Manager:
                return new FilterContactSingleSelectModel(model);
            case FilterPruductSingleSelectModel.Type_EntityProduct:
                return multiple ? new FilterPruductMultiSelectModel(model) : new FilterPruductSingleSelectModel(model);
            case FilterPruductSeriesSingleSelectModel.Type_EntityProductSeries:
                return multiple ? new FilterPruductSeriesMultiSelectModel(model) : new FilterPruductSeriesSingleSelectModel(model);
            // The two desktop request types also ignore the multiple flag.
            case FilterDesktopRequestModel.Type_DesktopRequest:
                return new FilterDesktopRequestModel(model);
            case FilterDesktopRelatedRequestModel.Type_DesktopRelatedRequest:
                return new FilterDesktopRelatedRequestModel(model);
            // Unhandled control types give null; DefaultConditionView skips such fields instead of
            // showing an empty condition.
            default:
                return null;
        }
    }
}
