package net.quarora.crm.cordova.action;

import android.content.Intent;

/**
 * An action that starts an activity; getTag is its request code and the plugin hands the result
 * back through onActivityResult.
 */
public interface IPluginActionForResult extends IPluginAction {
	int getTag();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
