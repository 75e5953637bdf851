/*
 * Form field that lets a user attach images from the camera or album and documents from a document
 * list, keeping images in photoUris, shown in a grid, and documents in filedata, shown in a list.
 * Tapping the header arrow opens a three-choice menu, and each choice's callback appends to one of
 * those lists and refreshes its view. getValue and getOriginalValue write both lists into JSON
 * arrays, tagging images with filetype 1 and documents with filetype 0, and setOriginalValue and
 * setValue read them back. getValue emits each image's upload value as its file id, and upLoad
 * fills that value for images not yet sent.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.MenuDialog;
import com.quarora.widgetlib.common.NoScrollGridView;
import com.quarora.widgetlib.common.NoScrollListView;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.adapter.BaseViewCommonAdapter;
import com.quarora.widgetlib.common.adapter.BaseViewHolder;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.corelib.util.luban.Luban;
import net.quarora.crm.corelib.util.luban.OnStartCompressListener;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.model.repository.DocType;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.ui.adapter.PhotoGridViewAdapter;
import net.quarora.crm.ui.customize.CustomizeFileAttachListActivity;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Extends the form base for label, read-only and required handling, and adds upLoad so that
 * locally picked images can be sent before the values are collected.
 */
public class FormFieldContentFileAttach extends FormFieldContentBase implements IFormFieldUpload {

    @BindView(R.id.formfield_content_gridview)
    NoScrollGridView gridview_photo;

    /**
     * Arrow view whose tap opens the source menu for adding images or documents.
     */
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    private AttachListAdapter attachListAdapter;

    /**
     * Documents chosen from the document list; each becomes a filetype 0 entry in the JSON values,
     * and the document picker skips file ids already held here.
     */
    private List<AttactListModel> filedata = new ArrayList<>();

    public static final int Type_FileAttach = 996;
    @BindView(R.id.formfield_content_listview)
    NoScrollListView listView;

