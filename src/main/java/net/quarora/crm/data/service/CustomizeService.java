/*
 * Static wrappers for custom data item requests: single and batch add, edit, likes on dynamics and
 * page dynamics, and duplicate checks. Each call makes a fresh entity and hands back its response
 * string unchanged, so parsing and error handling are left to the caller and the entity.
 */
package net.quarora.crm.data.service;

import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.customize.CustomizeAddDynamicPraiseEntity;
import net.quarora.crm.data.entity.customize.CustomizeAddEntity;
import net.quarora.crm.data.entity.customize.CustomizeAddListEntity;
import net.quarora.crm.data.entity.customize.CustomizeAddPageDynamicPraiseEntity;
import net.quarora.crm.data.entity.customize.CustomizeEditEntity;
import net.quarora.crm.data.entity.customize.CustomizeSearchRepeatEntity;
import net.quarora.crm.data.model.customize.CustomizeItem;

/**
 * 自定义数据项相关接口
 */
public class CustomizeService {

	/**
	 * 新增自定义数据项
	 * @param iscreatecustomize
	 * @param title
	 * @param content
	 * @param fields
	 * @param crmrecords
	 * @return
	 */
	public static String customizeAdd(String iscreatecustomize, String title, String content, Map<String, Object> fields, Map<String, Object> crmrecords, String userId) {
		// The field and record maps go straight to the entity; their keys and value types must
		// match what the entity serialises. userId is passed last, although the comment above does
		// not list it.
		CustomizeAddEntity entity = new CustomizeAddEntity();
		return entity.request(iscreatecustomize, title, content, fields, crmrecords, userId);
	}
	
	
	/**
	 * 批量新增自定义数据项
	 * @param addlist
	 * @return
	 */
	public static String customizeAddList(List<CustomizeItem> addlist){
		// The whole list goes out in one request, so one failure string covers the batch.
		CustomizeAddListEntity entity = new CustomizeAddListEntity();
		return entity.request(addlist);
	}

	/**
	 * 修改自定义数据项
	 * @param customizeId
	 * @param title
	 * @param fields
	 * @return
	 */
	public static String customizeEdit(String customizeId, String title, Map<String, Object> fields) {
		// Only the id, title and fields are sent; content and related records cannot be changed
		// through this call.
		CustomizeEditEntity entity = new CustomizeEditEntity();
		return entity.request(customizeId, title, fields);
	}
	
	/**
	 * 添加动态的赞
	 * @param dynamicId
	 * @return
	 */
	public static String addDynamicPraise(String dynamicId){
		// Uses a different entity from addPageDynamicPraise, so the two likes go through separate
		// requests even with the same id.
		CustomizeAddDynamicPraiseEntity entity = new CustomizeAddDynamicPraiseEntity();
		return entity.request(dynamicId);
	}
	
	/**
	 * 添加Page动态的赞
	 * @param dynamicId
	 * @return
	 */
	public static String addPageDynamicPraise(String dynamicId){
		CustomizeAddPageDynamicPraiseEntity entity = new CustomizeAddPageDynamicPraiseEntity();
		return entity.request(dynamicId);
	}
	
	
	/**
	 * The type, the text to check and the numeric check type go through unchanged; reading the
	 * result string is up to the caller.
	 */
	public static String checkRepeat(String infotype, String checkstring, int checktype){
		CustomizeSearchRepeatEntity entity = new CustomizeSearchRepeatEntity();
		return entity.request(infotype, checkstring, checktype);
	}
	

}
