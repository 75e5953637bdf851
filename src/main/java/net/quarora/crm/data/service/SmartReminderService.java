/*
 * Each static method sends one status value through a new entity, weekly or daily, and returns
 * that entity's request result.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.smartreminder.SwitchDailyEntity;
import net.quarora.crm.data.entity.smartreminder.SwitchWeeklyEntity;

/**
 * 智能提醒开关：status 1 开、0 关
 */
public class SmartReminderService {

	public static String switchWeekly(int status) {
		SwitchWeeklyEntity entity = new SwitchWeeklyEntity();
		return entity.request(status);
	}

	public static String switchDaily(int status) {
		SwitchDailyEntity entity = new SwitchDailyEntity();
		return entity.request(status);
	}
}
