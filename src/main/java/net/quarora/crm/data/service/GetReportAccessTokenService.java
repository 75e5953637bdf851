/*
 * Answers the "requestToken" call from the web page through the JavaScript bridge. execute sends
 * that action to requestToken, which runs the token request in a SimpleTask and turns the entity's
 * outcome into a Hashtable with data, error and result keys. result is 1 only when the reply's
 * "data" field parses, and 0 on timeout, server error or a parse failure. The callback gets
 * exactly one reply for each task that starts.
 */
package net.quarora.crm.data.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.report.ReportRequestTokenEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReportAccessTokenService implements AbstractReportService{

	/**
	 * The last started task, kept so a second request can be refused while it runs.
	 */
	private SimpleTask task;
	
	private Context context;
	
	public GetReportAccessTokenService(Context context){
		this.context = context;
	}
	
	@Override
	public ArrayList getHandlerNames() {
		ArrayList list = new ArrayList();
		list.add("requestToken");
		return list;
	}

	@Override
	public void execute(String action, Hashtable params, final WebViewJavascriptBridge.CallBackJSHandler callBackHandler) {
		// Any other action is ignored and no callback is made.
		if("requestToken".equals(action))
			requestToken(params, callBackHandler);
	}
	
	private void requestToken(Hashtable params, final WebViewJavascriptBridge.CallBackJSHandler callBackHandler){
		final String appId = (String) params.get("appId");
		final String randomCode = (String) params.get("randomCode");
		final String securityCode = (String) params.get("securityCode");
		
		// While a task is running a new request returns at once, and that request's callback is
		// never called.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			return;
		
		task = new SimpleTask() {
			@Override
			protected Object doInBackground(String... params) {
				// Runs the request with the three values read from params; a missing key gives
				// null here.
				return new ReportRequestTokenEntity().request(appId, randomCode,securityCode);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				String ret = (String) result;
				new ReportRequestTokenEntity().handleResponse(ret, new BaseResponseEntity.OnResponseListener() {
					
					@Override
					public void onTimeout() {
						Hashtable data = new Hashtable();
						data.put("data", "");
						data.put("error", context.getString(R.string.alert_requesttimeout));
						data.put("result", 0);
						callBackHandler.callBack(data);
					}
					
					@Override
					public void onSuccess(String result, BaseResponseEntity resp) {
						// data is the string under "data" in the reply; if parsing fails, data
						// stays "" and the error text sets result 0.
						String data = "",error = "";
						try {
							JSONObject o = new JSONObject(result);
							data = o.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
							error = "JSONException!!!";
						}
						Hashtable reply = new Hashtable();
						reply.put("data", data);
						reply.put("error", error);
						if(TextUtils.isEmpty(error))
							reply.put("result", 1);
						else
							reply.put("result", 0);
						callBackHandler.callBack(reply);
					}
					
					@Override
					public void onError(int errorCode, String errorMsg) {
						// The server's message becomes the error value; data is empty and result
						// is 0.
						Hashtable data = new Hashtable();
						data.put("data", "");
						data.put("error", errorMsg);
						data.put("result", 0);
						
						callBackHandler.callBack(data);
					}
				});
			}
		};
        task.startTask();
	}

}
