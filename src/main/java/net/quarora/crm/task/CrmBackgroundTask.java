/*
 * Base class for the app's background tasks: an AsyncTask that takes Object parameters and yields
 * a String, and leaves to each subclass how it is started and restarted.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.os.AsyncTask;

public abstract class CrmBackgroundTask extends AsyncTask<Object, Integer, String> {


    public CrmBackgroundTask(Context context) {
        this.context = context;
    }


    protected Context context;
    public abstract void startTask(Context context, Object[] params);
    abstract public void reStart(Context context, Object[] params);


    /**
     * Yields null unless a subclass overrides it.
     */
    @Override
    protected String doInBackground(Object... params) {
        return null;
    }


    @Override
    protected void onPostExecute(String s) {
    }

    //<editor-fold desc="Defautl Methods">
    public void onSuccess() {
    }
    //</editor-fold>
}
