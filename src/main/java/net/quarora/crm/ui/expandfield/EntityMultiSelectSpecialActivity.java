/*
 * Makes the navigation bar's left button finish the multi-select screen with RESULT_OK, returning
 * the adapter's current selection together with an extra that marks the left button as the way
 * out.
 */
package net.quarora.crm.ui.expandfield;

import android.content.Intent;
import android.view.View;

import java.util.Map;

import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;

public class EntityMultiSelectSpecialActivity extends EntityMultiSelectActivity {

    public static final String TAG_RETURNBACK_TYPE = "returnbacktype";
    public static final String RETURNBACK_LEFTBUTTON = "returnbacktype_leftbutton";

    @Override
    protected void initView() {
        super.initView();
        // setOnClickListener replaces any listener super.initView put on this button, so it must
        // come after that call.
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButtonResult(adapter.getSelected());
            }
        });
    }

    /**
     * The map is wrapped in SerializableParams under ACTIVITYRESULT_DATA; TAG_RETURNBACK_TYPE set
     * to RETURNBACK_LEFTBUTTON lets the receiver tell how the screen was left.
     */
    protected void leftButtonResult(Map<String, CustomizeListItem> items) {
        Intent intent = new Intent();
        intent.putExtra(ACTIVITYRESULT_DATA, new SerializableParams(items));
        intent.putExtra(TAG_RETURNBACK_TYPE, RETURNBACK_LEFTBUTTON);
        setResult(RESULT_OK, intent);
        finish();
    }
}
