package net.quarora.crm.widget.expandfield.model;

/**
 * A tree node that also says what it stands for: type 0 is a department, 1 a contact.
 */
public class MultiTypeTreeItemModel extends TreeItemModel {
	private static final long serialVersionUID = 1L;

	private int type;

	public MultiTypeTreeItemModel(String nodeId) {
		super(nodeId);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
