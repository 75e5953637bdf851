/*
 * Lets the user rename a chat group. onCreate takes the group id from the "id" extra, fills the
 * name box from the local group record when one exists, and makes the navigation bar's right
 * button call submit. submit goes ahead only when super.submit returns true. It then sends the new
 * name with the group id and handles the String result. On success it broadcasts a CHATGROUP
 * intent, returns the same intent as RESULT_OK, and closes the screen once the success message is
 * dismissed.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.entity.chatgroup.ChatGroupUpdateGroupNameEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

//修改聊天群组名称
public class EditGroupNameActivity extends BasicSherlockActivity {

    EditText let_groupname;

    String groupid;
    public String msg_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatgroup_edit_groupname);
        let_groupname = (EditText) findViewById(R.id.chatgroup_edit_let_groupname);
        ((TextView)findViewById(R.id.let_textview)).setText(getString(R.string.groupchat_basicnfo)+"：");
        groupid = getIntent().getStringExtra("id");

        // If no local record matches groupid, the name box stays empty and the user types the
        // whole name.
        ChatGroupDALEx dal = (ChatGroupDALEx) ChatGroupDALEx.get().findById(groupid);
        if (dal != null)
            let_groupname.setText(dal.getChatgroupname());

        getDefaultNavigation().setTitle(getString(R.string.changegroupname));
        getDefaultNavigation().setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected boolean submit() {
        boolean isSubmit = super.submit();
        if (isSubmit) {
            new SimpleDialogTask(EditGroupNameActivity.this) {
                @Override
                public Object onAsync() {
                    // The name is read from the box when the task runs, not when submit was
                    // pressed.
                    return new ChatGroupUpdateGroupNameEntity().request(EditGroupNameActivity.this, groupid, let_groupname.getText().toString());
                }

                @Override
                public void onResult(Object resultObj) {
                    String result = (String) resultObj;
                    // A null result has no server message, so the generic rename-failed text is
                    // shown instead.
                    if (result == null) {
                        onToastErrorMsg(getString(R.string.alert_editchatgroupnamefailed));
                    } else {
                        // Any String other than the success tag is treated as an error message and
                        // shown to the user as it is.
                        if (result.equals(BaseResponseEntity.TAG_SUCCESS)) {
                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstants.CHATGROUP);
                            intent.putExtra("groupid", groupid);
                            intent.putExtra("result", true);
                            intent.putExtra("msg_key", msg_key);
                            intent.putExtra("type", 1010107);
                            sendBroadcast(intent);
                            // The caller gets the same intent that was broadcast, so it also
                            // receives groupid, result and msg_key.
                            setResult(Activity.RESULT_OK, intent);
                            final String dismiss = getString(R.string.common_success);
                            // finish is put off until the success message is dismissed, so the
                            // user sees the confirmation before the screen closes.
                            setDismissCallback(new OnDismissCallbackListener(dismiss) {
                                @Override
                                public void onCallback() {
                                    finish();
                                }
                            });
                        } else
                            onToastErrorMsg(result);
                    }
                }
            }.startTask("正在修改群组名，请稍候...");
        }
        // Returns true whether or not validation passed.
        return true;
    }

    @Override
    protected List<String> validate() {
        List<String> errorList = new ArrayList<String>();
        String groupname = let_groupname.getText().toString();
        // Only an empty string is rejected, so a name made only of spaces passes.
        if (TextUtils.isEmpty(groupname)) {
            errorList.add("群组名称不能为空");
        }
        return errorList;
    }
}
