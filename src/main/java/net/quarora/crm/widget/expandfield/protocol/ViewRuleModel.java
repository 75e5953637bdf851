/*
 * Holds how a field is displayed: its read-only flag, visibility and layout style, read from a map
 * by the constructor. A separate vocation setting can override visibility. Another flag records
 * whether the field was ever marked writable through setIsreadonly.
 */
package net.quarora.crm.widget.expandfield.protocol;

import java.util.Map;

public class ViewRuleModel {

	public static final String IsVisible = "isVisible";
	public static final String IsReadOnly = "isReadOnly";
	public static final String Style = "style";

	public static final int Not_ReadOnly = 0;// 非只读
	public static final int ReadOnly = 1; // 只读
	public static final int Not_Visible = 0;// 隐藏
	public static final int Visible = 1; // 显示
	public static final int Style_Vertical = 1; // 竖向样式
	public static final int Style_Horizontal = 0; // 横向样式
	public static final int Style_NoLabel = 2; //不显示字段名称样式

	public static final int VocationVisible_Visible = 1;//控制字段根据职业控制
	public static final int VocationVisible_InVisible = 0;//控制字段根据职业控制
	public static final int VocationVisible_NotInit = 2;//控制字段根据职业控制

	private int isreadonly;
	private int isvisible;
	private int style;
	private int isVocationVisible = VocationVisible_NotInit;// 控制字段根据职业控制
	private boolean isReadOnlyByJSValid = false; //根据JS改变只读属性是否有效

	public ViewRuleModel() {
	}

	/**
	 * Map values must be Integers for the casts. Read-only goes through setIsreadonly so that the
	 * flag is set when the value is 0; if the key is absent, the flag stays false even though
	 * isreadonly is 0.
	 */
	public ViewRuleModel(Map<String, Object> map) {
		if (map == null || map.size() == 0)
			return;
		if (map.get(IsReadOnly) != null) {
			this.isreadonly = (int) map.get(IsReadOnly);
			setIsreadonly(this.isreadonly);
		}
		if (map.get(IsVisible) != null) {
			this.isvisible = (int) map.get(IsVisible);
		}
		if (map.get(Style) != null) {
			this.style = (int) map.get(Style);
		}
	}

	public int getIsreadonly() {
		return isreadonly;
	}

	/**
	 * Once Not_ReadOnly has been passed, the flag stays true; later calls never clear it.
	 */
	public void setIsreadonly(int isreadonly) {
		this.isreadonly = isreadonly;
		if (isreadonly == Not_ReadOnly){
			isReadOnlyByJSValid = true;
		}
	}

	/**
	 * Changes only isreadonly and leaves the flag as it was.
	 */
	public void updateIsReadOnlyByJS(int readOnly) {
		this.isreadonly = readOnly;
	}

	/**
	 * When isVocationVisible is Visible or InVisible, it takes precedence over isvisible; for
	 * example, isvisible 0 with vocation 1 returns 1. NotInit, or any other value, returns
	 * isvisible.
	 */
	public int getIsvisible() {
		if (isVocationVisible == VocationVisible_NotInit) {
			return isvisible;
		} else if (isVocationVisible == VocationVisible_Visible) {
			return VocationVisible_Visible;
		} else if (isVocationVisible == VocationVisible_InVisible) {
			return ViewRuleModel.Not_Visible;
		}
		return isvisible;
	}

	public void setIsvisible(int isvisible) {
		this.isvisible = isvisible;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getIsVocationVisible() {
		return isVocationVisible;
	}

	public void setIsVocationVisible(int isVocationVisible) {
		this.isVocationVisible = isVocationVisible;
	}

	public boolean getIsReadOnlyByJsValid() {
		return isReadOnlyByJSValid;
	}
}
