package net.quarora.crm.data.service;

import java.util.ArrayList;
import java.util.Hashtable;

import net.quarora.crm.util.WebViewJavascriptBridge;

public interface AbstractReportService {

	/**
	 * 获取handlerNames列表
	 * @return
	 */
	public ArrayList getHandlerNames();
	
	/**
	 * handlerNames映射的接口操作方法
	 * @param action
	 * @param params
	 * @param callBack
	 */
	public void execute(String action, Hashtable params, WebViewJavascriptBridge.CallBackJSHandler callBack);

}
