/*
 * Holds one person's display data plus a kind that is fixed at construction, and orders people by
 * pinyin. compareTo puts entries whose pinyin starts with an ASCII letter before all others. It
 * then compares the rest case-insensitively.
 */
package net.quarora.crm.data.model.contact;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;

public class ContactModel implements Serializable,Comparable<ContactModel> {

    /**
     * Only the constructor sets modeltype and there is no setter, so an instance's kind never
     * changes; any int is accepted, not just these three.
     */
    public static final int Type_Add = 0;
    public static final int Type_Delete = 1;
    public static final int Type_Normal = 2;

    private int modeltype;

    private String icon;
    private String name;
    private String userid;
    private String mobile;
    private String pinyin;

    public ContactModel(int type) {
        modeltype = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getModeltype() {
        return modeltype;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public int compareTo(@NonNull ContactModel o) {
        String ownPinyin = this.getPinyin();
        String otherPinyin = o.getPinyin();

        // Example: comparing "zhang" with "#abc", only "zhang" starts with a letter, so it sorts
        // first even though "z" comes late in the alphabet.
        if(!letters(ownPinyin) && letters(otherPinyin)) {
            return 1;
        } else if(letters(ownPinyin) && !letters(otherPinyin)) {
            return -1;
        }

        // Reached when both or neither value starts with a letter; a null pinyin compares as "",
        // so it sorts before any non-empty value.
        return (ownPinyin == null ? "" : ownPinyin).compareToIgnoreCase(otherPinyin == null ? "" : otherPinyin);
    }

    /**
     * True only for a non-empty string whose first char is an ASCII letter; null, empty, digits
     * and Chinese characters all give false.
     */
    private boolean letters(String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }
        char c = str.charAt(0);
        if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')){
            return true;
        }
        return false;
    }
}
