/*
 * Describes one configurable function button: its display name, code, function type, icon, route
 * path, extra key-value data, and whether the page should refresh afterwards. The string fields
 * start as "" rather than null. extradata stays null until it is set.
 */
package net.quarora.crm.data.model.customize;

import java.util.Map;

public class CustomizeFunctionButtonModel {

    /**
     * Keys that callers may look up in the extradata map; this class itself never reads them.
     */
    public static final String EXTRADATA_KEY_DSTENTITYID = "dstentityid";
    public static final String EXTRADATA_KEY_ORDERSTATUS = "status";

    /**
     * Known functionType values. The setter accepts any string, so checks against these constants
     * must match case exactly, e.g. "transform" and "copybutton" are lower case while the rest are
     * not.
     */
    public static final String FUNCTIONTYPE_CALLSERVICE = "CallService";
    public static final String FUNCTIONTYPE_ENTITYDATAOPENH5 = "EntityDataOpenH5";
    public static final String FUNCTIONTYPE_TRANSFORM = "transform";
    public static final String FUNCTIONTYPE_SAVEADDRESSBOOK = "SaveAddressBook";
    public static final String FUNCTIONTYPE_PRINTENTITY = "PrintEntity";
    public static final String FUNCTIONTYPE_COPYBUTTON = "copybutton";
    public static final String FUNCTIONTYPE_UPDATEBUTTON = "upatebutton";

    private String name = "";
    private String buttoncode = "";
    private String functionType = "";
    private String iconUrl = "";
    private String routepath = "";
    private int isrefreshpage;

    /**
     * Int resource id for a local icon, kept separately from iconUrl; it is 0 until set.
     */
    private int iconLocalSrc;

    /**
     * Stored as given, not copied, so later changes to the caller's map show through getExtradata.
     */
    private Map<String, String> extradata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconLocalSrc() {
        return iconLocalSrc;
    }

    public void setIconLocalSrc(int iconLocalSrc) {
        this.iconLocalSrc = iconLocalSrc;
    }

    public void setButtoncode(String buttoncode) {
        this.buttoncode = buttoncode;
    }

    public String getButtoncode() {
        return buttoncode;
    }

    public void setExtradata(Map<String, String> extradata) {
        this.extradata = extradata;
    }

    public Map<String, String> getExtradata() {
        return extradata;
    }

    public void setIconUrl(String iconurl) {
        this.iconUrl = iconurl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public String getRoutepath() {
        return routepath;
    }

    public void setRoutepath(String routepath) {
        this.routepath = routepath;
    }

    /**
     * Only the exact value 1 counts as true; 0, 2 or -1 all give false.
     */
    public boolean isRefreshpage() {
        return isrefreshpage == 1;
    }

    public void setIsrefreshpage(int isrefreshpage) {
        this.isrefreshpage = isrefreshpage;
    }

}
