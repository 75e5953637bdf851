/*
 * Gives the current user's report form two rules: a contact chosen as a viewer cannot also be
 * chosen as a copy recipient, and the reverse. For the daily-report entity, it also rejects a
 * report date later than today. initView resolves the current user and the field names from fixed
 * field ids, and refreshView then wires whatever viewer and copy widgets the form container built.
 * The two widgets share exclusion state through listeners that push each side's current selection,
 * plus the user, into the other side's cannot-select list.
 */
package net.quarora.crm.ui.office;

import android.os.Bundle;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDate;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

/**
 * 自定义实体 写报告：可查看人与抄送人互相排除，指定实体的报告日期不可超过当日
 */
public class EntityReportAddActivity extends CustomizeAddActivity {


    /**
     * Contact record of the current user, looked up by the last original account; it goes into
     * every exclusion list so the user can never pick themselves.
     */
    private ContactDALExNew mine;

    /**
     * Both field names are resolved in initView and used as keys into formFieldContainer;
     * refreshView relies on them being set first.
     */
    private String viewUserFieldName;//谁可以看
    private String copyUserFieldName;//允许抄送给谁

    /**
     * Of each multi/single pair, at most one is assigned, matching the widget type the container
     * created for that field; the other stays null, so every cross-update checks both.
     */
    private FormFieldContentContactMultiSelect viewUserMultiSelect;
    private FormFieldContentContactSingleSelect viewUserSingleSelect;
    private FormFieldContentContactMultiSelect copyUserMultiSelect;
    private FormFieldContentContactSingleSelect copyUserSingleSelect;

