/*
 * Describes one node of a tree list used for navigation. Each node refers to its parent by id, and
 * getTreeItemModelByPid picks a parent's direct children out of a flat list. The node name also
 * serves as the navigation label.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.widget.repository.NavigateAble;

public class TreeStructureListItem implements NavigateAble,Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 节点全名
	 */
	private String nodeName;
	
	/**
	 * 节点ID
	 */
	private String nodeId;
	
	/**
	 * 父节点ID
	 */
	private String pNodeId;
	
	/**
	 * 是否是一个叶子节点 O:否，1：是。
	 */
	private int isLeaf;

	private String showName;
	
	public static final int IS_LEAF=1;
	public static final int IsNot_LEAF=0;
	
	public static final int CAN_SELECT = 1;
	public static final int Not_SELECT = 0;
	/**
	 * Selectable by default (CAN_SELECT), while isLeaf starts at 0 (IsNot_LEAF) until it is set.
	 */
	private int canSelect=1;

	private CustomizeListItem customizeListItem;
	
	private int styleType;

	private String fullPathName;

	private String productsetcode;

	public String getProductsetcode() {
		return productsetcode;
	}

	public void setProductsetcode(String productsetcode) {
		this.productsetcode = productsetcode;
	}


	
	/**
	 * Only the node id is set here; the name, parent id, and every other field start null or 0.
	 */
	public TreeStructureListItem(String nodeId) {
		super();
		setNodeId(nodeId);
	}
	
	/***************get/set******************/
	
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

	public void setCustomizeListItem(CustomizeListItem customizeListItem) {
		this.customizeListItem = customizeListItem;
	}
	
	public CustomizeListItem getCustomizeListItem() {
		return customizeListItem;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}
	
	public int getStyleType() {
		return styleType;
	}

	public void setFullPathName(String fullPathName) {
		this.fullPathName = fullPathName;
	}

	public String getFullPathName() {
		return fullPathName;
	}

	/**
	 * Scans itemList once and keeps the original order of the matching items. It calls pid.equals
	 * on each parent id, so pid must be non-null, and a node whose parent id is null never
	 * matches. For example, with A (parent root), B (parent A) and C (parent A), pid "A" gives [B,
	 * C]. Only direct children are returned, not deeper descendants.
	 */
	public static List<TreeStructureListItem> getTreeItemModelByPid(List<TreeStructureListItem> itemList,String pid){
		List<TreeStructureListItem> list=new ArrayList<TreeStructureListItem>();
		
		for (TreeStructureListItem item:itemList) {
			if (pid.equals(item.getpNodeId())) {
				list.add(item);
			}
		}
		
		return list;
	}

	/**
	 * Uses nodeName, not showName or fullPathName, so the label is null until setNodeName is
	 * called.
	 */
	@Override
	public String getNavigateLabel() {
		return nodeName;
	}
}
