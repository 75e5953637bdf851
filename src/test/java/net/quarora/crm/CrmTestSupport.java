package net.quarora.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.ui.LoginActivity;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.WelcomeActivity;
import net.quarora.crm.widget.login.LoginInputView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;

/** What the job tests share: the server stand-in, the way in through the launcher and login, and reading screens. */
public final class CrmTestSupport {

    public static final String ACCOUNT = "demo";
    public static final String PASSWORD = "demo123";

    /** The intent of the home screen that the last login of {@link #loggedIn()} led to. */
    private static Intent homeIntent;

    private CrmTestSupport() {
    }

    /** Starts the server stand-in on a free port and points the app's HTTP clients at it. */
    public static CrmServer startServer() throws Exception {
        // the crash reporter that the application installs ends the process when a background thread throws
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        return CrmServer.start(0).installProxy();
    }


    /** Starts the server and logs in with the seeded account as a user would; answers the server. */
    public static CrmServer loggedIn() throws Exception {
        CrmServer server = startServer();
        try {
            homeIntent = logIn(openLogin(false), ACCOUNT, PASSWORD);
            if (homeIntent == null) {
                throw new AssertionError("the seeded account could not log in");
            }
        } catch (Exception | AssertionError e) {
            // a server left running keeps the HTTP clients' pooled connections, so a rerun would log in to it
            server.stop();
            throw e;
        }
        return server;
    }

    /** Opens the home screen that the login of {@link #loggedIn()} led to, on the tab of the fragment tag given (null: the first). */
    public static NewHomeActivity home(String tab) {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, homeIntent).setup().get();
        idle();
        if (tab != null) {
            home.findViewById(R.id.home_tab_layout).findViewWithTag(tab).performClick();
            idle();
        }
        return home;
    }

    /** Follows the screen that the activity started last: checks its class, then creates, starts and shows it. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getName() + " to start, was " + next);
        }
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /** The launcher: on first install the intro's close button leads to the login screen; later it goes there at once. */
    public static LoginActivity openLogin(boolean firstInstall) throws Exception {
        if (!firstInstall) {
            Context context = RuntimeEnvironment.getApplication();
            CrmAppContext.getInstance().updateLastAppVersion(CoreCommonUtil.getVersion(context) + "." + CoreCommonUtil.getVersionCode(context));
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        if (firstInstall) {
            shot(welcome, "1-welcome");
            welcome.findViewById(R.id.welcome_close_btn).performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        return login;
    }

    /** Types the account and password and logs in; answers the intent of the home screen, or null when refused. */
    public static Intent logIn(LoginActivity login, String account, String password) throws Exception {
        LoginInputView input = (LoginInputView) login.findViewById(R.id.login_inputview);
        input.setAccount(account);
        input.setPassword(password);
        shot(login, "2-login");
        Dialog before = ShadowDialog.getLatestDialog();
        Screens.tap(input, "Sign in");
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(NewHomeActivity.class.getName())) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing() && !texts(dialog).isEmpty()) {
                shot(login, "2-login-refused");
                return null;
            }
        }
        throw new AssertionError("login did not end");
    }

    /** Runs what the main thread has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (background tasks and the server answer meanwhile). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Whether the screen's task in the field (declared by owner) is not running: the screens drop a reload asked for meanwhile. */
    public static boolean done(Object screen, Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        android.os.AsyncTask<?, ?, ?> task = (android.os.AsyncTask<?, ?, ?>) f.get(screen);
        return task == null || task.getStatus() != android.os.AsyncTask.Status.RUNNING;
    }

    /** Waits for the app's message box (a waiting box turned into a message), taps its confirm button; answers what it said. */
    public static String confirmMessage() throws Exception {
        Dialog[] shown = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlerType() != SweetAlertDialog.PROGRESS_TYPE) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        String text = texts(shown[0]);
        List<Button> buttons = new ArrayList<>();
        for (View v : shown[0].getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button) {
                buttons.add((Button) v);
            }
        }
        buttons.get(buttons.size() - 1).performClick(); // its confirm button, whatever the locale calls it
        idle();
        return text;
    }

    /** The text fields shown under the view, in order. */
    public static List<EditText> edits(View view) {
        List<EditText> out = new ArrayList<>();
        if (view instanceof EditText && view.isShown()) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(edits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts that a dialog shows. */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    /** The texts of the visible views under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the screen out at 480x800, writes its texts and a PNG under target/screens; answers the texts. */
    public static String shot(Activity activity, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ViewAudit.audit(root, name);
        String text = texts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean showing = dialog != null && dialog.isShowing();
        String shown = showing ? texts(dialog) : "";
        if (showing) {
            ViewAudit.audit(dialog.getWindow().getDecorView(), name + "[dialog]");
            draw(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            ViewAudit.audit(popup.getContentView().getRootView(), name + "[popup]");
            draw(popup.getContentView().getRootView(), new File(dir, name + "-popup.png"));
        }
        try (PrintWriter w = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            w.print(text + (shown.isEmpty() ? "" : "[dialog]\n" + shown));
        }
        draw(root, new File(dir, name + ".png"));
        return text;
    }

    /** Writes the view as it is laid out (the screen's own 480x800 when it has no size yet) as a PNG. */
    private static void draw(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
