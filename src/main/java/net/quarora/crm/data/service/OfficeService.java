/*
 * Static wrappers for attendance and company structure requests. Each call builds a fresh entity
 * and returns its response string; the pageindex arguments go to the entities unchanged, so paging
 * rules live there.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.entity.office.AttendanceAddEntity;
import net.quarora.crm.data.entity.office.AttendanceListEntity;
import net.quarora.crm.data.entity.office.AttendanceSubListEntity;
import net.quarora.crm.data.entity.office.CompanyDepartmentListEntity;
import net.quarora.crm.data.entity.office.ManagersEntity;

public class OfficeService {

	/**
	 * The whole attendance record is handed over; which of its fields are sent is up to the
	 * entity.
	 */
	public static String attendanceAdd(AttendanceDALEx order){
		AttendanceAddEntity entity = new AttendanceAddEntity();
		return entity.request(order);
	}
	
	public static String attendanceList(int pageindex){
		AttendanceListEntity entity = new AttendanceListEntity();
		return entity.request(pageindex);
	}
	/**
	 * Page, department id and date go through unchanged; the int date format is set by the entity.
	 */
	public static String attendanceSubList(int pageindex, String departmentid, int date){
		AttendanceSubListEntity entity = new AttendanceSubListEntity();
		return entity.request(pageindex, departmentid, date);
	}
	public static String managers(){
		ManagersEntity entity = new ManagersEntity();
		return entity.request();
	}
	
	public static String departmentList(){
		CompanyDepartmentListEntity entity = new CompanyDepartmentListEntity();
		return entity.request();
	}
}
