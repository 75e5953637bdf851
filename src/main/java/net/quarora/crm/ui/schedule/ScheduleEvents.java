/*
 * Static helpers that run schedule-related server actions for an activity. The status, quit,
 * delete and finish actions each build a SimpleDialogTask: its onAsync sends one request, and its
 * onResult shows the outcome through a dismiss callback and, on success, reports (true, "") to an
 * OnRequstResponseListener. Each of these actions returns early while the task passed in is still
 * running, and the status update also tracks its own last task in a static weak reference.
 * Deletion first asks for confirmation in a dialog. Opening a chat room looks for a stored group
 * by record id, asks the server when none is found, and creates a group if the local lookup still
 * finds nothing.
 */
package net.quarora.crm.ui.schedule;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.chatgroup.ChatGroupAddEntity;
import net.quarora.crm.data.entity.chatgroup.ChatGroupListEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDeleteEntity;
import net.quarora.crm.data.entity.schedule.ScheduleDeleteOrExitEntity;
import net.quarora.crm.data.entity.schedule.ScheduleStatusUpdateEntity;
import net.quarora.crm.data.entity.schedule.TaskFinishEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.chat.EntityChatRoomActivity;

/**
 * Holds no instance state; the only shared state is statusTaskRef, which only
 * updateUnconfirmStatus reads and writes.
 */
public class ScheduleEvents {

    /**
     * Last task started by updateUnconfirmStatus. It is held weakly, so once nothing else refers
     * to the task it may be collected; get() then returns null, which the guard treats as not
     * running.
     */
    private static WeakReference<SimpleDialogTask> statusTaskRef;

    /**
     * context must be a BasicSherlockActivity, because the task is built with a cast to it; any
     * other Context type fails with ClassCastException before a request is sent.
     */
    public static void updateUnconfirmStatus(SimpleDialogTask task, final Context context, final int affairtype, final String recid, final int acceptstatus, final String rejectReason, final OnRequstResponseListener responseListener) {
        // Returns without starting a second request while the given task or the last status request is still running.
        SimpleDialogTask lastTask = statusTaskRef == null ? null : statusTaskRef.get();
        if ((task != null && task.getStatus() == AsyncTask.Status.RUNNING)
                || (lastTask != null && lastTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        // Reassigning task changes only this method's copy of the parameter, and the caller keeps
        // its own reference, so statusTaskRef is what lets a later call see this task running.
        task = new SimpleDialogTask((BasicSherlockActivity) context) {
            ScheduleStatusUpdateEntity statusUpdateEntity = new ScheduleStatusUpdateEntity();

            @Override
            public Object onAsync() {
                // Runs off the main thread; its return value is handed to onResult.
                return statusUpdateEntity.request(affairtype, recid, acceptstatus, rejectReason);
            }

            @Override
            public void onResult(Object result) {
                // A null result becomes an empty string so that equals can be called; anything
                // other than the success tag, including that empty string, takes the failure
                // branch.
                String response = result == null ? "" : result.toString();
                if (response.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    // On success, responseListener is reached only through this dismiss callback's
                    // onCallback, with (true, "").
                    setDismissCallback(new OnDismissCallbackListener(context.getString(R.string.common_success), 2) {
                        @Override
                        public void onCallback() {
                            if (responseListener != null) {
                                responseListener.onResponseResult(true, "");
                            }
                        }
                    });
                } else {
                    // On failure only the reply text is shown, and responseListener is not called.
                    setDismissCallback(response, 1);
                }
            }
        };
        // Recorded so that the guard at the top of a later call can see this task.
        statusTaskRef = new WeakReference<>(task);
        task.startTask(context.getString(R.string.alert_loaddatanow));
    }

    /**
     * Same flow as updateUnconfirmStatus, but without the shared last-task guard: only the passed
     * task is checked.
     */
    public static void quitItem(SimpleDialogTask task, final Context mContext, final int affairtype, final String recid, final OnRequstResponseListener responseListener) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Unlike updateUnconfirmStatus, this needs only an QuaroraBasicActivity.
        task = new SimpleDialogTask((QuaroraBasicActivity) mContext) {
            ScheduleDeleteOrExitEntity quitEntity = new ScheduleDeleteOrExitEntity();

            @Override
            public Object onAsync() {
                return quitEntity.request(affairtype, recid);
            }

            @Override
            public void onResult(Object result) {
                String response = result == null ? "" : result.toString();
                if (response.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    setDismissCallback(new OnDismissCallbackListener(mContext.getString(R.string.common_success), 2) {
                        @Override
                        public void onCallback() {
                            if (responseListener != null) {
                                responseListener.onResponseResult(true, "");
                            }
                        }
                    });
                } else {
                    // As with the status update, a failure shows the reply and does not call
                    // responseListener.
                    setDismissCallback(response, 1);
                }
            }
        };
        task.startTask(mContext.getString(R.string.alert_loaddatanow));
    }

    /**
     * Shows a confirmation dialog and returns at once. The delete request starts only when confirm
     * is tapped, and cancel just closes the dialog without calling responseListener.
     */
    public static void deleteItem(SimpleDialogTask task, Context context, String entityId, String recid, OnRequstResponseListener responseListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
        dialog.setTitleText(context.getString(R.string.alert_deleteconfirm));
        dialog.setConfirmText(context.getString(R.string.common_confirm));
        dialog.setConfirmClickListener(sweetAlertDialog -> {
            // The confirmation dialog is closed first; deleteItemEntity then applies its own
            // running-task guard before any request.
            sweetAlertDialog.cancel();
            deleteItemEntity(task, context, entityId, recid, responseListener);
        });
        dialog.setCancelText(context.getString(R.string.common_cancel));
        dialog.setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.cancel());
        dialog.show();
    }

