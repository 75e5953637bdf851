/*
 * Lets the user pick one print template for a record, has the server build a document from it,
 * then downloads and opens that document. onCreate reads the entity and record ids from the
 * launching intent, sets up the list and calls refreshList, which fetches the templates,
 * pre-selects the first and enables the right button. That button passes the adapter's selection
 * to createPrintDoc, whose next-loading callback chains into downloadPrintDoc. Each step runs in
 * its own SimpleDialogTask field; a repeat request is skipped while that task is running, and
 * onDestroy cancels all three.
 */
package net.quarora.crm.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.quarora.widgetlib.xrecyclerview.SimpleRecyclerView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.entity.customize.PrintCreateDocEntity;
import net.quarora.crm.data.entity.customize.PrintGetTemplateListEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.PrintModelSelectAdapter;
import net.quarora.crm.util.breakpointdownloader.download.PrintDocDownloadSevice;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class PrintModelSingleSelectActivity extends BasicSherlockActivity {


    /**
     * Intent extra keys shared by startActivity and onCreate; both ids are forwarded unchanged to
     * the template-list and document-creation requests.
     */
    public static final String TAG_ENTITYID = "entityid";

    public static final String TAG_RECID = "recid";

    SimpleRecyclerView listview;


    /**
     * Backing list given to the adapter in onCreate; it starts empty, and rows arrive when
     * refreshList's result calls adapter.refreshList.
     */
    List<PrintGetTemplateListEntity.PrintTemplateModel> listData_contacts = new ArrayList<PrintGetTemplateListEntity.PrintTemplateModel>();


    String entityid;
    String recid;


    /**
     * One task per step, so each can be checked with checkTaskIsRunning on its own and all can be
     * cancelled together in onDestroy.
     */
    SimpleDialogTask task, createtask, downloadtask;


    PrintModelSelectAdapter adapter;


    /**
     * Launches the screen with entityid and recid stored under TAG_ENTITYID and TAG_RECID, which
     * onCreate reads back.
     */
    public static void startActivity(Context context, String entityid, String recid) {
        Intent it = new Intent(context, PrintModelSingleSelectActivity.class);
        it.putExtra(TAG_ENTITYID, entityid);
        it.putExtra(TAG_RECID, recid);
        context.startActivity(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printmodel);


        entityid = getIntent().getStringExtra(TAG_ENTITYID);
        recid = getIntent().getStringExtra(TAG_RECID);


        listview = (SimpleRecyclerView) findViewById(R.id.base_list);


        getDefaultNavigation().setTitle(getString(R.string.print_selectmodel));


        // Preview button: sends whichever template the adapter reports as selected. refreshList
        // makes it unclickable when no templates come back.
        getDefaultNavigation().setRightButton(getString(R.string.photo_preview), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPrintDoc(adapter.getSelected());
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.addItemDecoration(new XRecyclerView.DivItemDecoration(this, 3, false));
        listview.setLayoutManager(linearLayoutManager);


        adapter = new PrintModelSelectAdapter(this, listData_contacts);
        listview.setAdapter(adapter);

        // The fetch starts only after the adapter exists, because its result handler calls
        // adapter.refreshList.
        refreshList();
    }


    /**
     * Fetches the templates for entityid and recid in onAsync; does nothing if a previous fetch is
     * still running.
     */
    private void refreshList() {
        if (checkTaskIsRunning(task)) return;
        task = new SimpleDialogTask(this) {
            PrintGetTemplateListEntity entity = new PrintGetTemplateListEntity();


            @Override
            public Object onAsync() {
                return entity.request(entityid, recid);
            }

            @Override
            public void onResult(Object status) {
                // status is the request's return value; only TAG_SUCCESS counts as success, and
                // anything else shows a load-failure toast.
                if (BaseResponseEntity.TAG_SUCCESS.equals((String)status)) {
                    // A missing or empty list makes the preview button unclickable, since there is
                    // nothing to select.
                    if (entity.data == null || entity.data.size() == 0) {
                        getDefaultNavigation().getRightButton().setClickable(false);
                        return;
                    }

                    // Marks the first template selected before the adapter gets the list, so the
                    // preview button has a default choice.
                    entity.data.get(0).isSelected = true;
                    adapter.refreshList(entity.data);
                    getDefaultNavigation().getRightButton().setClickable(true);
                } else {
                    onToastErrorMsg(getString(R.string.alert_getdatafailed));
                }
            }
        };
        task.startTask("获取列表中...");
    }


    /**
     * Downloads the generated file named by fileid and filename, then tries to open it; a second
     * call while a download is running is ignored.
     */
    private void downloadPrintDoc(final String fileid, final String filename) {
        if (checkTaskIsRunning(downloadtask)) return;
        downloadtask = new SimpleDialogTask(this) {

            @Override
            public Object onAsync() {

                return PrintDocDownloadSevice.download(fileid, filename);
            }

            @Override
            public void onResult(Object status) {
                // On failure the status string is passed to setDismissCallback with 1 and no
                // viewer is opened.
                if (!BaseResponseEntity.TAG_SUCCESS.equals((String)status)) {
                    setDismissCallback((String)status, 1);
                    return;
                }
                // The path is PRINTPATH + "/" + fileid + filename with no separator between the
                // last two, e.g. fileid "a1" and filename "x.pdf" give PRINTPATH/a1x.pdf.
                Intent it = CoreFileUtils.createFileIntent(PrintModelSingleSelectActivity.this, CrmAppContext.PRINTPATH + "/" + fileid + filename);
                // Grants the receiving viewer read and write access to the file's URI.
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    PrintModelSingleSelectActivity.this.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    onToast(getString(R.string.alert_cannotopenfile));
                }
            }
        };
        downloadtask.startTask(getString(R.string.alert_pleasewait));
    }


    /**
     * Asks the server to build a document from the chosen template's recid for this entity and
     * record; model must not be null, because onAsync reads model.recid.
     */
    private void createPrintDoc(final PrintGetTemplateListEntity.PrintTemplateModel model) {
        if (checkTaskIsRunning(createtask)) return;
        createtask = new SimpleDialogTask(this) {
            PrintCreateDocEntity entity = new PrintCreateDocEntity();


            @Override
            public Object onAsync() {
                return entity.request(entityid, recid, model.recid);
            }

            @Override
            public void onResult(Object status) {
                if (BaseResponseEntity.TAG_SUCCESS.equals((String)status)) {
                    // The download starts from the task's next-loading callback, using the fileid
                    // and filename from the response's data.
                    setOnNextLoadingListener(new OnNextLoadingListener() {
                        @Override
                        public void onNextLoading() {
                            downloadPrintDoc(entity.data.fileid, entity.data.filename);
                        }
                    });
                } else {
                    onToastErrorMsg(getString(R.string.alert_printfileproducefailed));
                }
            }
        };
        createtask.startTask(getString(R.string.alert_pleasewait));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever of the three tasks exist when the screen is destroyed.
        cancelTask(task, createtask, downloadtask);
    }

}
