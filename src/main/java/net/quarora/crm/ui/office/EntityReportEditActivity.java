/*
 * Keeps the same viewer/copy exclusion rule while an existing report is edited. Because a stored
 * record may already hold selections, refreshView seeds each side's exclusion list with the other
 * side's current picks before it applies them. After that, listeners registered on each widget
 * keep the two sides apart as the user changes them. initView must run first, since it resolves
 * the current user and the two field names from fixed field ids.
 */
package net.quarora.crm.ui.office;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.ui.customize.CustomizeEditActivity;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactSingleSelect;

public class EntityReportEditActivity extends CustomizeEditActivity {

    /**
     * Current user's contact; it is always in both exclusion lists.
     */
    private ContactDALExNew mine;

    private String viewUserFieldName;//谁可以看
    private String copyUserFieldName;//允许抄送给谁

    /**
     * At most one of each multi/single pair is non-null, matching the widget type the container
     * built for the field.
     */
    private FormFieldContentContactMultiSelect viewUserMultiSelect;
    private FormFieldContentContactSingleSelect viewUserSingleSelect;
    private FormFieldContentContactMultiSelect copyUserMultiSelect;
    private FormFieldContentContactSingleSelect copyUserSingleSelect;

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
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // Two separate lists are used because, unlike the add form, each side starts by excluding
        // the other side's existing selection, not just the user.
        final List<ContactDALExNew> copyUserCannotSelectList = new ArrayList<>();
        final List<ContactDALExNew> viewUserCannotSelectList = new ArrayList<>();

        copyUserCannotSelectList.add(mine);
        viewUserCannotSelectList.add(mine);

        // Each branch registers the cross-update listener and then copies the loaded viewers into
        // the copy side's starting list.
        if (null != formFieldContainer.getField(viewUserFieldName)) {
            if (formFieldContainer.getField(viewUserFieldName) instanceof FormFieldContentContactMultiSelect) {
                viewUserMultiSelect = (FormFieldContentContactMultiSelect) formFieldContainer.getField(viewUserFieldName);

                viewUserMultiSelect.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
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
                // The multi widget returns a collection, so addAll is used; a null result adds
                // nothing.
                if (null != viewUserMultiSelect.getSelectedContact()) {

                    copyUserCannotSelectList.addAll(viewUserMultiSelect.getSelectedContact());
                }
            } else if (formFieldContainer.getField(viewUserFieldName) instanceof FormFieldContentContactSingleSelect) {
                viewUserSingleSelect = (FormFieldContentContactSingleSelect) formFieldContainer.getField(viewUserFieldName);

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
                // The single widget returns one contact, so add is used instead.
                if (null != viewUserSingleSelect.getSelectedContact()) {
                    copyUserCannotSelectList.add(viewUserSingleSelect.getSelectedContact());
                }
            }
        }

        // Same as the viewer block in reverse: the loaded copy recipients go into the viewers'
        // starting exclusion list.
        if (null != formFieldContainer.getField(copyUserFieldName)) {
            if (formFieldContainer.getField(copyUserFieldName) instanceof FormFieldContentContactMultiSelect) {
                copyUserMultiSelect = (FormFieldContentContactMultiSelect) formFieldContainer.getField(copyUserFieldName);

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
                if (null != copyUserMultiSelect.getSelectedContact()) {
                    viewUserCannotSelectList.addAll(copyUserMultiSelect.getSelectedContact());
                }
            } else if (formFieldContainer.getField(copyUserFieldName) instanceof FormFieldContentContactSingleSelect) {
                copyUserSingleSelect = (FormFieldContentContactSingleSelect) formFieldContainer.getField(copyUserFieldName);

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
                if (null != copyUserSingleSelect.getSelectedContact()) {
                    viewUserCannotSelectList.add(copyUserSingleSelect.getSelectedContact());
                }
            }
        }
        // Applied only after both fields are scanned, so each list already holds the other side's
        // stored picks. Example: stored viewer A with copy B and C leaves copy excluding user and
        // A, and viewers excluding user, B and C.
        if (null != copyUserSingleSelect) {
            copyUserSingleSelect.setCannotSelectMembers(copyUserCannotSelectList);
        }
        if (null != copyUserMultiSelect) {
            copyUserMultiSelect.setCannotSelectMembers(copyUserCannotSelectList);
        }
        if (null != viewUserMultiSelect) {
            viewUserMultiSelect.setCannotSelectMembers(viewUserCannotSelectList);
        }
        if (null != viewUserSingleSelect) {
            viewUserSingleSelect.setCannotSelectMembers(viewUserCannotSelectList);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
