/*
 * Holds the string codes for workflow choice actions: a single decimal digit from "0" to "9" for
 * each action, and "-1" for edit.
 */
package net.quarora.crm.ui.workflow;

public class WorkflowChoicestatusConstant {
    public static final String CANALLOW = "1"; // 同意
    public static final String CANREBACK = "2"; //重新提交
    public static final String CANTERMINATE = "3"; //终止申请
    public static final String CANREJECT = "0";  //驳回申请
    public static final String CANLUNCH = "4"; //申请
    public static final String TRANSLATE = "5"; //转发
    public static final String HAVEIDEA = "6"; //有意见
    public static final String NOIDEA = "7"; //无意见
    public static final String ALLOWSIGN = "8"; //同意签名
    public static final String COMMUNICATIONSIGN = "9"; //沟通签名
    public static final String EDIT = "-1"; //编辑
}
