/*
 * onPreExecute runs on the UI thread: it calls preExecuteEvent and/or shows a waiting dialog.
 * doInBackground parses params[0] into the int action and calls event.execute with params[1], or
 * null when there is none. onPostExecute closes the dialog and hands the action to
 * postExecuteEvent. The constructor decides which of these fire. The activity one only shows the
 * dialog, the pre/post ones only notify the events (plus a dialog never, since activity stays
 * null), and the Service one keeps only the event.
 */
package net.quarora.crm.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Runs BasicUIEvent.execute(action, params) in the background, started as execute(action + "",
 * params). With an activity and a hint it shows a waiting dialog meanwhile; otherwise the pre and
 * post events (if any) are told.
 */
public class CommandTaskEvent extends AsyncTask<Object, Integer, Integer> {
    private BasicUIEvent event;
    private Activity activity;
    private String hint;
    private PreExecuteEvent preExecuteEvent;
    private PostExecuteEvent postExecuteEvent;
    private ProgressDialog dialog;
    private int action;

    public CommandTaskEvent(BasicUIEvent event, Activity activity, String hint) {
        this.event = event;
        this.activity = activity;
        this.hint = hint;
    }

    public CommandTaskEvent(BasicUIEvent event, PreExecuteEvent preExecuteEvent, PostExecuteEvent postExecuteEvent, String hint) {
        this.event = event;
        this.preExecuteEvent = preExecuteEvent;
        this.postExecuteEvent = postExecuteEvent;
        this.hint = hint;
    }

    public CommandTaskEvent(BasicUIEvent event, PreExecuteEvent preExecuteEvent, PostExecuteEvent postExecuteEvent) {
        this(event, preExecuteEvent, postExecuteEvent, null);
    }

    public CommandTaskEvent(BasicUIEvent event, Service service) {
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        if (preExecuteEvent != null) {
            preExecuteEvent.onPreExecute(hint);
        }
        if (activity != null && !TextUtils.isEmpty(hint) && !activity.isFinishing()) {
            // The dialog is indeterminate and not cancelable, so back does not close it. Only
            // onPostExecute dismisses it.
            dialog = ProgressDialog.show(activity, null, hint, true, false);
        }
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // params[0] may be an Integer or a String such as "3", since String.valueOf accepts both.
        // A non-numeric value throws NumberFormatException.
        action = Integer.parseInt(String.valueOf(params[0]));
        event.execute(action, params.length > 1 ? params[1] : null);
        return action;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (dialog != null && dialog.isShowing()) {
            // Dismiss can throw if the activity's window has gone away meanwhile. The error is
            // only logged, so the post event still runs.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (postExecuteEvent != null) {
            postExecuteEvent.onPostExecute(result);
        }
    }
}
