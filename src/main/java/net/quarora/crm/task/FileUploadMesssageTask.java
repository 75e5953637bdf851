/*
 * Uploads a stored file record in the background and, when built with sendMessage set, then sends
 * the chat message that carries that file. doInBackground reads the file id, and the message id if
 * needed, from params, looks up the FileDALEx and returns FileService's upload result.
 * onPostExecute compares that result with the success tag. On success it writes the file URL into
 * type-2 messages, saves the message and starts a SimpleTask that sends it and broadcasts
 * REFRESH_UPLOAD. On failure it stores send status 3 and broadcasts REFRESH_UPLOAD with result
 * false.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.chatmessage.ChatMsgSendMsgEntity;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class FileUploadMesssageTask extends CrmBackgroundTask {
    /**
     * fileid and xwmessageid are set in doInBackground and read again in onPostExecute, so both
     * phases must run on this same instance.
     */
    private String fileid;
    private String xwmessageid;
    /**
     * Shadows the inherited context field; the constructor sets both to the same value.
     */
    private Context context;
    private boolean sendMessage;

    public FileUploadMesssageTask(Context context, boolean sendMessage) {
        super(context);
        this.context = context;
        this.sendMessage = sendMessage;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // params[0] must be the file id String, and params[1] the message id when sendMessage
            // is set. If startTask got null params, it runs with an empty array, so this line
            // throws, the catch returns null, and onPostExecute takes the failure branch.
            fileid = (String) params[0];
            if (sendMessage) {
                xwmessageid = (String) params[1];
            }
            FileDALEx fileDALEx = FileDALEx.get().findById(fileid);
            // When no file record exists, the null result is treated as a failed upload in
            // onPostExecute.
            if (fileDALEx == null) {
                return null;
            }
            return FileService.newFileUpload(fileDALEx, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // 文件发布更新数据库
        FileDALEx fileDALEx = FileDALEx.get().queryById(fileid);
        final ChatMessageDALEx chatMessageDALEx = ChatMessageDALEx.get().queryMessageById(xwmessageid);
        if (BaseResponseEntity.TAG_SUCCESS.equals(s)) {
            System.out.println("文件上传成功，准备发送消息");
            // 判断文件上传后是否发送消息
            if (sendMessage) {
                // 更新数据库文件信息
                if (chatMessageDALEx.getContype() == 2) {
                    // Only content type 2 has its content replaced by the uploaded file's URL; any
                    // other type is saved unchanged.
                    chatMessageDALEx.setChatcon(fileDALEx.getUrl());
                }
                ChatMessageDALEx.get().save(chatMessageDALEx);
                context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
                System.out.println("上传文件后，发送聊天消息");
                final ChatMsgSendMsgEntity sendMsgEntity = new ChatMsgSendMsgEntity();
                // The send runs as a second task on the parallel pool. Its broadcast reports
                // result true only when the send succeeded.
                new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... params) {
                        return sendMsgEntity.request(chatMessageDALEx);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        Intent intent = new Intent(BroadcastConstants.REFRESH_UPLOAD);
                        intent.putExtra("fileid", fileid);
                        intent.putExtra("chatmsgid", xwmessageid);
                        intent.putExtra("syncmessageid", sendMsgEntity.messageid);
                        intent.putExtra("result", BaseResponseEntity.TAG_SUCCESS.equals(o));
                        context.sendBroadcast(intent);
                        context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
                    }
                }.startTask();
            }
        } else {
            // 更新上传状态
            if (sendMessage) {
                // The failed status is saved so it persists; the REFRESH_UPLOAD broadcast below is
                // sent whether or not a message was involved.
                chatMessageDALEx.setMessageSendStatus(3);
                ChatMessageDALEx.get().save(chatMessageDALEx);
                System.out.println("上传文件失败，请重新上传");
            }
            Intent intent = new Intent(BroadcastConstants.REFRESH_UPLOAD);
            intent.putExtra("fileid", fileid);
            intent.putExtra("chatmsgid", xwmessageid);
            // syncmessageid holds the local message id here, because no send ran that could fill
            // sendMsgEntity.messageid.
            intent.putExtra("syncmessageid", xwmessageid);
            intent.putExtra("result", false);
            context.sendBroadcast(intent);
        }
    }


    @Override
    public void startTask(Context context, Object[] param) {
        if (param == null) {
            param = new Object[]{};
        }
        // Uses TaskManager's single task pool on API 11 and later; older releases fall back to
        // plain execute.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), param);
        else
            execute(param);
    }


    /**
     * Intentionally empty; a failed upload is not retried from here.
     */
    @Override
    public void reStart(Context context, Object[] params) {
    }
}
