/*
 * Pairs an int result code with a message; error_code is 0, which equals Code_Sucess, until it is
 * set.
 */
package net.quarora.crm.data.entity;

/**
 * 后台任务的结果：error_code（Code_Sucess / Code_Fail）与消息
 */
public class ResponseMessage {

	public static final int Code_Sucess = 0;
	public static final int Code_Fail = 1;

	private int error_code;
	private String msg;

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