    /**
     * Reply handling is delegated to CustomizeDynamicDeleteEntity.handleResponse, which calls back
     * through onError, onSuccess or onTimeout instead of comparing the reply with the success tag.
     */
    private static void deleteItemEntity(SimpleDialogTask task, final Context context, final String entityId, final String recid, final OnRequstResponseListener responseListener) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        task = new SimpleDialogTask((BasicSherlockActivity) context) {
            CustomizeDynamicDeleteEntity entity = new CustomizeDynamicDeleteEntity();

            @Override
            public Object onAsync() {
                return entity.request(entityId, recid);
            }

            @Override
            public void onResult(Object result) {
                // Cast rather than toString, so a null result reaches handleResponse as null.
                String response = (String) result;
                entity.handleResponse(response,
                        new BaseResponseEntity.OnResponseListener() {

                            @Override
                            public void onError(int errorCode, String message) {
                                setDismissCallback(message, 1);
                            }

                            @Override
                            public void onSuccess(String response,
                                                  BaseResponseEntity responseEntity) {
                                // Unlike the other actions, this listener is built with only a
                                // message, and onCallback runs the superclass behaviour before
                                // reporting (true, "").
                                OnDismissCallbackListener callbackListener = new OnDismissCallbackListener(context.getString(R.string.common_success)) {
                                    @Override
                                    public void onCallback() {
                                        super.onCallback();
                                        if (responseListener != null) {
                                            responseListener.onResponseResult(true, "");
                                        }
                                    }
                                };
                                setDismissCallback(callbackListener);
                            }

                            @Override
                            public void onTimeout() {
                                String message = context.getString(R.string.alert_deletetimeout);
                                // A timeout shows a fixed resource text instead of a server
                                // message; neither timeout nor error calls responseListener.
                                setDismissCallback(message, 1);
                            }
                        });

            }
        };
        // The loading text here is a literal, whereas the other actions use the alert_loaddatanow
        // resource.
        task.startTask("正在删除中,请稍候...");
    }

    /**
     * 进入会话
     */
    public static void gotoChatRoom(final Context context, final String entityId, final String recid, final String recname, final OnRequstResponseListener listener) {
        // Fast path: a locally stored group for recid opens the room directly, with no network
        // call.
        ChatGroupDALEx chatgroup = ChatGroupDALEx.get().getEntityChatGroup(recid);
        if (chatgroup == null) {
            new SimpleTask() {
                @Override
                protected Object doInBackground(String... params) {
                    ChatGroupListEntity chatgroupquery = new ChatGroupListEntity();
                    // The returned value is not used; onPostExecute reads the local store again,
                    // so a group is found only if this request stored one there.
                    return chatgroupquery.request(3, entityId, recid);
                }

                @Override
                protected void onPostExecute(Object result) {
                    ChatGroupDALEx chatgroup = ChatGroupDALEx.get().getEntityChatGroup(recid);
                    if (chatgroup == null) {
                        //没有创建过群就创建群
                        createChatTask(context, entityId, recid, recname);
                    } else {
                        //进入群聊页面
                        EntityChatRoomActivity.startChatRoomActivity(context, EntityChatRoomActivity.class, chatgroup.getChatgroupid());
                    }
                }
            }.startTask();

        } else {
            EntityChatRoomActivity.startChatRoomActivity(context, EntityChatRoomActivity.class, chatgroup.getChatgroupid());
        }
    }

    /**
     * Reached only when no group for recid exists after the server lookup. If recname is empty,
     * the chat name falls back to the name of the entity found by entityId.
     */
    private static void createChatTask(final Context context, final String entityId, final String recid, final String recname) {
        new SimpleTask() {
            private ChatGroupAddEntity addEntity;

            @Override
            protected Object doInBackground(String... params) {
                // addEntity is a field rather than a local because onPostExecute reads chatGroupid
                // from this same instance after a successful request.
                addEntity = new ChatGroupAddEntity();
                String chatName = recname;
                if (TextUtils.isEmpty(recname)) {
                    EntityDALEx entityname = (EntityDALEx) EntityDALEx.get().findById(entityId);
                    chatName = entityname.getEntityname();
                }
                return addEntity.request(context, chatName, 3, entityId, recid);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                String responseString = (String) result;
                // The constant is on the left of equals, so a null result counts as a failure and
                // goes to the error toast; that path casts context to BasicSherlockActivity.
                if (BaseResponseEntity.TAG_SUCCESS.equals(responseString)) {
                    EntityChatRoomActivity.startChatRoomActivity(context, EntityChatRoomActivity.class, addEntity.chatGroupid);
                } else {
                    ((BasicSherlockActivity) context).onToastErrorMsg(responseString);
                }
            }
        }.startTask();

    }

    /**
     * @param completed true = 1 ; false = 2
     */
    public static void taskFinished(SimpleDialogTask task, Context mContext, String recid, boolean completed, OnRequstResponseListener responseListener) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        task = new SimpleDialogTask((QuaroraBasicActivity) mContext) {

            TaskFinishEntity entity = new TaskFinishEntity();

            @Override
            public Object onAsync() {
                return entity.request(recid, completed ? 1 : 2);
            }

            @Override
            public void onResult(Object result) {
                String response = result == null ? "" : result.toString();
                if (response.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    setDismissCallback(new OnDismissCallbackListener(mContext.getString(R.string.common_success), 2) {
                        @Override
                        public void onCallback() {
                            if (responseListener != null) {
                                responseListener.onResponseResult(true, "");
                            }
                        }
                    });
                } else {
                    // Only this action reports failures: after the error dismiss, responseListener
                    // gets (false, response), where response is "" if the result was null.
                    setDismissCallback(new OnDismissCallbackListener(response, 1) {
                        @Override
                        public void onCallback() {
                            if (responseListener != null) {
                                responseListener.onResponseResult(false, response);
                            }
                        }
                    });
                }
            }
        };
        task.startTask(mContext.getString(R.string.alert_loaddatanow));
    }

    /**
     * Callback used by the actions above. Among the calls in this class, success always passes
     * (true, ""), and only taskFinished ever passes false.
     */
    public interface OnRequstResponseListener {
        public void onResponseResult(boolean isSuccess, String message);
    }

}
