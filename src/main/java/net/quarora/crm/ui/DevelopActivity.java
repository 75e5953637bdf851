/*
 * Placeholder screen: it shows the develop layout under a fixed title, and its click, event and
 * handler callbacks do nothing.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.util.BasicUIEvent;

public class DevelopActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_develop);
		getDefaultNavigation().setTitle("加紧开发");
		
	}

	@Override
	public void execute(int action, Object obj) {
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false reports the message as not handled here, so the Handler's own
		// handleMessage still runs.
		return false;
	}

	@Override
	public void onClick(View v) {
	}

}
