/*
 * Shows a form field that holds a list of file attachments. The user picks a file through the
 * system content picker, and its path comes back through SetFilePath as a row that is not yet
 * uploaded. upLoad later sends those rows and stores the new file ids on them. getValue and
 * setValue turn the rows into, and back from, a JSON array of fileid, filename and filelength, and
 * setValue merges by fileid into rows already shown. All row reads and writes go through the
 * adapter's data list, which each row's menu also edits; a broadcast receiver, registered only
 * while the view is attached to a window, redraws the rows when a download changes state.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.annotation.JSONField;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.DownloadActivity;
import net.quarora.crm.util.breakpointdownloader.download.IDownloadBeanModel;
import net.quarora.crm.widget.dialog.select.SelectWindow;
import net.quarora.crm.widget.dialog.tips.TipsDialog;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.IfileListener;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.file.FileViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * isRequired and isReadOnly are inherited fields. This class writes isReadOnly in setIsReadOnly
 * and reads isRequired in setFieldAllowEmpty and fieldValidate.
 */
public class FormFieldContentEntityAttach extends FormFieldContentBase implements IfileListener, IFormFieldUpload {
    public static final int Type_EntityAttach = 23;
    /**
     * Intent extra key that carries the field id on the picker request, alongside the request
     * code.
     */
    public static final String TAG_FIELID = "fielid";
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_content_xrecyclerview)
    XRecyclerView listView;
    @BindView(R.id.layout_download)
    LinearLayout layout_download;
    @BindView(R.id.formfield_label_layout)
    LinearLayout formfield_label_layout;
    AttachListAdapter attachListAdapter;
    /**
     * Starting list handed to the adapter; every later read and write in this class goes through
     * attachListAdapter.getData() instead.
     */
    private List<AttactListModel> filedata = new ArrayList<>();
    /**
     * True while receiver is registered; it guards both the register and the unregister calls.
     */
    private boolean isRegister;
    private BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the download state change action redraws the rows, so each row's data is read
            // again; any other action is ignored.
            if (intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_CHANGE)){
                attachListAdapter.notifyDataSetChanged();
            }
        }
    };

    public FormFieldContentEntityAttach(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        // initView reads this.model, so it can only run after the super constructor call.
        initView(context, this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_formfield_attach, this);
        // The @BindView fields stay null until this bind call, so nothing above may touch them.
        ButterKnife.bind(this);
        // An isrequired value of 0 allows the field to be empty; any other value makes it required
        // and shows the marker.
        setFieldAllowEmpty(this.model.getValidrules().getIsrequired() == 0);
        setLabel(this.model.getFieldlabel());
        // The adapter is built before the listeners below, because the add-file click reads its
        // data.
        attachListAdapter = new AttachListAdapter(getContext(), filedata);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The list is fixed in place: no pull refresh, no load more, and no nested scrolling, so
        // the outer form does the scrolling.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);
        listView.setAdapter(attachListAdapter);
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);
        layout_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), DownloadActivity.class));
            }
        });
        formfield_label_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while the row count is under the configured limit. With a
                // limit of 3, two rows open the picker and three show the toast.
                if (attachListAdapter.getData().size()<model.getViewconfig().getLimit()){
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");//任意类型，任意后缀
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The request code is the field's position in the form. The cast needs the
                    // current app context to be a BasicSherlockActivity, or a ClassCastException
                    // is thrown.
                    intent.putExtra(TAG_FIELID, model.getFieldid());
                    ((BasicSherlockActivity) CrmAppContext.getContext()).startActivityForResult(intent, model.getPosition());
                }else {
                    // Short toast that includes the configured limit.
                    ToastUtils.showShort("最多上传"+model.getViewconfig().getLimit()+"个文件");
                }
            }
        });
        // The receiver is registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
        // isRegister makes sure that unregister happens only once.
        // Runs after the click listener is set, so a read-only field disables it.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        // A null or empty label shows as blank text.
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else {
            tv_label.setText(label);
        }
    }

    @Override
    public void SetFilePath(final String path) {
        // An empty path or a file that does not exist adds no row.
        if (TextUtils.isEmpty(path)) return;
        final File file = FileUtils.getFileByPath(path);
        if (file.exists())
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<AttactListModel>() {
                @Override
                public AttactListModel doInBackground() {
                    AttactListModel model = new AttactListModel();
                    // An empty file id and an upload flag of false mark a local-only row. upLoad
                    // sends it, and its menu offers no download.
                    model.setFileid("");
                    model.setFilelength(FileUtils.getFileLength(file.getPath()));
                    model.setFilename(FileUtils.getFileName(file));
                    model.setFilePath(path);
                    model.setUpload(false);
                    // The entry is built on the IO thread. It is added and the adapter is
                    // notified afterwards, on the main thread, in onSuccess.
                    return model;
                }

                @Override
                public void onSuccess(@Nullable AttactListModel result) {
                    // A null result adds nothing.
                    if (result != null) {
                        attachListAdapter.getData().add(result);
                        attachListAdapter.notifyDataSetChanged();
                    }
                }
            });

    }

    @Override
    public boolean upLoad() {
        // Rows are sent one at a time in list order, and each FileService call blocks until it
        // returns a state.
        for (AttactListModel model : attachListAdapter.getData()) {
            if (!model.isUpload()) {
                // A fresh UUID is made for each attempt and kept only when the upload succeeds.
                String fileid = UUID.randomUUID().toString();
                String uploadstate = FileService.newFileUpload(FileDALEx.get().createFileDALEx(fileid, model.getFilePath()),"");
                if (uploadstate != null && uploadstate.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    model.setFileid(fileid);
                    model.setUpload(true);
                }else {
                    // Stops at the first failure. Rows already sent keep their id and flag, so a
                    // later call sends only the rest. For example, with rows A, B and C and a
                    // failure on B, A stays uploaded, B and C stay pending, and false is returned.
                    return false;
                }
            }
        }
        // Also true for an empty list or when every row was already uploaded.
        return true;
    }

    @Override
    public Object getValue() {
        List<AttactListModel> list = attachListAdapter.getData();
        JsonArray array = new JsonArray();
        if (list != null && !list.isEmpty()) {
            try {
                for (AttactListModel model : list) {
                    JsonObject object = new JsonObject();
                    // Only id, name and length are written. The local path and upload flag are
                    // not, so a row that was never uploaded goes out with an empty fileid.
                    object.addProperty("fileid", model.getFileid());
                    object.addProperty("filename", model.getFilename());
                    object.addProperty("filelength", model.getFilelength());
                    array.add(object);
                }
                return array;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // An empty list gives an empty JSON array, never null.
        return array;
    }

    @Override
    public void setValue(Object value) {
        try {
            // A null or empty input leaves the rows unchanged. So do an empty array and text that
            // is not a JSON array, since the outer catch swallows the JSONException.
            String filedata = value == null ? "" : value.toString();

            if (TextUtils.isEmpty(filedata)) return;
            JSONArray listarray = new JSONArray(filedata);
            if (listarray.length() == 0) return;
            List<AttactListModel> tempList = new ArrayList<>();
            for (int a = 0; a < listarray.length(); a++) {
                try {
                    // Each element is parsed on its own. One that is not an object, or fails in
                    // some other way, is skipped and the rest are still read.
                    JSONObject object = (JSONObject) listarray.get(a);
                    String fileid = object.optString("fileid");
                    String filename = object.optString("filename");
                    long filelength = object.optLong("filelength");
                    // The local path comes from the stored file record for this id; with no
                    // record, filePath stays null.
                    FileDALEx dalex = FileDALEx.get().queryById(fileid);
                    AttactListModel model = new AttactListModel();
                    model.setFileid(fileid);
                    model.setFilename(filename);
                    model.setFilelength(filelength);
                    // Restored rows count as uploaded, so upLoad skips them and preview works by
                    // file id.
                    model.setUpload(true);
                    if (dalex != null) {
                        model.setFilePath(dalex.getPath());
                    }
                    tempList.add(model);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (!tempList.isEmpty()) {
                // When no rows are shown yet, every parsed row is added as is.
                if (attachListAdapter.getData().isEmpty()) {
                    attachListAdapter.getData().addAll(tempList);
                } else {
                    // update entries already present, append the rest
                    List<AttactListModel> Ids = new ArrayList<>();
                    for (AttactListModel localModel : tempList) {
                        boolean flag = false;
                        Iterator<AttactListModel> iterator = attachListAdapter.getData().iterator();
                        while (iterator.hasNext()) {
                            AttactListModel temp = iterator.next();
                            // Rows are matched by file id only. A match copies the name and length
                            // but keeps the row's path and upload flag. For example, rows [A] with
                            // input [A', B] become [A carrying A's new name and length, B].
                            if (temp.getFileid().equals(localModel.getFileid())) {
                                flag = true;
                                temp.setFilelength(localModel.getFilelength());
                                temp.setFilename(localModel.getFilename());
                            }
                        }
                        if (!flag) {
                            Ids.add(localModel);
                        }
                    }
                    if (!Ids.isEmpty())
                        attachListAdapter.getData().addAll(Ids);
                }
                // One redraw after the whole merge.
                attachListAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void clearValue() {
        // The null checks cover calls that arrive before the adapter exists.
        if(attachListAdapter!=null&&attachListAdapter.getData()!=null){
            attachListAdapter.clearList();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag also stops a second registration if the view is attached again without being
        // detached first.
        if(!isRegister&&receiver!=null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.DOWNLOAD_STATE_CHANGE);
            getContext().registerReceiver(receiver,filter);
            isRegister=true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(isRegister&&receiver!=null){
            getContext().unregisterReceiver(receiver);
            isRegister=false;
        }
    }

    @Override
    public void setIsReadOnly(boolean flag) {
        this.isReadOnly = flag;
        // Read-only greys the label and disables the add row, so the picker cannot open.
        // isReadOnly also removes delete from each row's menu.
        if (flag) {
            tv_label.setTextColor(CrmAppContext.getContext().getResources().getColor(R.color.gray_font_3));
            formfield_label_layout.setClickable(false);
            formfield_label_layout.setEnabled(false);
        } else {
            tv_label.setTextColor(CrmAppContext.getContext().getResources().getColor(R.color.blue_crm3));
            formfield_label_layout.setEnabled(true);
            formfield_label_layout.setClickable(true);
        }
    }

    @Override
    protected String contentValidate() {
        // No content-level check; the required check lives in fieldValidate.
        return null;
    }

    @Override
    public String getShowValue() {
        return "";
    }

    @Override
    public boolean isEmpty() {
        // Always reports not empty; whether any rows exist is checked in fieldValidate.
        return false;
    }




    @Override
    public String fieldValidate() {
        // Null means valid. Only a required field with no rows returns the message asking for an
        // attachment to be uploaded first.
        if (isRequired) {
            if (attachListAdapter.getData()==null||attachListAdapter.getData().isEmpty()) {
                return "请先上传附件";
            }
        }
        return null;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);
        // The marker follows isRequired as the base call leaves it.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    /**
     * Binds each attachment row and builds its action menu. The menu is built on every click, so
     * it reflects the current read-only state.
     */
    private class AttachListAdapter extends BaseRecyclerViewAdapter<AttactListModel> {
        public AttachListAdapter(Context context, List<AttactListModel> data) {
            super(context, R.layout.item_formfield_attach, data);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder holder, final AttactListModel item, final int position) {
            TextView filename = (TextView) holder.getView(R.id.formfield_filename_textview);
            final ImageView download=(ImageView)holder.getView(R.id.iv_download);
            View item_list=holder.getView(R.id.item_list);
            // Hides the divider on the last row only.
            item_list.setVisibility(position==getItemCount()-1?View.GONE:View.VISIBLE);
            filename.setText(item.getFilename());
            // The download icon is hidden on every row.
            download.setVisibility(View.GONE);
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<SelectWindow.ItemBean> list = new ArrayList<>();
                    list.add(new SelectWindow.ItemBean().setType(0).setContent("预览"));
                    // Download is listed only for rows with a non-empty file id, meaning uploaded
                    // or restored rows. Delete is listed only when the field is editable. Types 0,
                    // 1 and 2 choose the branch in CallBack below.
                    if (item.getFileid()!=null&&!item.getFileid().equals(""))
                    list.add(new SelectWindow.ItemBean().setType(1).setContent("下载"));
                    if (!isReadOnly) {
                        list.add(new SelectWindow.ItemBean().setType(2).setContent("删除"));
                    }
                    SelectWindow.create().showWindow(v.getContext(), list, new SelectWindow.TransferListener() {
                        @Override
                        public void CallBack(final SelectWindow.ItemBean bean) {
                            switch (bean.getType()) {
                                case 0:
                                    // Uploaded rows are opened by file id. A file whose extension
                                    // contains pdf goes to the viewer, and any other goes through
                                    // the download path. Local rows open from their path.
                                    if (item.isUpload()) {
                                        String FileName=FileUtils.getFileExtension(item.getFilename()).toLowerCase();
                                        if (FileName.contains("pdf"))
                                            FileViewUtil.create().ViewPdf(item.getFileid());
                                        else
                                        FileViewUtil.create().downLoadFile(item.getFileid(),item.getFilename(),(BasicSherlockActivity) CrmAppContext.getContext());
                                    } else {
                                        FileViewUtil.create().startLocalFile((Activity) CrmAppContext.getContext(), item.getFilePath());
                                    }
                                    break;
                                case 1:
                                    FileViewUtil.create().downLoadFile(item.getFileid(),item.getFilename(),(BasicSherlockActivity) CrmAppContext.getContext());
                                    break;
                                case 2:
                                    TipsDialog.create(FormFieldContentEntityAttach.this.getContext()).showDiaglog("是否删除文件?", new TipsDialog.CallBackListener() {
                                        @Override
                                        public void positive() {
                                            // After the user confirms, this removes the row at the
                                            // position captured when the row was bound.
                                            attachListAdapter.remove(position);
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
            });

        }




    }
    /**
     * Inner, non-static row model, so each instance holds a reference to the enclosing field view;
     * it also supplies the data for its download record.
     */
    public  class AttactListModel implements IDownloadBeanModel {
        private String fileid;
        private String filename;
        private String fileurl;
        private long filelength;
        /**
         * filePath is left out when fastjson serializes this object.
         */
        @JSONField(serialize = false)
        private String filePath;
        private boolean isUpload;

        public boolean isUpload() {
            return isUpload;
        }

        public AttactListModel setUpload(boolean upload) {
            isUpload = upload;
            return this;
        }

        public String getFileurl() {
            return fileurl;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }



        public String getFilePath() {
            return filePath;
        }

        public AttactListModel setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public String getFileid() {
            return fileid;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public long getFilelength() {
            return filelength;
        }

        public void setFilelength(long filelength) {
            this.filelength = filelength;
        }
        @Override
        public String getBeanId() {
            // The file id is also the key under which download records are stored.
            return fileid;
        }

        public int getDownloadState() {
            // Returns the stored download state for this file id, or 0 when no record exists.
            if (DownloadBeanDALEx.get().isExist(fileid)) {
                DownloadBeanDALEx bean = DownloadBeanDALEx.get().queryById(fileid);
                return bean.getDownloadstate();
            } else {
                return 0;
            }

        }

        @Override
        public DownloadBeanDALEx getDownloadBean() {
            // Returns the stored record if there is one. Otherwise it builds a new, unsaved one
            // that uses the file id as both bean id and url, the length as text, and the extension
            // taken from the file name.
            if (DownloadBeanDALEx.get().isExist(fileid)) {
                return DownloadBeanDALEx.get().queryById(fileid);
            } else {
                DownloadBeanDALEx dalex = new DownloadBeanDALEx();
                dalex.setBeanId(fileid);
                dalex.setXwname(filename);
                dalex.setXwurl(fileid);
                dalex.setXwsize(filelength+"");
                dalex.setXwextension(CoreFileUtils.getFileSuffixes(filename));
                // Download target is the external storage root joined with ATTACHPATH.
                dalex.setPath(Environment.getExternalStorageDirectory().toString() + "/" + CrmAppContext.ATTACHPATH);
                return dalex;
            }
        }

    }


}
