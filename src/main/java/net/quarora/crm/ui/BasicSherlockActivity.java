/*
 * Base activity shared by the app's screens. Each instance registers itself by class name in the
 * CrmObjectCache activity tree on create and removes that entry on destroy. It also keeps a
 * FileDALEx across state saves and sets itself as the app context on resume. It offers a submit
 * template, in which validate errors or a missing network block submission, and helpers to test
 * and cancel running AsyncTasks.
 */
package net.quarora.crm.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quarora.widgetlib.QuaroraBasicActivity;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.FileDALEx;

public class BasicSherlockActivity extends QuaroraBasicActivity {
    protected FileDALEx fileDALEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hook fires before this instance is registered, so a subclass can react while the
        // older copy is still found.
        if(CrmObjectCache.getInstance().getActivityInTree(this.getClass().getName()) != null)
            activityHasInStackTree();
        CrmObjectCache.getInstance().putActivityTree(this);

        if (savedInstanceState != null) {
            fileDALEx = (FileDALEx) savedInstanceState
                    .getSerializable("fileDALEx");
        }

        Log.d("mytest", "-------当前主页名称：-------> " + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrmAppContext.setContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Resets the shared phone click counter whenever any of these screens leaves the
        // foreground.
        CoreCommonUtil.PHONE_CLICK_NUM = 0;
    }

    @Override
    protected void onDestroy() {
        if (toastDialog != null)
            toastDialog.dismiss();
        if (dialog != null)
            dialog.dismiss();

        // Removal goes by class name, the same key used for the lookup on create.
        CrmObjectCache.getInstance().removeActivityInTree(this.getClass().getName());
        super.onDestroy();
    }

    @Override
    public void finish() {
        try{
            if (dialog!=null&&dialog.isShowing()){
                dialog.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.finish();
    }

    public void keyboardControl(boolean open, View et) {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        if (open) {
            inputMethodManager.showSoftInput(et, 0);
        } else {
            inputMethodManager
                    .hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    protected List<String> validate() {
        return new ArrayList<String>();
    }

    protected boolean submit() {
        List<String> errorMsgs = validate();
        // Only the first validation message is shown. validate returns an empty list by default,
        // so subclasses add errors by overriding it.
        if (errorMsgs.size() != 0) {
            onToast(errorMsgs.get(0));
            return false;
        }

        if (!CoreCommonUtil.isNetworkAvailable(this)) {
            onToastErrorMsg(getString(R.string.network_failed));
            return false;
        }
        return true;
    }

    /**
     * Pending or finished tasks count as not running, and so does null.
     */
    protected static boolean checkTaskIsRunning(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }
        return false;
    }

    protected static void cancelTask(AsyncTask<?, ?, ?> task) {
        // Only running tasks are cancelled, with interruption of the worker thread allowed; null
        // and pending tasks are left alone.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    protected static void cancelTask(AsyncTask<?, ?, ?>... task) {
        for (AsyncTask<?, ?, ?> t : task) {
            cancelTask(t);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        fileDALEx = (FileDALEx) savedInstanceState.getSerializable("fileDALEx");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null FileDALEx is saved, so a later restore yields null when none was set.
        if (fileDALEx != null)
            outState.putSerializable("fileDALEx", fileDALEx);
    }

    protected void activityHasInStackTree() { }
}
