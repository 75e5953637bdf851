/*
 * A serializable tree node is held as a flat record: its own id, its parent's id in pNodeId,
 * display names, and int flags for leaf and selectable. getTreeItemModelByPid rebuilds one level
 * of the tree from a flat list by matching parent ids.
 */
package net.quarora.crm.widget.expandfield.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.widget.repository.NavigateAble;

public class TreeItemModel implements NavigateAble, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int CAN_SELECT = 1;
	public static final int Not_SELECT = 0;
	public static final int IS_LEAF = 1;
	public static final int IsNot_LEAF = 0;
	private String nodeName;
	private String nodeId;
	private String pNodeId;
	/**
	 * Defaults to 0, which equals IsNot_LEAF, until setIsLeaf is called.
	 */
	private int isLeaf;
	private String showName;
	/**
	 * Nodes are selectable unless setCanSelect(Not_SELECT) is called.
	 */
	private int canSelect = CAN_SELECT;
	
	
	public TreeItemModel(String nodeId) {
		super();
		this.setNodeId(nodeId);
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getpNodeId() {
		return pNodeId;
	}
	public void setpNodeId(String pNodeId) {
		this.pNodeId = pNodeId;
	}
	public int getIsLeaf() {
		return isLeaf;
	}
	public void setIsLeaf(int isLeaf) {
		this.isLeaf = isLeaf;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	
	
	public int getCanSelect() {
		return canSelect;
	}
	public void setCanSelect(int canSelect) {
		this.canSelect = canSelect;
	}
	
	@Override
	public String getNavigateLabel() {
		return nodeName;
	}
	
	
	/**
	 * pid must be non-null. Items whose pNodeId is null never match. For example, with pNodeIds
	 * "a", "b", "a" and pid "a", the result holds the first and third items in input order.
	 */
	public static List<TreeItemModel> getTreeItemModelByPid(List<TreeItemModel> treeItemModel,String pid){
		List<TreeItemModel> list=new ArrayList<TreeItemModel>();
		for(TreeItemModel item:treeItemModel){
			if(pid.equals(item.getpNodeId())){
				list.add(item);
			}
		}
		return list;
	}
	
	

}
