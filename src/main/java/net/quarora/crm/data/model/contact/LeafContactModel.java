/*
 * Presents one contact as a leaf node in the contact tree. It reads the icon, name, id, department
 * and email straight from the wrapped record.
 */
package net.quarora.crm.data.model.contact;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.ContactDALExNew;

public class LeafContactModel extends BaseContactModel<ContactDALExNew>{

    public LeafContactModel(ContactDALExNew cdalen) {
        super(cdalen);
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    public String getUsericon(){
        return mDalex.getUsericon();
    }

    public String getUsername(){
        return mDalex.getUsername();
    }

    public int getUserid(){
        return mDalex.getUserid();
    }

    public String getDeptName(){
        return mDalex.getDeptname();
    }

    public String getEmailAddress() {
        // When several addresses are joined by ";", only the first is returned, e.g.
        // "first;second" gives "first"; a leading ";" makes the first piece, and so the result,
        // "".
        if (mDalex.getUseremail().contains(";")) {
            return TextUtils.split(mDalex.getUseremail(), ";")[0];
        } else
            return mDalex.getUseremail();
    }
}
