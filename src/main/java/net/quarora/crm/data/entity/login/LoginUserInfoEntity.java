/*
 * Loads the logged-in user's records and the role and vocation lists from the server with an empty
 * body, then stores them in the local database on success. Users go through saveOrUpdate, keeping
 * the current user's local language type. Roles and vocations replace their tables only when the
 * reply holds at least one entry, so an empty or missing list leaves the stored rows as they are.
 */
package net.quarora.crm.data.entity.login;

import android.text.TextUtils;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.EntityRolesDALEx;
import net.quarora.crm.data.dalex.basedata.EntityVocationDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 获取登陆用户的用户、角色和行业信息
 */
public class LoginUserInfoEntity extends BaseResponseEntity{
	
	public TempData data;//解析data字段
	
	public String request(){
		return handleResponseWithOutCheckVersion(requestJson(), new OnResponseListener<LoginUserInfoEntity>() {

			@Override
			public void onSuccess(String responseInfo, LoginUserInfoEntity result) {

				if(result.data != null && result.data.user != null && result.data.user.length >0 ){

					UserDalex currentUser =UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount());

					// The current user is found by the last original account id. When it has a
					// language type, each incoming user whose id matches takes that language type
					// before saving.
					if(currentUser != null && !TextUtils.isEmpty(currentUser.getLanguagetype()) ){//保留本地的语言偏好
						for (UserDalex dalex : result.data.user  ) {
							if(dalex.getUserid() == currentUser.getUserid() ){
								dalex.setLanguagetype(currentUser.getLanguagetype());
							}
						}
					}

					UserDalex.get().saveOrUpdate(result.data.user );//存入数据库

				}

				if(result.data != null && result.data.role != null && result.data.role.length>0){
					// Clearing before saving drops any stored role the server no longer returns.
					EntityRolesDALEx.get().clearAllData();  //删除以前 角色信息
					EntityRolesDALEx.get().saveOrUpdate(result.data.role);
				}

				if(result.data != null && result.data.vocation != null && result.data.vocation.length>0){
					EntityVocationDALEx.get().clearAllData();//删除以前 行业信息
					EntityVocationDALEx.get().saveOrUpdate(result.data.vocation );
				}



			}

			@Override
			public void onError(int code, String responseInfo) {

			}

			@Override
			public void onTimeout() {

			}
		});
	}
	
	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/account/userinfo";
	}

	@Override
	protected String createArgs(Object... args) {
		// The body is an empty string, not an empty JSON object.
		return "";
	}
	
	public class TempData{
		
		public EntityRolesDALEx[] role;		//角色列表
		
		public EntityVocationDALEx[] vocation;	//行业信息

		public UserDalex[] user;
	}


}
