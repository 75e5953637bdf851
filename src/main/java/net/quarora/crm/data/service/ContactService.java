/*
 * Static wrappers for contact requests. Only the photo update turns its result into a fixed pass
 * or fail string; the other two return the raw response.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.contact.ContactsInfoEntityNew;
import net.quarora.crm.data.entity.contact.ContactsListInPowerRangeEntity;
import net.quarora.crm.data.entity.contact.UpdateUserPhotoEntity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ContactService {

	public static String getContactProxyNew(){
		ContactsInfoEntityNew entity = new ContactsInfoEntityNew();
		return entity.request();
	}
	
	public static String updateUserPhoto(String imgcode){
		UpdateUserPhotoEntity entity = new UpdateUserPhotoEntity();
		// Only an exact TAG_SUCCESS passes; any other response, null included, becomes the fixed
		// failure message, because equals is called on the constant.
		return BaseResponseEntity.TAG_SUCCESS.equals(entity.request(imgcode))?BaseResponseEntity.TAG_SUCCESS:"修改头像失败";
	}
	
	public static String getContactsInRange(String teamid) {
		ContactsListInPowerRangeEntity entity = new ContactsListInPowerRangeEntity();
		return entity.request(teamid);
	}
	
}
