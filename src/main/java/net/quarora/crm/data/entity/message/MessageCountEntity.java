/*
 * Requests message counts with an empty JSON object as the body and, on success, copies the parsed
 * list into this instance's data.
 */
package net.quarora.crm.data.entity.message;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 获取消息数量接口：待办、已办、未阅、已阅各一项，按此顺序
 */
public class MessageCountEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/notify/getmsgcount";
	}

	@Override
	protected String createArgs(Object... args) {
		return "{}";
	}

	public String request() {
		return handleResponse(requestJson(), new OnResponseListener<MessageCountEntity>() {

			@Override
			public void onSuccess(String respJson, MessageCountEntity entity) {
				// The error and timeout handlers do nothing, so data keeps its previous value,
				// which is null on a new entity.
				data = entity.data;
			}

			@Override
			public void onError(int errorType, String respJson) {

			}

			@Override
			public void onTimeout() {

			}
		});
	}

	private List<CountModel> data;

	public List<CountModel> getData() {
		return data;
	}

	public class CountModel {
		private int count;

		public int getCount() {
			return count;
		}
	}
}
