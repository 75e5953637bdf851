/*
 * Mutable holder for a chosen object: its name, start and end ints, dirty and selected flags, a
 * drawable and an outKey.
 */
package net.quarora.crm.widget.emailtextarea;

public class ChooseObjEntity {
	public String name = null;
	public int start = 0;
	public int end = 0;
	public boolean isDirty = false;
	public boolean isSelected = false;
	public TextDrawable drawable = null;
	public String outKey = null;
}
