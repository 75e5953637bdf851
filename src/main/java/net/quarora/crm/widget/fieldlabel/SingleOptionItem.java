package net.quarora.crm.widget.fieldlabel;

import java.io.Serializable;

/**
 * One choice of a select field: the option shown in the picker, the text shown once chosen
 * (the option itself unless given) and the id that is stored.
 */
public class SingleOptionItem implements Serializable {

	private String option;
	private String text;
	private String id;
	private boolean select;

	public SingleOptionItem(String option, String id) {
		this(option, option, id);
	}

	public SingleOptionItem(String option, String text, String id) {
		this.option = option;
		this.text = text;
		this.id = id;
	}

	public String getOption() {
		return option;
	}

	public String getText() {
		return text;
	}

	public String getId() {
		return id;
	}

	/** Whether this item is the chosen one in a list showing all options. */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