    /**
     * Key of the report-date field, only consulted when the entity is the daily report.
     */
    private String reportDateFieldName;//日期字段名
    private FormFieldContentDate reportdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mine = ContactDALExNew.get().findById(CrmAppContext.getInstance().getLastOriginalAccount());
        viewUserFieldName = ((EntityFieldDALEx) EntityFieldDALEx.get().findById(EntityFieldDALEx.FIELDID_VIEWUSER)).getFieldname();
        copyUserFieldName = ((EntityFieldDALEx) EntityFieldDALEx.get().findById(EntityFieldDALEx.FIELDID_COPYUSER)).getFieldname();
        // Resolved for every entity, even though only the daily entity uses it.
        reportDateFieldName = ((EntityFieldDALEx) EntityFieldDALEx.get().findById(EntityFieldDALEx.FIELDID_DAILY_REPORTDATE)).getFieldname();

    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // One list instance holding only the user is handed to both the viewer and copy widgets as
        // their starting exclusion.
        final List<ContactDALExNew> cannotSelectList = new ArrayList<>();
        cannotSelectList.add(mine);
        if (null != formFieldContainer.getField(viewUserFieldName)) {
            if (formFieldContainer.getField(viewUserFieldName) instanceof FormFieldContentContactMultiSelect) {
                viewUserMultiSelect = (FormFieldContentContactMultiSelect) formFieldContainer.getField(viewUserFieldName);
                viewUserMultiSelect.setCannotSelectMembers(cannotSelectList);

                // The listener reads the copy widget fields when it fires, not when it is
                // registered, so copy widgets assigned later in this method are still reached.
                viewUserMultiSelect.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                    @Override
                    public void selectedMembersUpdate(List<ContactDALExNew> members) {
                        // The update list gets the user appended so the user stays excluded.
                        // Example: viewers A and B give copy widgets the exclusion A, B, user.
                        members.add(mine);
                        if (null != copyUserSingleSelect) {
                            copyUserSingleSelect.setCannotSelectMembers(members);
                        }
                        if (null != copyUserMultiSelect) {
                            copyUserMultiSelect.setCannotSelectMembers(members);
                        }
                    }
                });
            } else if (formFieldContainer.getField(viewUserFieldName) instanceof FormFieldContentContactSingleSelect) {
                viewUserSingleSelect = (FormFieldContentContactSingleSelect) formFieldContainer.getField(viewUserFieldName);
                viewUserSingleSelect.setCannotSelectMembers(cannotSelectList);

                viewUserSingleSelect.setOnMemberChangedListener(new FormFieldContentContactSingleSelect.OnMemberChangedListener() {
                    @Override
                    public void selectedMembersUpdate(List<ContactDALExNew> members) {
                        members.add(mine);
                        if (null != copyUserSingleSelect) {
                            copyUserSingleSelect.setCannotSelectMembers(members);
                        }
                        if (null != copyUserMultiSelect) {
                            copyUserMultiSelect.setCannotSelectMembers(members);
                        }
                    }
                });
            }
        }

        if (null != formFieldContainer.getField(copyUserFieldName)) {
            if (formFieldContainer.getField(copyUserFieldName) instanceof FormFieldContentContactMultiSelect) {
                copyUserMultiSelect = (FormFieldContentContactMultiSelect) formFieldContainer.getField(copyUserFieldName);
                copyUserMultiSelect.setCannotSelectMembers(cannotSelectList);

                // Mirror of the viewer listeners: copy selections plus the user become the viewer
                // widgets' exclusion list. Example: copy to C gives viewers the exclusion C, user.
                copyUserMultiSelect.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                    @Override
                    public void selectedMembersUpdate(List<ContactDALExNew> members) {
                        members.add(mine);
                        if (null != viewUserMultiSelect) {
                            viewUserMultiSelect.setCannotSelectMembers(members);
                        }
                        if (null != viewUserSingleSelect) {
                            viewUserSingleSelect.setCannotSelectMembers(members);
                        }
                    }
                });
            } else if (formFieldContainer.getField(copyUserFieldName) instanceof FormFieldContentContactSingleSelect) {
                copyUserSingleSelect = (FormFieldContentContactSingleSelect) formFieldContainer.getField(copyUserFieldName);
                copyUserSingleSelect.setCannotSelectMembers(cannotSelectList);

                copyUserSingleSelect.setOnMemberChangedListener(new FormFieldContentContactSingleSelect.OnMemberChangedListener() {
                    @Override
                    public void selectedMembersUpdate(List<ContactDALExNew> members) {
                        members.add(mine);
                        if (null != viewUserMultiSelect) {
                            viewUserMultiSelect.setCannotSelectMembers(members);
                        }
                        if (null != viewUserSingleSelect) {
                            viewUserSingleSelect.setCannotSelectMembers(members);
                        }
                    }
                });
            }
        }

        // entityId comes from the superclass. The early return only skips the date rule, since it
        // is the last step of this method.
        if (entityId.equals(EntityDALEx.Entity_Daily)) {
            if(null==formFieldContainer.getField(reportDateFieldName))
                return;

            if (formFieldContainer.getField(reportDateFieldName) instanceof FormFieldContentDate) {
                reportdate = (FormFieldContentDate) formFieldContainer.getField(reportDateFieldName);
                reportdate.setOnDatePickedListener(new FormFieldContentDate.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(String year, String month, String day) {
                        // Today and the picked date are both built as text and padded with the
                        // same midnight time, so the comparison is by day only.
                        String nowDatetime = CoreTimeUtils.transformLongToDate("yyyy-MM-dd", System.currentTimeMillis());
                        String selectDateary = year + "-" + month + "-" + day;

                        // A result of 1 is treated as the picked date being after today. For
                        // example, picking tomorrow shows the warning, while picking today or an
                        // earlier day leaves the value as picked.
                        if(CoreTimeUtils.compare_date(selectDateary+" 00:00:00",nowDatetime+" 00:00:00")==1){
                            onToast(new OnDismissCallbackListener("所选择日期已超过当日，请重新选择",1) {
                                @Override
                                public void onCallback() {
                                    super.onCallback();
                                    // Runs when the warning is dismissed and puts the field back
                                    // to today's yyyy-MM-dd string.
                                    reportdate.setValue(nowDatetime);
                                }
                            });
                        }
                    }
                });

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
