/*
 * A checked exception that always carries the same user-facing server-error message.
 */
package net.quarora.crm.exception;

/**
 * 服务端出错（HTTP 状态码大于 500）
 */
public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebServiceException() {
		super("服务器出错，请稍后重试");
	}
}
