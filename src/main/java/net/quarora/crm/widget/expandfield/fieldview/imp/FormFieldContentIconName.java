/*
 * Form field that shows one head image, lets the user pick one from the album or camera, and
 * uploads it before the form is sent. The constructor inflates the layout, then applies the
 * model's label, read-only flag, required flag and head shape. The chosen image lives in photo.
 * setIcon stores it and chooses where to load it from, getValue returns its upload key, and upLoad
 * sends a locally picked image and stores the resulting URL as that key. In read-only mode, taps
 * on the head image open a full-screen viewer instead of the picker.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.data.entity.BaseResponseEntity;

//==========头像名称属性==============
public class FormFieldContentIconName extends FormFieldContentBase implements IFormFieldUpload, View.OnClickListener {
    public static final int Type_HeadIcon = 15;

    private int headShape;

    @BindView(R.id.formfield_label_required)
    TextView view_require;

    @BindView(R.id.formfield_label_textview)
    TextView tv_label;

    @BindView(R.id.iv_headicon)
    RoundedImageView iv_headicon;

    @BindView(R.id.iv_camera)
    ImageView iv_camera;

    @BindView(R.id.layout_iconview_name)
    TextView tv_iconname;

    @BindView(R.id.layout_iconview_text2)
    TextView tv_iconview;

    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    //仅仅是照片时候用
    private ImageUri photo;

    public FormFieldContentIconName(Context context, FieldDescriptModel fieldDescriptModel, FormFieldLabelContainer.Mode mode) {
        super(context, fieldDescriptModel, mode);
        initView(context, fieldDescriptModel.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_formfield_icon_name, this);
        // The camera icon and the head image both send clicks to this object's onClick.
        // setIsReadOnly, called below, may then replace the head image's listener, so it has to
        // run after these two lines.
        ButterKnife.bind(this);

        iv_camera.setOnClickListener(this);
        iv_headicon.setOnClickListener(this);

        //设置文本
        setLabel(model.getFieldlabel());

        //设置只读
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);

        //设置必填
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        headShape = model.getViewconfig().getHeadShape();
        setHeadShape(headShape);
    }

    /**
     * 设置头像形状
     */
    private void setHeadShape(int shape) {
        // Shape 0 gives a square image with 5-pixel corners and the square default picture; shape
        // 1 gives an oval with the round default picture; any other value leaves the layout's
        // defaults.
        if (shape == 0) {
            iv_headicon.setOval(false);
            iv_headicon.setCornerRadius(5f);
            iv_headicon.setImageResource(R.drawable.img_contact_default);
        } else if (shape == 1) {
            iv_headicon.setOval(true);
            iv_headicon.setImageResource(R.drawable.img_round_contact_default);
        }
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        // A null or empty label sets empty text rather than keeping the layout's text.
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else {
            tv_label.setText(label);
        }
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Read-only swaps the head image's listener for the viewer, so a tap shows the picture
        // instead of the picker; the camera icon is hidden in both branches.
        if (isReadOnly) {
            iv_camera.setVisibility(View.GONE);
            //只读变色
            changeLabelColor(tv_label);
            //查看原图
            iv_headicon.setOnClickListener(iconDetailClickListener);
        } else {
            iv_camera.setVisibility(View.GONE);
        }
    }

    public IFormFieldLimit setFieldAllowEmpty(boolean flag) {
        super.setFieldAllowEmpty(flag);
        //设置必填，即显示小红点
        view_require.setVisibility(this.isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String getValue() {
        // Returns an empty string when no photo is set, otherwise whatever upload key the photo
        // holds.
        return null == photo ? "" : photo.getUploadUrl();
    }

    public void setValue(Object obj) {
        String value = obj == null ? "" : obj.toString();
        // A null or empty value leaves any current photo in place; a non-empty one is wrapped in a
        // new camera-tagged ImageUri and shown.
        if (!TextUtils.isEmpty(value)) {
            photo = new ImageUri(value, "", Uri_Camera);
            setIcon(photo);
        }

        changeLabelColor(tv_label);
    }

    public void setHint(String hint) {
        super.setHint(hint);
    }

    public void clearValue() {
        photo = null;
        setIcon(photo);
    }

    public boolean isEmpty() {
        return null == photo;
    }

    public String getShowValue() {
        return "";
    }

    public String fieldValidate() {
        String validMsg = contentValidate();
        showValidDetail(tv_valid, validMsg);
        // The result is empty for a read-only field or one that passes the required check;
        // otherwise it is the prompt asking the user to set a head image. contentValidate's
        // message is shown under the field first.
        return validIsReadOnly() ? "" : validRequired() ? "" : "请设置头像";
    }

    public String contentValidate() {
        return validIsReadOnly() ? "" : validRequired() ? "" : "请设置头像";
    }

    private QuaroraPhotoService.OnPhotoListener onPhotoListener = new QuaroraPhotoService.OnPhotoListener() {
        @Override
        public void onSelectedAlbum(String[] names, String[] urls) {
            setIcon(new ImageUri("", urls[0], Uri_Album));
        }

        @Override
        public void onCamera(String name, String photoPath) {
            setIcon(new ImageUri("", photoPath, Uri_Camera));
        }
    };

    @Override
    public void onClick(View view) {
        // Read-only is checked here too, because the camera icon still sends clicks to this
        // handler.
        if (isReadOnly) return;
        this.requestFocus();
        //拍照
        if (CoreFileUtils.checkSDcard() && CoreFileUtils.hasEnoughMemory()) {
            // The context must be an QuaroraBasicActivity or the cast throws. At most one image is
            // picked, and index 0 is read from the result.
            QuaroraPhotoService.doPickPhotoAction((QuaroraBasicActivity) getContext(), true, true, 1, new QuaroraPhotoService.OnSelectImageListener() {

                @Override
                public void onSelectedImage(List<ImageItem> list) {
                    setIcon(new ImageUri("", list.get(0).path, Uri_Album));
                }

                @Override
                public void onCamera(ImageItem imageItem) {
                    setIcon(new ImageUri("", imageItem.path, Uri_Camera));
                }
            });
        } else {
            // With no SD card or too little free space, only a notice is shown and the picker
            // never opens.
            CoreFileUtils.tipUnEnoughMemory(getContext());
        }
    }

    /**
     * Source tags stored in each ImageUri: camera for captured shots and for values from setValue,
     * album for gallery picks.
     */
    private static final String Uri_Camera = "Uri_Camera";
    private static final String Uri_Album = "Uri_Album";

    OnClickListener iconDetailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<ImageUri> images = new ArrayList<>();
            // The viewer opens only when a photo exists. It gets a server read address built from
            // the upload key plus the local path, starts at position 0, runs full screen and
            // allows saving.
            if (photo != null) {
                images.add(new ImageUri("http://app-server.example:701/api/fileservice/read?fileid=" + photo.getUploadUrl(), photo.getLocalPath()));
            }
            if (images.size() == 0) return;
            Intent intent = new Intent(getContext(), ImageViewPagerActivity.class);
            intent.putExtra("ImageUriParams", new ImageUriParams(images));
            intent.putExtra("defaultPosition", 0);
            intent.putExtra("saveAble", true);
            intent.putExtra("fullscreen", true);
            getContext().startActivity(intent);
        }
    };

    private void setIcon(ImageUri uri) {
        this.photo = uri;
        // The display source is chosen in order: no photo shows the default drawable; a non-empty
        // local path loads from the file; otherwise the image is fetched from the server by upload
        // key. A fresh camera shot therefore shows from disk even before upLoad runs.
        if (null == photo) {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_contact_default, iv_headicon);
        } else if (!TextUtils.isEmpty(photo.getLocalPath())) {
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.FILE.wrap(photo.getLocalPath()), iv_headicon);
        } else {
            QuaroraImageLoader.getInstance().displayImage("http://app-server.example:701/api/fileservice/read?filetype=1&fileid=" + photo.getUploadUrl(), iv_headicon);
        }
    }

    @Override
    public boolean upLoad() {
        // Returns true when there is nothing to send or the photo already has an upload key, so
        // calling again after a success sends nothing.
        if (null == photo) return true;
        if (!TextUtils.isEmpty(photo.getUploadUrl())) {
            //已经是服务器返回的savekey,不需要再上传
        } else {
            //执行上传逻辑
            String fileid = UUID.randomUUID().toString();
            // A random UUID names a new file record for the local path, and newFileUpload returns
            // a status string for that record.
            FileDALEx createdEx = FileDALEx.get().createFileDALEx(fileid, photo.getLocalPath());
            String ret = FileService.newFileUpload(createdEx, "");
            if (BaseResponseEntity.TAG_SUCCESS.equals(ret)) {
                // On success the record is read again by id to get the URL saved with it, and that
                // URL becomes photo's upload key. Any other status makes upLoad return false and
                // leaves the key unset.
                createdEx = FileDALEx.get().queryById(createdEx.getFileid());
                photo.setUploadUrl(createdEx.getUrl());
            } else {
                return false;
            }
        }
        return true;
    }
}
