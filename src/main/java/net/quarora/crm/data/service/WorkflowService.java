/*
 * Static wrappers that each build a new workflow entity and return the output of its requestJson.
 * They do not go through handleResponse, so parsing the reply and checking errors are left to the
 * caller.
 */
package net.quarora.crm.data.service;

import java.util.Map;

import net.quarora.crm.data.entity.workflow.WorkflowAddCaseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAddCaseItemEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAuditCaseItemEntity;
import net.quarora.crm.data.entity.workflow.WorkflowNextNodeEntity;

/**
 * 审批流程。各方法返回原始 json，由调用方用对应的 entity 处理
 */
public class WorkflowService {

	public static String workflowAddCase(String flowid, String entityid, String recid, String relentityid, String relrecid, Map<String, Object> casedata) {
		return new WorkflowAddCaseEntity().requestJson(flowid, entityid, recid, relentityid, relrecid, casedata);
	}

	public static String workflowNextNodeData(String caseid) {
		return new WorkflowNextNodeEntity().requestJson(caseid);
	}

	/**
	 * caseid and nodenum pick the node, as in workflowAuditCaseItemList; the users, remark and
	 * casedata are passed through as given.
	 */
	public static String workflowAddCaseItem(String caseid, int nodenum, String handleuser, String copyuser, String remark, Map<String, Object> casedata) {
		return new WorkflowAddCaseItemEntity().requestJson(caseid, nodenum, handleuser, copyuser, remark, casedata);
	}

	public static String workflowAuditCaseItemList(String caseid, int nodenum, String suggest, int choicestatus, Map<String, Object> casedata) {
		return new WorkflowAuditCaseItemEntity().requestJson(caseid, nodenum, suggest, choicestatus, casedata);
	}
}
