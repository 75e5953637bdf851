package net.quarora.crm.widget.emailtextarea;

/**
 * Default chip colours of QCEmailTextArea: "dirty" chips are addresses that did not validate.
 */
public class DefaultGlobal {
	public static final int DIRTY_TEXT_BG_COLOR = 0xFFFFD6D6;
	public static final int DIRTY_SELECTED_TEXT_BG_COLOR = 0xFFE05050;
	public static final int VALID_TEXT_BG_COLOR = 0xFFDDE8F7;
	public static final int VALID_SELECTED_TEXT_BG_COLOR = 0xFF3F7FD0;
}
