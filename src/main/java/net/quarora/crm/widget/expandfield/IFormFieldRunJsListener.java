/*
 * Declares a callback that reports success and carries no data.
 */
package net.quarora.crm.widget.expandfield;

public interface IFormFieldRunJsListener {

	void success();
	
}