    private PhotoGridViewAdapter photoGridViewAdapter;
    /**
     * Images added from the camera or album, in insertion order; each becomes a filetype 1 entry,
     * and grid positions index straight into this list.
     */
    private List<ImageUri> photoUris = new ArrayList<>();
    /**
     * Type tags stored on each ImageUri; the picker counts camera-tagged images against the album
     * limit and leaves album-tagged ones out of that count.
     */
    private static final String Uri_Album = "Uri_Album"; //相册
    private static final String Uri_Camera = "Uri_Camera"; //相机

    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_label_required)
    TextView view_require;

    /**
     * Upper bound on images: the camera callback drops an image that would exceed it, and setPhoto
     * uses it to decide whether the remove control is offered.
     */
    private int MAX = 999;

    /**
     * Builds the view right after the base constructor, because initView reads the inherited model
     * field for its required flag and label.
     */
    public FormFieldContentFileAttach(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        // Inflates the layout into this view itself and then binds the annotated fields, so
        // binding must come before any listener or adapter is attached to them.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_formfield_fileattach, this);
        ButterKnife.bind(this);
        // An isrequired value of 0 lets the field stay empty; any other value makes it required
        // and shows the required marker.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setLabel(model.getFieldlabel());
        // 按屏幕宽度计算图片网格的列数
        int count = CoreScreenUtil.getWidHei((QuaroraBasicActivity)getContext()).widthPixels;
        // Example: on a 1080 px screen where 20 dp and 60 dp convert to 60 px and 180 px, the grid
        // gets (1080 - 60) / 180 = 5 columns, because integer division drops the remainder.
        int with = count - CoreScreenUtil.dip2px(getContext(), 20);
        gridview_photo.setNumColumns(with / CoreScreenUtil.dip2px(getContext(), 60));
        // The grid adapter works on the photoUris list itself, so later edits appear after
        // notifyDataSetChanged; the override forces the compact item layout whatever resource is
        // asked for.
        photoGridViewAdapter = new PhotoGridViewAdapter(context, photoUris, false, true) {
            @Override
            public void setViewResource(int resource) {
                super.setViewResource(R.layout.item_formfield_picture_grid);
            }
        };
        photoGridViewAdapter.setAllCanReduce(true);
        photoGridViewAdapter.setOnGridItemClickListener(onGridItemClickListener);
        gridview_photo.setAdapter(photoGridViewAdapter);
        attachListAdapter = new AttachListAdapter(getContext(), filedata);
        listView.setAdapter(attachListAdapter);
        iv_trangle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album paths are gathered while each camera image lowers the album pick limit by
                // one; e.g. with MAX 999 and two camera images already held, the album may return
                // at most 997.
                List<String> path = new ArrayList<>();
                int limit = MAX;
                for (ImageUri uri : photoUris) {
                    if (uri.getType().equals("Uri_Album")) {
                        path.add(uri.getLocalPath());
                    } else {
                        limit -= 1;
                    }
                }
                doPickAction((QuaroraBasicActivity)getContext(), limit, new QuaroraPhotoService.OnSelectImageListener() {
                    @Override
                    public void onSelectedImage(List<ImageItem> imageItem) {
                        // Album results are appended as album-tagged entries that keep the origin
                        // flag, which later decides whether upLoad compresses the image.
                        for (ImageItem image : imageItem) {
                            photoUris.add(new ImageUri("", image.path, Uri_Album, image.isOrigin == 1));
                        }
                        setPhoto(photoUris);
                    }

                    @Override
                    public void onCamera(ImageItem imageItem) {
                        // A camera image that would push the count past MAX is dropped without
                        // notice.
                        if (photoUris.size() + 1 > MAX) {
                            return;
                        }
                        photoUris.add(new ImageUri("", imageItem.path, Uri_Camera, imageItem.isOrigin == 1));
                        setPhoto(photoUris);
                    }
                });
            }
        });
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        // A null or empty label shows as blank text instead of the literal null.
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else {
            tv_label.setText(label);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // Only switching to read-only restyles the label; passing false leaves the current colour
        // unchanged.
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            changeLabelColor(tv_label);
        }
    }

    @Override
    public Object getValue() { //filetype 0服务器文件 1本地文件
        JSONArray attachs = new JSONArray();
        try {
            // Images come first, each with its upload value as the file id, and documents follow
            // with their server ids; the receiver tells the two kinds apart by filetype.
            if (photoUris.size() != 0) {
                for (ImageUri uri : photoUris) {
                    JSONObject obj = new JSONObject();
                    obj.put("fileid", uri.getUploadUrl());
                    obj.put("filetype", 1);
                    attachs.put(obj);
                }
            }
            if (filedata.size() != 0) {
                for (AttactListModel model : filedata) {
                    JSONObject obj = new JSONObject();
                    obj.put("fileid", model.getFileid());
                    obj.put("filetype", 0);
                    attachs.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachs;
    }

    /**
     * 返回一串jsonstr
     */
    public String getOriginalValue() {
        // Returns an empty string when both lists are empty. Otherwise it returns the local form:
        // images as filepath with filetype 1, and documents as fileid and filename with filetype
        // 0, which is the exact shape setOriginalValue reads back.
        if (photoUris.size() == 0 && filedata.size() == 0) {
            return "";
        }
        JSONArray attachs = new JSONArray();
        try {
            if (photoUris.size() != 0) {//拍照和添加的图片
                for (ImageUri uri : photoUris) {
                    JSONObject obj = new JSONObject();
                    obj.put("filepath", uri.getLocalPath());
                    obj.put("filetype", 1);
                    attachs.put(obj);
                }
            }
            if (filedata.size() != 0) {
                //文档附件
                for (AttactListModel model : filedata) {
                    JSONObject obj = new JSONObject();
                    obj.put("fileid", model.getFileid());
                    obj.put("filename", model.getFilename());
                    obj.put("filetype", 0);
                    attachs.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachs.toString();
    }

    /**
     * 传一串jsonstr过来
     */
    public void setOriginalValue(final String originalValue) {
        // An empty string, which getOriginalValue returns when there are no attachments, leaves
        // the field untouched.
        if (TextUtils.isEmpty(originalValue)) return;
        List<AttactListModel> data = new ArrayList<>();
        try {
            JSONArray attachs = new JSONArray(originalValue);
            JSONObject obj;
            // Example:
            // [{"filetype":0,"fileid":"a","filename":"x.pdf"},{"filetype":1,"filepath":"/p.jpg"}]
            // yields one document row and one album image.
            for (int i = 0; i < attachs.length(); i++) {
                obj = attachs.getJSONObject(i);
                int filetype = obj.getInt("filetype");
                if (filetype == 0) {
                    data.add(new AttactListModel(obj.getString("fileid"), obj.getString("filename")));
                } else {
                    // Images are appended to photoUris without clearing it, tagged as album in the
                    // same form as freshly picked album images.
                    photoUris.add(new ImageUri("", obj.getString("filepath"), Uri_Album));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attachListAdapter.refreshList(data);
        setPhoto(photoUris);
        // The label is restyled whenever a stored value is loaded, whether or not read-only is
        // set.
        changeLabelColor(tv_label);
    }


    @Override
    public void setValue(Object o) {
        // Null is ignored; any other value must be a JSONArray of objects with fileid and
        // filename, or the cast throws.
        if (o == null)
            return;
        JSONArray ja = (JSONArray)o;
        List<AttactListModel> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jsonObject;
            // A bad element is skipped and the loop continues with the next one.
            try {
                jsonObject = ja.getJSONObject(i);
                list.add(new AttactListModel(jsonObject.getString("fileid"), jsonObject.getString("filename")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only the document list is replaced; images already in the grid stay as they are.
        attachListAdapter.refreshList(list);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        // Returns the inherited showValue, which this class never assigns.
        return showValue;
    }

    @Override
    public void clearValue() {
        filedata.clear();
        photoUris.clear();
    }

    @Override
    public boolean isEmpty() {
        // Both sources count, so a single image or a single document makes the field non-empty.
        return (filedata.size() + photoUris.size()) == 0;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // Reads isRequired after the super call, so the marker reflects the value that call
        // leaves.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Read-only fields always pass; otherwise a failed required check returns the choose-first
        // prompt followed by the hint.
        if (validIsReadOnly()) {
            return "";
        }
        if (!validRequired()) {
            return getContext().getString(R.string.alert_choosefirst) + hint;
        }
        return "";
    }

    private void setPhoto(List<ImageUri> photoUris) {
        // In read-only mode both add and remove are hidden; otherwise remove is offered for any
        // count from 1 to MAX and withheld at 0 or above MAX. Callers pass the photoUris field,
        // which this parameter shadows.
        if (isReadOnly) {
            photoGridViewAdapter.setOperatorReduce(false);
            photoGridViewAdapter.setOperatorAdd(false);
        } else {
            if (photoUris.size() == 0) {
                photoGridViewAdapter.setOperatorReduce(false);
            } else {
                if (photoUris.size() == MAX) {
                    photoGridViewAdapter.setOperatorReduce(true);
                } else {
                    if (photoUris.size() > 0 && photoUris.size() < MAX) {
                        photoGridViewAdapter.setOperatorReduce(true);
                    } else {
                        photoGridViewAdapter.setOperatorReduce(false);
                    }
                }
            }
        }
        photoGridViewAdapter.notifyDataSetChanged();
    }


    PhotoGridViewAdapter.OnGridItemClickListener onGridItemClickListener = new PhotoGridViewAdapter.OnGridItemClickListener() {
        @Override
        public void onAddClick() {

        }

        @Override
        public void onReduceClick(int positon, ImageUri uri) {
            // The position indexes photoUris directly, because the grid adapter is built on that
            // list; the remove control then follows the same count rule as setPhoto.
            photoUris.remove(positon);
            if (photoUris.size() == 0) {
                photoGridViewAdapter.setOperatorReduce(false);
            } else {
                if (photoUris.size() == MAX) {
                    photoGridViewAdapter.setOperatorReduce(true);
                } else {
                    if (photoUris.size() > 0 && photoUris.size() < MAX) {
                        photoGridViewAdapter.setOperatorReduce(true);
                    } else {
                        photoGridViewAdapter.setOperatorReduce(false);
                    }
                }
            }
            photoGridViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(View view, int position) {
            // Builds a separate list for the viewer that pairs each image's read address, a fixed
            // file-service prefix plus its upload value, with its local path; the viewer opens at
            // the tapped position with saving turned off.
            Intent i = new Intent();
            List<ImageUri> uris = new ArrayList<>();
            for (ImageUri uri : photoUris) {
                uris.add(new ImageUri("http://files.example:701/api/fileservice/read?fileid=" + uri.getUploadUrl(), uri.getLocalPath()));
            }
            i.setClass(getContext(), ImageViewPagerActivity.class);
            i.putExtra("defaultPosition", position);
            ImageUriParams imageUriParams = new ImageUriParams(uris);
            i.putExtra("ImageUriParams", imageUriParams);
            i.putExtra("saveAble", false);
            getContext().startActivity(i);
        }
    };


    //相册选择 或者拍照
    private void doPickAction(final QuaroraBasicActivity activity, final boolean isCrop, final boolean isMutiChoice, final String photoPaths[], final int LimitCount, final String activityName, final QuaroraPhotoService.OnPhotoListener photoListener) {
        // Shows a menu with camera, album and document choices; crop, multi-select, preset paths,
        // limit and activity name are passed through to the photo service, and results reach
        // photoListener.
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        // The order of these items fixes the switch cases: 0 is the camera, 1 the album and 2 the
        // document list.
        String items[] = new String[]{activity.getString(R.string.alert_takephoto), activity.getString(R.string.alert_choiceformalbum), "从文档选择"};
        MenuDialog dialog = new MenuDialog.Builder(ctw)
                .setTitle(getContext().getString(R.string.alert_select))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        switch (i) {
                            case 0: {
                                try {
                                    // 判断sd卡是否存在
                                    boolean sdCardExist = Environment.getExternalStorageState()
                                            .equals(Environment.MEDIA_MOUNTED);
                                    // With no mounted storage the camera choice does nothing; if
                                    // the check itself throws, the camera opens anyway.
                                    if (sdCardExist) {
                                        QuaroraPhotoService.cropCameraPhoto(activity, isCrop, photoListener);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    QuaroraPhotoService.cropCameraPhoto(activity, isCrop, photoListener);
                                }
                            }
                            break;
                            case 1: {
                                QuaroraPhotoService.selectedPhotoFromAlbum(activity, isMutiChoice, LimitCount, photoPaths, isCrop, activityName, photoListener);
                            }
                            break;
                            case 2: {
                                // Opens the document list and receives its result through the
                                // activity's listener rather than through onActivityResult.
                                Intent intent = new Intent(getContext(), CustomizeFileAttachListActivity.class);
                                intent.putExtra(CustomizeFileAttachListActivity.TITLE, "从文档选择");
                                ((QuaroraBasicActivity)getContext()).startActivityForListener(intent, new OnActivityResultListener() {
                                    @Override
                                    public void onResult(Intent intent) {
                                        // The result carries a map keyed by file id; ids already
                                        // in filedata are removed from it so a document is never
                                        // listed twice, and the rest are appended in the map's
                                        // iteration order.
                                        SerializableParams params = (SerializableParams)intent.getSerializableExtra(CustomizeFileAttachListActivity.Selected);
                                        Map<String, AttactListModel> treeMap = (Map<String, AttactListModel>)params.get();
                                        for (AttactListModel model : filedata) { //屏蔽已经选择的
                                            if (treeMap.containsKey(model.getFileid())) {
                                                treeMap.remove(model.getFileid());
                                            }
                                        }
                                        List<AttactListModel> addList = new ArrayList<AttactListModel>();
                                        for (AttactListModel model : treeMap.values()) {
                                            addList.add(model);
                                        }
                                        attachListAdapter.addList(addList);
                                    }
                                });
                            }
                            break;
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //相册选择 或者拍照
    private void doPickAction(final QuaroraBasicActivity activity, final int limit, final QuaroraPhotoService.OnSelectImageListener selectImageListener) {
        // The same menu as the other overload, fixed for this field: the camera never crops, and
        // the album allows multiple choices up to limit without cropping, both reporting to
        // selectImageListener.
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        String items[] = new String[]{activity.getString(R.string.alert_takephoto), activity.getString(R.string.alert_choiceformalbum), "从文档选择"};
        MenuDialog dialog = new MenuDialog.Builder(ctw)
                .setTitle(getContext().getString(R.string.alert_select))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        switch (i) {
                            case 0: {
                                try {
                                    // 判断sd卡是否存在
                                    boolean sdCardExist = Environment.getExternalStorageState()
                                            .equals(Environment.MEDIA_MOUNTED);
                                    // Same storage rule as the other overload: nothing happens
                                    // when storage is unmounted, and a failed check still opens
                                    // the camera.
                                    if (sdCardExist) {
                                        QuaroraPhotoService.cropCameraPhoto(activity, false, selectImageListener);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    QuaroraPhotoService.cropCameraPhoto(activity, false, selectImageListener);
                                }
                            }
                            break;
                            case 1: {
                                QuaroraPhotoService.selectedImageFromAlbum(activity, true, limit, false, selectImageListener);
                            }
                            break;
                            case 2: {
                                Intent intent = new Intent(getContext(), CustomizeFileAttachListActivity.class);
                                intent.putExtra(CustomizeFileAttachListActivity.TITLE, "从文档选择");
                                ((QuaroraBasicActivity)getContext()).startActivityForListener(intent, new OnActivityResultListener() {
                                    @Override
                                    public void onResult(Intent intent) {
                                        // Applies the same duplicate filtering as the other
                                        // overload: ids already held are dropped before the
                                        // remaining documents are appended.
                                        SerializableParams params = (SerializableParams)intent.getSerializableExtra(CustomizeFileAttachListActivity.Selected);
                                        Map<String, AttactListModel> treeMap = (Map<String, AttactListModel>)params.get();
                                        for (AttactListModel model : filedata) { //屏蔽已经选择的
                                            if (treeMap.containsKey(model.getFileid())) {
                                                treeMap.remove(model.getFileid());
                                            }
                                        }
                                        List<AttactListModel> addList = new ArrayList<AttactListModel>();
                                        for (AttactListModel model : treeMap.values()) {
                                            addList.add(model);
                                        }
                                        attachListAdapter.addList(addList);
                                    }
                                });
                            }
                            break;
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows the chosen documents one row each, with a type icon, the file name and a delete
     * button.
     */
    private static class AttachListAdapter extends BaseViewCommonAdapter<AttactListModel> {

        public AttachListAdapter(Context context, List<AttactListModel> datas) {
            super(context, R.layout.item_formfield_fileattach, datas);
        }

        @Override
        protected void convert(BaseViewHolder holder, AttactListModel item, final int position) {
            final TextView textview_filename = (TextView)holder.getView(R.id.formfield_filename_textview);
            ImageView imageview_delete = (ImageView)holder.getView(R.id.iv_delete);
            RoundedImageView imageView = (RoundedImageView)holder.getView(R.id.item_icon);
            View view = holder.getView(R.id.item_list);
            // The divider view is hidden only under the last row.
            if (position == getCount() - 1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            textview_filename.setText(item.getFilename());
            // A name without a dot gets an empty suffix. The suffix keeps the dot, so "report.pdf"
            // gives ".pdf", which DocType.ofType maps to the icon.
            String suff = CoreFileUtils.getFileSuffixes(item.getFilename());
            DocType doc = DocType.ofType(suff);
            QuaroraImageLoader.getInstance().displayImage(doc.getResId(), imageView);
            imageview_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured when this row was bound.
                    remove(position);
                }
            });
        }
    }

    /**
     * Sends each image whose upload value is empty, one at a time, and returns false at the first
     * failure; images sent before that keep their URL, so a later call retries only the rest.
     * Original-quality images go up unchanged, and others are first compressed to a new file.
     */
    @Override
    public boolean upLoad() {
        for (final ImageUri pick : photoUris) {
            if (TextUtils.isEmpty(pick.getUploadUrl())) { //不为空 说明占是已经上传过的地址

                // The random id names the direct upload and, through PhotoUtils, the path of the
                // compressed file.
                String fileid = UUID.randomUUID().toString();
                if (pick.isOrigin()) {
                    System.out.println("FormFieldContentPicture : 原图上传");
                    FileDALEx fileDALEx = FileDALEx.get().createFileDALEx(fileid, pick.getLocalPath());
                    String ret = FileService.newFileUpload(fileDALEx, "");
                    if (BaseResponseEntity.TAG_SUCCESS.equals(ret)) {
                        // After a successful upload, the stored URL is read back from the local
                        // file record by id.
                        pick.setUploadUrl(FileDALEx.get().queryById(fileDALEx.getFileid()).getUrl());
                    } else {
                        return false;
                    }
                } else {
                    final String newFile = PhotoUtils.getPhotoPath(fileid);
                    System.out.println("FormFieldContentPicture : 压缩上传");
                    // The boolean that startCompress returns decides success here; onSuccess
                    // uploads the compressed file and returns true only when the server reports
                    // success.
                    boolean uploadLuban =
                            Luban.get(getContext()).load(new File(pick.getLocalPath())).setFilename(newFile).setOnStartCompressListener(
                                    new OnStartCompressListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public boolean onSuccess(File file) {
                                            // The file id is the name up to the first dot, so
                                            // "abc.jpg" gives "abc".
                                            String name = file.getName().split("\\.")[0];
                                            FileDALEx fileDALEx = FileDALEx.get().createFileDALEx(name, file.getPath());
                                            String ret = FileService.newFileUpload(fileDALEx, "");
                                            if (BaseResponseEntity.TAG_SUCCESS.equals(ret)) {
                                                FileDALEx uploaded = FileDALEx.get().queryById(fileDALEx.getFileid());
                                                pick.setUploadUrl(uploaded.getUrl());
                                                // The compressed copy is deleted only after a
                                                // successful upload.
                                                CoreFileUtils.deleteFile(new File(file.getAbsolutePath()));
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }
                                    }).startCompress();
                    if (!uploadLuban) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * No field-level check is made here; the required check lives in contentValidate.
     */
    @Override
    public String fieldValidate() {
        return "";
    }

    /**
     * Serializable so the document picker can return these inside its result map; the constructor
     * does not set filesize, so it stays 0 unless set later.
     */
    public static class AttactListModel implements Serializable {
        public AttactListModel(String fileid, String filename) {
            this.fileid = fileid;
            this.filename = filename;
        }

        private String fileid;
        private String filename;
        private long filesize;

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

        public long getFilesize() {
            return filesize;
        }

        public void setFilesize(long filesize) {
            this.filesize = filesize;
        }
    }
}
