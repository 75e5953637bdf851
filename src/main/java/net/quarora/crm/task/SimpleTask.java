/*
 * A minimal AsyncTask with String inputs and an Object result. It is meant to be subclassed with
 * its own doInBackground, and adds helpers to start it either on TaskManager's parallel pool or on
 * a caller-supplied executor.
 */
package net.quarora.crm.task;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;

public class SimpleTask extends AsyncTask<String, Integer, Object> {

    /**
     * Starts with no params; use the second overload to pass params or pick the executor.
     */
    public void startTask() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool());
        else
            execute();
    }

    public void startTask(ExecutorService task, String... params) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(task, params);
        else
            execute(params);
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
