/*
 * Loads one page of the product tree, with product sets and products mixed, as tree rows. request
 * sends the search and paging values through requestJson, and createArgs turns them into a JSON
 * body with a fixed page size. request then parses the reply itself: it handles the error codes
 * first, then turns each pagedata entry into a TreeStructureListItem. setStyleConfig has to be
 * called before request, because product rows are built only from that config.
 */
package net.quarora.crm.data.entity.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.TreeStructureListItem;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTreeEntity extends BaseResponseEntity {
	public List<TreeStructureListItem> list;

	/**
	 * Display keys for the configured view style, matched by index to the style's field key list.
	 * Only setStyleConfig sets them.
	 */
	private List<String> itemKeys;

	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_PRODUCTSET = 1;

	private EntityListConfigDALEx styleConfig;

	public static final int PAGECOUNT = 20;

	/**
	 * The argument order here differs from the order passed to requestJson. createArgs reads
	 * positions 0 to 7 as IsTopSet, PSetId, SearchKey, IncludeFilter, unusedFlag, ExcludeFilter,
	 * PageIndex and IsProductSetOnly, so the two must change together. Returns TAG_SUCCESS, the
	 * server message on failure, an empty string after the re-login or expiry handling, or a
	 * localized parse-error text.
	 */
	public String request(final int IsProductSetOnly, final int IsTopSet, final String PSetId, final String SearchKey,
			final String IncludeFilter, final int unusedFlag, final String ExcludeFilter, final int PageIndex) {

		String response = this.requestJson(IsTopSet, PSetId, SearchKey, IncludeFilter, unusedFlag, ExcludeFilter, PageIndex, IsProductSetOnly);

		String errorMessage = "";
		try {
			JSONObject result;
			result = new JSONObject(response);

			// If error_code or error_msg is missing, a JSONException is thrown and the parse-error
			// text is returned. Any code other than the three checked goes on to parsing.
			int errorCode = result.getInt("error_code");
			String errorMsg = result.getString("error_msg");

			if (errorCode == Code_Fail) {
				return errorMsg;
			} else if (errorCode == Code_Session) {
				new SystemLogicHelper().runReLogin();
				return "";
			} else if (errorCode == Code_OutOfDate) {
				new SystemLogicHelper().runOutOfDate();
				return "";
			}

			JSONObject dataObj = result.getJSONObject("data");				// data
			JSONArray pageDataArray = dataObj.getJSONArray("pagedata");		// pageData

			if (pageDataArray != null) {

				// Sets and products are collected apart so that every set comes before every
				// product. For example, server order product A, set B, product C gives B, A, C.
				List<TreeStructureListItem> productSetList = new ArrayList<TreeStructureListItem>();
				List<TreeStructureListItem> productList = new ArrayList<TreeStructureListItem>();

				for (int i = 0; i < pageDataArray.length(); i++) {
					JSONObject jsonObject = pageDataArray.getJSONObject(i);

					int SetorProduct = jsonObject.getInt("setorproduct");			// setorproduct
					// optInt gives 0 when childrencount is absent, so such a set is marked as a
					// leaf.
					int childrencount = jsonObject.optInt("childrencount");			// childrencount

					String productsetidOrProductId = jsonObject.getString("productsetid");		// productsetid
					String productsetnameOrProductName = jsonObject.getString("productsetname");// productsetname
					// The value is discarded, but the key is still required, since getString
					// throws when it is absent.
					jsonObject.getString("productsetname_pinyin");	// productsetname_pinyin
					String pproductsetid = jsonObject.getString("pproductsetid");			// pproductsetid
					String productsetcode = jsonObject.getString("productsetcode");			// productsetcode
					String fullPathName = jsonObject.getString("fullpathname");

					if (SetorProduct == TYPE_PRODUCTSET) {
						TreeStructureListItem treeStructureListItem = new TreeStructureListItem(productsetidOrProductId);
						treeStructureListItem.setNodeName(productsetnameOrProductName);
						// With IsProductSetOnly at 0, set rows are marked not selectable while
						// product rows are selectable. Otherwise canSelect keeps the item's
						// default.
						if (IsProductSetOnly == 0) {
							treeStructureListItem.setCanSelect(0);
						}

						treeStructureListItem.setIsLeaf(childrencount == 0 ? 1 : 0);
						treeStructureListItem.setShowName(productsetnameOrProductName);
						treeStructureListItem.setProductsetcode(productsetcode);
						treeStructureListItem.setFullPathName(fullPathName);
						treeStructureListItem.setpNodeId(pproductsetid);
						CustomizeListItem customizeListItem = new CustomizeListItem();
						Map<String, String> value = new LinkedHashMap<String, String>();
						value.put("key1", productsetnameOrProductName);				// productsetname----key1
						customizeListItem.setItemId(productsetidOrProductId);	// productsetid----itemid
						customizeListItem.setValue(value);
						treeStructureListItem.setCustomizeListItem(customizeListItem);
						treeStructureListItem.setStyleType(200);
						productSetList.add(treeStructureListItem);

					} else {
						// Every product entry needs a productdetail object; if one is missing, the
						// whole page fails to parse.
						JSONObject productDetail = jsonObject.getJSONObject("productdetail");			// productdetail

						TreeStructureListItem treeStructureListItem = new TreeStructureListItem(productsetidOrProductId);
						treeStructureListItem.setNodeName(productsetnameOrProductName);
						treeStructureListItem.setCanSelect(1);
						treeStructureListItem.setIsLeaf(1);
						treeStructureListItem.setShowName(productsetnameOrProductName);//产品名称
						treeStructureListItem.setFullPathName(fullPathName);
						treeStructureListItem.setpNodeId(pproductsetid);
						treeStructureListItem.setProductsetcode(productsetcode);
						CustomizeListItem customizeListItem = new CustomizeListItem();
						Map<String, String> value = new LinkedHashMap<String, String>();

						Map<String, String> keyvalue = new LinkedHashMap<String, String>();
						// Products are added only inside this branch, so with no style config
						// every product entry is dropped.
						if (styleConfig != null) {
							for (int j = 0; j < styleConfig.getFieldkeyList().size(); j++) {
								// For a field key such as t265, the value comes from t265_name
								// first, then from t265. It becomes an empty string when both are
								// absent or hold the text null.
								Object fieldNameValue = productDetail.opt(styleConfig.getFieldkeyList().get(j) + "_name");
								/**
								 * 通过网络获取下来的数据在数据库存储的是key为（t265,name）,显示时候应该为(name,t265)
								 * 通过此策略转换
								 * */
								keyvalue.put(itemKeys.get(j), styleConfig.getFieldkeyList().get(j));
								if (fieldNameValue == null || fieldNameValue.toString().equals("null")) {
									fieldNameValue = productDetail.opt(styleConfig.getFieldkeyList().get(j));
									if (fieldNameValue == null || fieldNameValue.toString().equals("null")) {
										value.put(itemKeys.get(j), "");
									} else {
										value.put(itemKeys.get(j), fieldNameValue.toString());
									}
								} else {
									value.put(itemKeys.get(j), fieldNameValue.toString());
								}
							}

							customizeListItem.setItemId(productsetidOrProductId);
							customizeListItem.setValue(value);
							customizeListItem.setKeyValue(keyvalue);
							treeStructureListItem.setCustomizeListItem(customizeListItem);
							// Product rows use the configured view style id rather than the fixed
							// 200 used for set rows.
							treeStructureListItem.setStyleType(styleConfig.getViewstyleid());
							productList.add(treeStructureListItem);
						}
					}

				}
				if (list == null) {
					list = new ArrayList<TreeStructureListItem>();
				}
				// Clearing first makes each call replace the previous page instead of appending to
				// it.
				list.clear();
				list.addAll(productSetList);
				list.addAll(productList);
			}

			return BaseResponseEntity.TAG_SUCCESS;

		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = CrmAppContext.getContext().getString(R.string.alert_parsedatafailed);
		}

		return errorMessage;
	}

	@Override
	protected String createArgs(Object... params) {
		int IsTopSet = (Integer) params[0];
		String PSetId = (String) params[1];
		// A null SearchKey, IncludeFilter or ExcludeFilter is sent as an empty string.
		String SearchKey = "";
		if (params[2] != null) {
			SearchKey = (String) params[2];
		}
		String IncludeFilter = "";
		if (params[3] != null) {
			IncludeFilter = (String) params[3];
		}
		// position 4 is read but not sent
		((Integer) params[4]).intValue();
		String ExcludeFilter = "";
		if (params[5] != null) {
			ExcludeFilter = (String) params[5];
		}
		int PageIndex = (Integer) params[6];
		int IsProductSetOnly = (Integer) params[7];
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("IsTopSet", IsTopSet);
			jsonObject.put("PSetId", PSetId);
			jsonObject.put("SearchKey", SearchKey);
			jsonObject.put("IncludeFilter", IncludeFilter);
			jsonObject.put("IsProductSetOnly", IsProductSetOnly);
			jsonObject.put("ExcludeFilter", ExcludeFilter);
			jsonObject.put("PageIndex", PageIndex);
			jsonObject.put("PageCount", PAGECOUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * A null config is ignored and keeps any earlier config and keys. The keys are requested for
	 * as many entries as the field key list has, so index j in request lines up with both lists.
	 */
	public void setStyleConfig(EntityListConfigDALEx styleConfig) {
		if (styleConfig != null) {
			this.styleConfig = styleConfig;
			itemKeys = CustomizeListItem.getCustomizeListKeysByStyleId(styleConfig.getViewstyleid(), styleConfig
					.getFieldkeyList().size());
		}

	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/Products/searchproductformobile";
	}
}
