/*
 * Keeps four kinds of base data (data dictionary, departments, products and product series) in
 * step with the server by version. createArgs sends the stored version of each sync key, and
 * request saves each returned list into its local table. A category's version record is written
 * only when that category came back with rows, so the version table and the data tables move
 * forward together.
 */
package net.quarora.crm.data.entity.basicdata;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.dalex.basedata.EntityProductDALEx;
import net.quarora.crm.data.dalex.basedata.EntityProductSeriesDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicDataEntity extends BaseResponseEntity{
	
	 /**
	  * Filled from the response with the returned rows for each category plus the version records
	  * that go with them.
	  */
	 public BasicFieldData data;
		@Override
		protected String createArgs(Object... params) {
			// Sync keys whose local versions are sent. A key added here has its version sent, but
			// its rows are stored only if onSuccess handles that category.
			List<String> list = new ArrayList<String>();
			list.clear();
			list.add(VersionDALEx.DataDicSync);//数据字典
			list.add(VersionDALEx.DeptSync);//部门列表
			list.add(VersionDALEx.ProductSync);//产品列表
			list.add(VersionDALEx.ProductSeriesSync);//产品系列
			JSONObject object = new JSONObject();
			try {
				JSONObject ver = new JSONObject();
				for (String key : list){
					VersionDALEx versionDALEx=VersionDALEx.get().queryBySynckey(key);
					// A key with no stored record is sent with version 0.
					ver.put( key,versionDALEx==null?0:versionDALEx.getRecversion());
				}
				object.put("VersionKey", ver);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    return object.toString();
		}
        public String request(){
        	return handleResponseWithOutCheckVersion(requestJson(), new BaseResponseEntity.OnResponseListener<BasicDataEntity>() {
				@Override
				public void onSuccess(String url, BasicDataEntity entity) {
					if(entity.data!=null&&entity.data.version!=null&&entity.data.version.size()!=0){
						// Indexes the returned version records by sync key, so each category that
						// is saved can pick out its own record.
						Map<String,VersionDALEx> boVersionDic = new HashMap<String, VersionDALEx>();
						List<VersionDALEx> boVersion = new ArrayList<VersionDALEx>();
						for (VersionDALEx record : entity.data.version) {
							boVersionDic.put(record.getSynckey(), record);
						}
						if(entity.data.dept!=null&&entity.data.dept.size()>0){
							EntityDeptDALEx.get().saveOrUpdate(entity.data.dept);
							boVersion.add(boVersionDic.get(VersionDALEx.DeptSync));
						}
						if(entity.data.datadic!=null&&entity.data.datadic.size()>0){
							EntityDataDicDALEx.get().saveOrUpdate(entity.data.datadic);
							boVersion.add(boVersionDic.get(VersionDALEx.DataDicSync));
						}
						if(entity.data.product!=null&&entity.data.product.size()>0){
							EntityProductDALEx.get().saveOrUpdate(entity.data.product);
							boVersion.add(boVersionDic.get(VersionDALEx.ProductSync));
						}
						if(entity.data.productserial!=null&&entity.data.productserial.size()>0){
							// Product series are cleared before saving, so the table then holds
							// only the returned series and not a merge with older rows.
							EntityProductSeriesDALEx.get().clearAllData();
							EntityProductSeriesDALEx.get().saveOrUpdate(entity.data.productserial);
							boVersion.add(boVersionDic.get(VersionDALEx.ProductSeriesSync));
						}
						boVersionDic.clear();
						// Only the versions of categories that returned rows are written. A
						// category that came back empty keeps its old version and sends it again
						// next time.
						VersionDALEx.get().saveOrUpdate(boVersion);
					}else{
						return;
					}
				}

				@Override
				public void onError(int errorCode, String url) {

				}

				@Override
				public void onTimeout() {
					Logger.d("请求超时");
				}
			});
        }
        public class BasicFieldData {
        	List<EntityDeptDALEx> dept;
			List<EntityDataDicDALEx> datadic;
			List<EntityProductDALEx> product;
			List<EntityProductSeriesDALEx> productserial;
			List<VersionDALEx> version;
		}


		@Override
		protected String makeUrl() {
			return "http://crm.example:701/api/basicdata/syncbasic";
		}
}
