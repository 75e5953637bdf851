/*
 * A form field that keeps a list of pictures in a grid and reports them to the form as a
 * comma-joined string of upload ids. Pictures come in through setValue, which treats each
 * comma-separated id as already uploaded. They also come in through the grid's add control, which
 * opens the camera or a picker and stores local paths with an empty upload id. The shared
 * photoUris list backs the adapter, and setPhoto or the remove handler recompute which add and
 * remove controls show. upLoad fills each empty upload id in place, and getValue returns an empty
 * entry for any picture it has not yet filled.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.NoScrollGridView;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.luban.Luban;
import net.quarora.crm.corelib.util.luban.OnStartCompressListener;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.ui.adapter.PhotoGridViewAdapter;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 拍照字段
 */

public class FormFieldContentPicture extends FormFieldContentBase implements IFormFieldUpload {
    /**
     * Tags stored as each ImageUri's type: entries from setValue and camera shots get the camera
     * tag, and picker results get the album tag.
     */
    private static final String Uri_Camera = "Uri_Camera";//从照相机取的
    private static final String Uri_Album = "Uri_Album";//从相册取的
    private PhotoGridViewAdapter adapter;

    /**
     * Picture limit, replaced in initView by the configured limit and compared with the list size
     * to decide when the add control hides.
     */
    private int MAX = 9;

