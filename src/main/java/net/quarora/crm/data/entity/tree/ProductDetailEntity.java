/*
 * Fetches details for product or product-set records. request passes the record ids and a type
 * flag to requestJson, and createArgs packs them into a JSON body under recids and ProductOrSet.
 * On success the parsed list replaces data.
 */
package net.quarora.crm.data.entity.tree;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailEntity extends BaseResponseEntity {
	public List<ProductDetail> data;

	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_PRODUCTSET = 1;

	/**
	 * createArgs reads the two values by position, so recIds must stay first and ProductOrSet
	 * second. ProductOrSet is meant to be TYPE_PRODUCT or TYPE_PRODUCTSET, and recIds is sent as
	 * one unchanged string.
	 */
	public String request(final String recIds, final int ProductOrSet) {
		String response = this.requestJson(recIds, ProductOrSet);
		return handleResponse(response, new OnResponseListener<ProductDetailEntity>() {
			@Override
			public void onSuccess(String message, ProductDetailEntity response) {
				// Only the success path changes state; after an error or a timeout, data keeps its
				// previous value.
				data = response.data;
			}

			@Override
			public void onError(int errorcode, String errormessage) {

			}

			@Override
			public void onTimeout() {

			}
		});
	}

	public class ProductDetail {

		String recid;
		String productname;
		String productsetid;
		String productsetname;

		public String getProductname() {
			return productname;
		}

		public String getProductId(){
			return recid;
		}

		public String getProductsetid() {
			return productsetid;
		}

		public String getProductsetname(){
			return productsetname;
		}
	}

	@Override
	protected String createArgs(Object... params) {
		String recIds = (String) params[0];
		int ProductOrSet = (Integer) params[1];
		JSONObject json = new JSONObject();
		try {
			json.put("recids", recIds);
			json.put("ProductOrSet", ProductOrSet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/Products/productdetail";
	}
}
