/*
 * Static facade over the sales-stage entities. Every method creates a new entity for each call and
 * returns that entity's request result unchanged, so calls share no state.
 */
package net.quarora.crm.data.service;

import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.salestage.SalesStageListEntity;
import net.quarora.crm.data.entity.salestage.SalesStagePushEntity;
import net.quarora.crm.data.entity.salestage.SalesStageRestartEntity;
import net.quarora.crm.data.entity.salestage.SalesStageRollbackEntity;
import net.quarora.crm.data.entity.salestage.SalesStageSaveEntity;
import net.quarora.crm.data.entity.salestage.SalesStageStepInfoEntity;
import net.quarora.crm.data.model.SalesStageData;

/**
 * 销售阶段。querySalesStage、queryStepInfo、salesStageRestart 返回原始 json，其余返回 handleResponse 的结果（"200" 为成功）
 */
public class SalesStageService {

	public static String querySalesStage(String salesStageTypeId) {
		SalesStageListEntity entity = new SalesStageListEntity();
		return entity.request(salesStageTypeId);
	}

	public static String queryStepInfo(String salesStageTypeId, String recid, String salesStageId) {
		SalesStageStepInfoEntity entity = new SalesStageStepInfoEntity();
		return entity.request(salesStageTypeId, recid, salesStageId);
	}

	public static String salesStagePush(String recid, String typeid, String salesStageIds) {
		// Forwards to the four-argument form with an empty string as relRecid.
		return salesStagePush(recid, typeid, "", salesStageIds);
	}

	/**
	 * relRecid sits between typeid and salesStageIds, the same order the entity's request
	 * receives, so the argument positions must stay aligned.
	 */
	public static String salesStagePush(String recid, String typeid, String relRecid, String salesStageIds) {
		SalesStagePushEntity entity = new SalesStagePushEntity();
		return entity.request(recid, typeid, relRecid, salesStageIds);
	}

	public static String salesStageRollback(String recid, String typeid, String salesStageId) {
		SalesStageRollbackEntity entity = new SalesStageRollbackEntity();
		return entity.request(recid, typeid, salesStageId);
	}

	public static String salesStageRestart(String recid, String typeid) {
		SalesStageRestartEntity entity = new SalesStageRestartEntity();
		return entity.request(recid, typeid);
	}

	/**
	 * Forwards all nine arguments to SalesStageSaveEntity in order: the info type, info map and
	 * events, then the related type and its info, then flag, whose values this class does not
	 * define.
	 */
	public static String salesStageSave(String recid, String typeid, String salesStageIds, String infoTypeId, Map<String, Object> info,
										List<SalesStageData.StageEvent> events, String relaTypeId, Map<String, Object> relaInfo, int flag) {
		SalesStageSaveEntity entity = new SalesStageSaveEntity();
		return entity.request(recid, typeid, salesStageIds, infoTypeId, info, events, relaTypeId, relaInfo, flag);
	}
}
