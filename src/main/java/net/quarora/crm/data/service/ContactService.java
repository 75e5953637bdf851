package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.contact.ContactsInfoEntityNew;
import net.quarora.crm.data.entity.contact.ContactsListInPowerRangeEntity;
import net.quarora.crm.data.entity.contact.UpdateUserPhotoEntity;

public class ContactService {

	public static String getContactProxyNew(){
		ContactsInfoEntityNew entity = new ContactsInfoEntityNew();
		return entity.request();
	}
	
	public static String updateUserPhoto(String imgcode){
		UpdateUserPhotoEntity entity = new UpdateUserPhotoEntity();
		return "200".equals(entity.request(imgcode))?"200":"修改头像失败";
	}
	
	public static String getContactsInRange(String teamid) {
		ContactsListInPowerRangeEntity entity = new ContactsListInPowerRangeEntity();
		return entity.request(teamid);
	}
	
}