    public static final int Type_EntityPicture = 22;//拍照字段
    /**
     * Read from the view config in initView and checked each time the add control is tapped.
     */
    private int pictureType = 0;//1 只拍照, 其他 从相册或相机选取

    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_content_gridview)
    NoScrollGridView gridview_photo;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    /**
     * The adapter is built over this same list, so changes to it show after notifyDataSetChanged.
     */
    private List<ImageUri> photoUris = new ArrayList<>();

    public FormFieldContentPicture(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode valueshowmod) {
        super(context, model, valueshowmod);
        // initView creates the adapter and bound views that the setters use, so it runs here,
        // right after the base constructor.
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int layoutType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutType == 0){
            inflater.inflate(R.layout.layout_formfield_contact_multiselect_style1,this);
        }else if(layoutType == 1){
            inflater.inflate(R.layout.layout_formfield_contact_multiselect_style1,this);
        }else {
            inflater.inflate(R.layout.layout_formfield_contact_multiselect_style1,this);
        }
        // Fills the @BindView fields through the companion binding class; they are null before
        // this call.
        ButterKnife.bind(this);
        // The context must be an QuaroraBasicActivity or this cast fails. Columns are the usable
        // width divided by a 60dp cell, rounded down. For example, a 1080px screen at density 3
        // gives (1080 - 60) / 180 = 5 columns.
        int screenW = CoreScreenUtil.getWidHei((QuaroraBasicActivity) getContext()).widthPixels;
        int padding = CoreScreenUtil.dip2px(getContext(), 20);
        int itemW = CoreScreenUtil.dip2px(getContext(), 60);
        int count = (screenW - padding) / itemW;
        gridview_photo.setNumColumns(count);

        // The anonymous subclass uses the picture item layout whatever view type the adapter asks
        // for.
        adapter = new PhotoGridViewAdapter(context, photoUris, true, true) {
            @Override
            public void setViewResource(int viewtype) {
                super.setViewResource(R.layout.item_formfield_picture_grid);
            }
        };
        adapter.setAllCanReduce(true);
        adapter.setOnGridItemClickListener(onGridItemClickListener);
        gridview_photo.setAdapter(adapter);

        setLabel(model.getFieldlabel());
        // setIsReadOnly works on the adapter, so it needs the adapter built just above.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setPictureType(model.getViewconfig().getPictureType());

        // Set last, so the configured limit governs every later add, remove and picker request.
        MAX = model.getViewconfig().getLimit();
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else {
            tv_label.setText(label);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Read-only hides both add and remove controls and marks the label. The editable branch
        // turns both on whatever the list size, until setPhoto recomputes them.
        if(isReadOnly){
            adapter.setAllCanReduce(false);
            adapter.setOperatorAdd(false);
            adapter.setOperatorReduce(false);
            changeLabelColor(tv_label);
        }else{
            adapter.setAllCanReduce(true);
            adapter.setOperatorAdd(true);
            adapter.setOperatorReduce(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getValue() {
        // Joins the upload ids in list order with commas, so ids a and b give "a,b". A picture not
        // yet uploaded adds an empty entry, and an empty list gives an empty string.
        String value = "";
        if(photoUris.size() != 0){
            List<String> fileids = new ArrayList();
            for (ImageUri photoUri : photoUris) {
                fileids.add(photoUri.getUploadUrl());
            }
            value = TextUtils.join(",", fileids);
        }
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Null or empty input returns early and leaves the current pictures as they are.
        String pictureId = value == null ? "" : value.toString();
        if(TextUtils.isEmpty(pictureId)){
            return;
        }
        // Each id becomes a camera-tagged entry with its upload id already set, so upLoad skips it
        // and getValue returns it unchanged; "a,b" gives two entries.
        String[] fileids = ((String) value).split(",");
        photoUris.clear();
        for (String fileid : fileids) {
            photoUris.add(new ImageUri(fileid,"",Uri_Camera,false));
        }
        setPhoto(photoUris);
        changeLabelColor(tv_label);
    }

    @Override
    public void clearValue() {
        photoUris.clear();
        setPhoto(photoUris);
    }

    @Override
    public boolean isEmpty() {
        return photoUris.size() == 0;
    }

    @Override
    public String fieldValidate() {
        // The message is shown under the field first. The same required check then runs again to
        // give the returned text, and read-only fields always pass.
        String detail = contentValidate();
        showValidDetail(tv_valid, detail);
        if (validIsReadOnly()) {
            return "";
        }
        boolean valid = validRequired();
        if (!valid) {
            return "请上传" + model.getFieldlabel();
        }
        return "";
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean can) {
        super.setFieldAllowEmpty(can);
        // Shows the required marker only when isRequired holds after the base call.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if (validIsReadOnly()) {
            return "";
        }
        boolean valid = validRequired();
        if (!valid) {
            return "请上传" + model.getFieldlabel();
        }
        return "";
    }

    @Override
    public String getShowValue() {
        // Always empty: this field offers no text form of its pictures.
        return "";
    }

    /**
     * GridView 被点击的监听事件
     */
    PhotoGridViewAdapter.OnGridItemClickListener onGridItemClickListener = new PhotoGridViewAdapter.OnGridItemClickListener() {

        @Override
        public void onReduceClick(int position, ImageUri path) {
            // Removes by grid position, then resets the controls from the new size as setPhoto
            // does, but without the read-only check. With MAX 9, going from 9 pictures to 8 turns
            // add back on.
            photoUris.remove(position);
            if (photoUris.size() == 0){
                adapter.setOperatorReduce(false);
                adapter.setOperatorAdd(true);
            } else if (photoUris.size() == MAX) {
                adapter.setOperatorReduce(true);
                adapter.setOperatorAdd(false);
            } else if (photoUris.size() > 0 && photoUris.size() < MAX) {
                adapter.setOperatorReduce(true);
                adapter.setOperatorAdd(true);
            } else {
                adapter.setOperatorReduce(false);
                adapter.setOperatorAdd(false);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent();
            // Builds the viewer list from a remote read address made from each upload id, keeping
            // the local path alongside.
            List srcList = new ArrayList<ImageUri>();
            for (ImageUri info : photoUris) {
                srcList.add(new ImageUri("http://crm.example:701/api/fileservice/read?fileid=" + info.getUploadUrl(), info.getLocalPath()));
            }
            intent.setClass(getContext(), ImageViewPagerActivity.class);
            // Opens the viewer at the tapped position with saving turned off.
            intent.putExtra("defaultPosition",position);
            intent.putExtra("ImageUriParams",new ImageUriParams(srcList));
            intent.putExtra("saveAble",false);
            getContext().startActivity(intent);
        }

        @Override
        public void onAddClick() {
            List selectedImagePath = new ArrayList();
            // Every entry lowers maxcount whatever its type, so it ends as MAX minus the current
            // count. With MAX 9 and 3 pictures it gives 6, the limit passed to the picker.
            int maxcount = MAX;
            for(ImageUri imageUri : photoUris){
                if(imageUri.getType().equals(Uri_Album)){
                    selectedImagePath.add(imageUri.getLocalPath());
                    maxcount --;
                }else {
                    maxcount--;
                }
            }
            if(getPictureType() == 1){//只拍照
                // Camera-only mode: only onCamera acts, appending the shot with an empty upload id
                // and its original flag.
                QuaroraPhotoService.cropCameraPhoto((QuaroraBasicActivity) getContext(), false, new QuaroraPhotoService.OnSelectImageListener() {
                    @Override
                    public void onSelectedImage(List<ImageItem> imgpathList) {

                    }

                    @Override
                    public void onCamera(ImageItem imgPath) {
                        photoUris.add(new ImageUri("",imgPath.path,Uri_Camera,imgPath.isOrigin == 1));
                        setPhoto(photoUris);
                    }
                });
            }else{//从相册或相机选取
                // Picker mode passes the remaining room as its limit. Album picks are appended as
                // returned, while a camera shot is dropped if it would pass MAX.
                QuaroraPhotoService.doPickPhotoAction((QuaroraBasicActivity) getContext(), false, true, maxcount, new QuaroraPhotoService.OnSelectImageListener() {
                    @Override
                    public void onSelectedImage(List<ImageItem> imgpathList) {
                        for (ImageItem imgPath : imgpathList) {
                            photoUris.add(new ImageUri("",imgPath.path,Uri_Album,imgPath.isOrigin == 1));
                        }
                        setPhoto(photoUris);
                    }

                    @Override
                    public void onCamera(ImageItem imgPath) {
                        // With MAX 9 and 9 pictures, tmp_max is 10 and the shot is discarded.
                        int tmp_max = photoUris.size() + 1;
                        if(tmp_max > MAX){
                            return;
                        }
                        photoUris.add(new ImageUri("",imgPath.path,Uri_Camera,imgPath.isOrigin == 1));
                        setPhoto(photoUris);
                    }
                });
            }

        }

    };

    /**
     * Sets the controls from the list size. Read-only hides both, 0 allows only add, MAX allows
     * only remove, any size between allows both, and a size above MAX hides both.
     */
    private void setPhoto(List<ImageUri> imagePath) {
        if (isReadOnly) {
            adapter.setOperatorReduce(false);
            adapter.setOperatorAdd(false);
        } else if (imagePath.size() == 0) {
            adapter.setOperatorReduce(false);
            adapter.setOperatorAdd(true);
        } else if (imagePath.size() == MAX) {
            adapter.setOperatorReduce(true);
            adapter.setOperatorAdd(false);
        } else if (imagePath.size() > 0 && imagePath.size() < MAX) {
            adapter.setOperatorReduce(true);
            adapter.setOperatorAdd(true);
        } else {
            adapter.setOperatorReduce(false);
            adapter.setOperatorAdd(false);
        }
        adapter.notifyDataSetChanged();
    }

    public int getPictureType() {
        return pictureType;
    }

    public void setPictureType(int pictureType) {
        this.pictureType = pictureType;
    }

    @Override
    public boolean upLoad() {
        // Handles pictures in list order, skipping any that already have an upload id, and returns
        // false at the first failure. Pictures finished before that keep their ids, so a later
        // call only handles the rest.
        for (ImageUri pic : photoUris) {
            if(!TextUtils.isEmpty(pic.getUploadUrl())){
                continue;
            }
            // A fresh random id names each new upload; original-size pictures are uploaded under
            // it directly.
            final String fileid = UUID.randomUUID().toString();
            if (pic.isOrigin()) {
                System.out.println("FormFieldContentPicture : 原图上传");
                final FileDALEx fileDALEx = FileDALEx.get()
                        .createFileDALEx(fileid, pic.getLocalPath());
                String result = FileService.newFileUpload(fileDALEx, "");
                // On success the stored record is read again by id to get the url written into the
                // picture.
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    FileDALEx file = FileDALEx.get().queryById(fileDALEx.getFileid());
                    pic.setUploadUrl(file.getUrl());
                } else {
                    return false;
                }
            } else {
                // Other pictures are compressed to a file named from the random id. onSuccess
                // takes the part of the compressed file's name before the first dot as the upload
                // id.
                String zippedName = PhotoUtils.getPhotoPath(fileid);
                System.out.println("FormFieldContentPicture : 压缩上传");
                // The boolean from startCompress decides whether the loop goes on; onSuccess
                // reports a failed upload by returning false.
                boolean result = Luban.get(getContext())
                        .load(new File(pic.getLocalPath()))
                        .setFilename(zippedName)
                        .setOnStartCompressListener(new OnStartCompressListener() { // 设置回调

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public boolean onSuccess(File file) {
                                String fileid = file.getName().split("\\.")[0];
                                final FileDALEx fileDALEx = FileDALEx.get()
                                        .createFileDALEx(fileid, file.getPath());
                                String result = FileService.newFileUpload(fileDALEx, "");
                                if(BaseResponseEntity.TAG_SUCCESS.equals(result)){
                                    FileDALEx uploaded = FileDALEx.get().queryById(fileDALEx.getFileid());
                                    pic.setUploadUrl(uploaded.getUrl());
                                    // Only the compressed copy is deleted, and only after a
                                    // successful upload; the picture's own local file is kept.
                                    CoreFileUtils.deleteFile(new File(file.getAbsolutePath()));
                                }else{
                                    return false;
                                }
                                return true;
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        }).startCompress();

                if (!result) {
                    return false;
                }
            }

        }
        return true;
    }
}
