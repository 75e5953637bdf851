package net.quarora.crm.receiver;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmApplication;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.util.PhotoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CrmServer;

/** Jobs 85-88: what the process does without a screen: boot, a chat push, device events, the send queue. */
@RunWith(RobolectricTestRunner.class)
public class HostEntryJobsTest {

    private CrmServer server;
    private Context context;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        SendQueueHandler.get().stop();
        server.stop();
    }

    @Test
    public void bootedProcessTicksTheServerTime() throws Exception {
        assertTrue(context instanceof CrmApplication);
        final String first = CrmAppContext.getInstance().getServiceTime();
        waitFor(() -> !first.equals(CrmAppContext.getInstance().getServiceTime()));
    }

    @Test
    public void chatPushIsStoredAndListedAsRecent() throws Exception {
        Intent push = new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(context.getPackageName())
                .putExtra("type", "showed").putExtra("title", "李四").putExtra("content", "下午三点开会")
                .putExtra("custom_content", "{\"mtype\":1,\"data\":{\"mid\":\"push-1\",\"gid\":\"group-sales\",\"eid\":\"\",\"bid\":\"\",\"fid\":\"\","
                        + "\"mt\":1,\"ct\":1,\"s\":1002,\"ctype\":2,\"v\":\"9\",\"t\":\"2026-12-17 09:00:00\"}}");
        context.sendBroadcast(push);
        waitFor(() -> ChatMessageDALEx.get().isExist("push-1"));
        assertEquals("下午三点开会", ((ChatMessageDALEx) ChatMessageDALEx.get().findById("push-1")).getChatcon());
        idle();
        assertFalse(RecentlyMessageDALEx.get().findAll().isEmpty());
    }

    @Test
    public void installingAPackageTurnsAutoLoginOff() {
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, true);
        new PackageReceiver().onReceive(context, new Intent(PackageReceiver.Action_Add, Uri.parse("package:com.example.other")));
        assertFalse(CrmAppContext.getInstance().isAutoLogin());
    }

    @Test
    public void queuedCheckInUploadsItsPhotoThenSigns() throws Exception {
        File photo = new File(context.getCacheDir(), "checkin.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FileDALEx file = PhotoUtils.makeCompressFile(photo.getPath(), "checkin-photo");
        AttendanceDALEx attendance = new AttendanceDALEx();
        attendance.setFileid(file.getFileid());
        attendance.setLocation("{\"lat\":\"39.98\",\"lon\":\"116.31\",\"address\":\"北京市海淀区\"}");
        attendance.setXwattendtype(1);
        attendance.setCardtype(2);
        attendance.setXwattendanceid("checkin-1");
        attendance.setXwattendtime("2026-12-17 09:00:00");
        attendance.saveOrUpdate();
        attendance.saveSendQueue();
        SendQueueHandler.get().add(context, attendance);
        SendQueueHandler.get().start(context);
        waitFor(() -> !server.store().table("attendances").isEmpty());
        JsonObject signed = server.store().table("attendances").get(0);
        byte[] uploaded = server.store().files.get(signed.get("xwimage").getAsString());
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(new File(file.getPath()).toPath()), uploaded));
        assertTrue(signed.get("location").getAsString().contains("北京市海淀区"));
        waitFor(() -> SendQueueDALEx.get().queryById("checkin-1").getStatus() == net.quarora.crm.sendqueue.ISendQueueModel.Status.Success.code);
    }
}
