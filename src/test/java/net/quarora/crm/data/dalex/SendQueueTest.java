/*
 * Each test gets a fresh "queue" database registered and selected through ORMManager, closed
 * afterwards. In the first test, AttendanceDALEx rows are saved and queued. Their statuses are
 * then changed so that SendQueueDALEx's waiting, list, success and unsent-count queries can be
 * checked against expected id orders. The second test starts SendQueueHandler twice in a row and
 * counts the consumer threads by their stack frames.
 */
package net.quarora.crm.data.dalex;

import static org.junit.Assert.*;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.ORMManager;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.sendqueue.ISendQueueModel.Status;
import net.quarora.crm.sendqueue.SendQueueHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Queued check-ins: the queue lists sending, then waiting, then failed items, each in priority
 * order; a resent item goes back to waiting behind everything already waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SendQueueTest {

    @Before
    public void openDatabase() {
        // The application context is set on CrmAppContext before any queue call.
        CrmAppContext.setContext(RuntimeEnvironment.getApplication());
        ORMManager.getInstance().addSqliteOpenHelper("queue", new BaseDB(RuntimeEnvironment.getApplication(), "queue_test.db", 1));
        ORMManager.getInstance().setCurrentDBName("queue");
    }

    @After
    public void closeDatabase() {
        ORMManager.getInstance().closeDB();
    }

    /**
     * Saves the record first and only then queues it. All check-ins share the same time, so the
     * waiting order a, b, c comes from the order in which they were queued.
     */
    private static AttendanceDALEx checkIn(String id) {
        AttendanceDALEx attendance = new AttendanceDALEx();
        attendance.setXwattendanceid(id);
        attendance.setXwattendtime("2026-12-17 09:00:00");
        attendance.saveOrUpdate();
        attendance.saveSendQueue();
        return attendance;
    }

    private static String ids(List<ISendQueueModel> models) {
        StringBuilder sb = new StringBuilder();
        for (ISendQueueModel model : models) {
            sb.append(((AttendanceDALEx) model).getXwattendanceid()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void queueOrderAndResend() {
        AttendanceDALEx a = checkIn("a");
        checkIn("b");
        AttendanceDALEx c = checkIn("c");
        assertEquals("a b c", ids(SendQueueDALEx.get().queryWaiting()));

        a.changeStatus(Status.Failed);
        c.changeStatus(Status.Sending);
        // The list is c (sending), then b (waiting), then a (failed).
        assertEquals("c b a", ids(SendQueueDALEx.get().querySendQueueList()));
        assertEquals(Status.Failed, a.getStatus());

        // resending puts the failed item behind every waiting one
        c.changeStatus(Status.Waiting);
        // a goes back to Waiting behind b and c, which were already waiting.
        a.resendMessage();
        assertEquals(Status.Waiting, a.getStatus());
        assertEquals("b c a", ids(SendQueueDALEx.get().queryWaiting()));

        c.changeStatus(Status.Success);
        assertEquals("c", ids(SendQueueDALEx.get().querySuccessList()));
        assertNotNull(SendQueueDALEx.get().queryById("c").getSendSuccessTime());
        // a and b are the only items not marked Success, which gives 2.
        assertEquals(2, SendQueueDALEx.get().countUnSucessed());
    }

    /** The queue's consumers: threads running SendQueueHandler's loop. */
    private static int consumers() {
        int n = 0;
        // Scans every live thread's stack once.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // Matches frames in run methods of classes nested in SendQueueHandler. The break
                // counts each thread at most once, even if several such frames appear on its
                // stack.
                if (e.getClassName().startsWith(SendQueueHandler.class.getName() + "$") && e.getMethodName().equals("run")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void startedTwiceInARowTheQueueHasOneConsumer() throws Exception {
        // home starts the queue, and a check-in's add() starts it again right after
        int before = consumers();
        SendQueueHandler.get().start(RuntimeEnvironment.getApplication());
        SendQueueHandler.get().start(RuntimeEnvironment.getApplication());
        // Gives a newly started consumer time to reach its run loop before the count.
        Thread.sleep(300);
        // Counted against the number before the two starts, so consumers left by earlier tests do
        // not change the result.
        assertEquals(before + 1, consumers());
        // Stops the queue so its consumer thread does not outlive the test.
        SendQueueHandler.get().stop();
    }
}
