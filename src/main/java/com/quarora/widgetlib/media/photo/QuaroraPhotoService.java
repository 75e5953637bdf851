/*
 * Static entry points for getting images. Each one builds an intent for a transition activity and
 * starts it through the basic activity's listener-based result call. The returned extras then
 * become listener calls. Camera results come back as a picture name that is turned into a path,
 * album results as id and path arrays, and grid results as an ImageItem list. The ImageItem-based
 * camera method wraps the name and path listener. doPickPhotoAction first shows a two-entry menu:
 * the first entry opens the camera and the other opens the album. No listener call is made when
 * the listener is null or the expected extra is missing.
 */
package com.quarora.widgetlib.media.photo;

import android.content.DialogInterface;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.MenuDialog;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.media.photo.activity.ImageTransitionActvity;
import com.quarora.widgetlib.media.photo.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.util.CorePhotoUtils;

/**
 * 拍照与从相册选图的入口：经中转界面启动相机或相册，结果交给监听
 */
public class QuaroraPhotoService {

    /**
     * 结果以名称和路径给出
     */
    public interface OnPhotoListener {
        /**
         * name is the picture name from the camera screen, and path is the file path built from
         * it.
         */
        void onCamera(String name, String path);

        /**
         * ids falls back to the paths array when no ids come back.
         */
        void onSelectedAlbum(String[] ids, String[] paths);
    }

    /**
     * 结果以 ImageItem 给出
     */
    public interface OnSelectImageListener {
        void onCamera(ImageItem item);

        void onSelectedImage(List<ImageItem> items);
    }

    public static void cameraPhoto(QuaroraBasicActivity activity, OnPhotoListener listener) {
        // Camera without cropping.
        cropCameraPhoto(activity, false, listener);
    }

    public static void cameraPhoto(QuaroraBasicActivity activity, OnSelectImageListener listener) {
        cropCameraPhoto(activity, false, listener);
    }

    public static void cropCameraPhoto(QuaroraBasicActivity activity, boolean isCrop, final OnPhotoListener listener) {
        Intent intent = new Intent(activity, CameraTransitionActvity.class);
        // The crop flag travels to the transition activity as an extra.
        intent.putExtra(CameraTransitionActvity.Tag_isCrop, isCrop);
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // When no name comes back, no callback is made.
                String name = data.getStringExtra(CameraTransitionActvity.ActivityResult_PicName);
                if (listener != null && name != null) {
                    // The path is built from the name by the core photo helper; the activity does
                    // not return it.
                    listener.onCamera(name, CorePhotoUtils.getPhotoPath(name));
                }
            }
        });
    }

    public static void cropCameraPhoto(QuaroraBasicActivity activity, boolean isCrop, final OnSelectImageListener listener) {
        // Adapts the name and path result into an ImageItem with only name and path set. Album
        // results never reach this adapter, so its album method is empty.
        cropCameraPhoto(activity, isCrop, new OnPhotoListener() {
            @Override
            public void onCamera(String name, String path) {
                ImageItem item = new ImageItem();
                item.name = name;
                item.path = path;
                if (listener != null) {
                    listener.onCamera(item);
                }
            }

            @Override
            public void onSelectedAlbum(String[] ids, String[] paths) {
            }
        });
    }

    /**
     * 相册选图（AlbumIndexActivity），uris 为已选的图片
     */
    public static void selectedPhotoFromAlbum(QuaroraBasicActivity activity, boolean isMutiChoice, int limit, String[] uris,
                                              boolean isCrop, String type, final OnPhotoListener listener) {
        Intent intent = new Intent(activity, AlbumTransitionActvity.class);
        intent.putExtra(AlbumTransitionActvity.Tag_isMutiChoice, isMutiChoice);
        intent.putExtra(AlbumTransitionActvity.Tag_maxlimit, limit);
        // The already-chosen URIs are passed on to the album screen.
        intent.putExtra(AlbumTransitionActvity.Tag_uris, uris);
        intent.putExtra(AlbumTransitionActvity.Tag_isCrop, isCrop);
        intent.putExtra(AlbumTransitionActvity.Tag_Type, type);
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // Paths come back under the same key that was used to send the uris.
                String[] ids = data.getStringArrayExtra(AlbumTransitionActvity.Tag_ids);
                String[] paths = data.getStringArrayExtra(AlbumTransitionActvity.Tag_uris);
                if (listener != null && paths != null) {
                    // When ids are missing, the paths array is passed in both places.
                    listener.onSelectedAlbum(ids == null ? paths : ids, paths);
                }
            }
        });
    }

    /**
     * 图片网格选图（ImageGridActivity）
     */
    public static void selectedImageFromAlbum(QuaroraBasicActivity activity, boolean isMutiChoice, int limit, boolean isCrop,
                                              final OnSelectImageListener listener) {
        Intent intent = new Intent(activity, ImageTransitionActvity.class);
        intent.putExtra(ImageTransitionActvity.Tag_isMutiChoice, isMutiChoice);
        intent.putExtra(ImageTransitionActvity.Tag_maxlimit, limit);
        intent.putExtra(ImageTransitionActvity.Tag_isCrop, isCrop);
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Intent data) {
                // The result key is a literal string. The grid screen must put an ArrayList of
                // ImageItem under it, or this cast throws.
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (listener != null && items != null) {
                    listener.onSelectedImage(items);
                }
            }
        });
    }

    public static void selectedOneImageFromAlbum(QuaroraBasicActivity activity, boolean isCrop, OnSelectImageListener listener) {
        // Single mode with a limit of 1.
        selectedImageFromAlbum(activity, false, 1, isCrop, listener);
    }

    /**
     * 让用户选择拍照或从相册选图
     */
    public static void doPickPhotoAction(final QuaroraBasicActivity activity, final boolean isCrop, final boolean isMutiChoice,
                                         final int limit, final OnPhotoListener listener) {
        showPickMenu(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The menu closes before the next screen starts.
                dialog.dismiss();
                // Index 0 is the first menu entry, which opens the camera; any other index opens
                // the album.
                if (which == 0) {
                    cropCameraPhoto(activity, isCrop, listener);
                } else {
                    // Starts with an empty selection and an empty type.
                    selectedPhotoFromAlbum(activity, isMutiChoice, limit, new String[]{}, isCrop, "", listener);
                }
            }
        });
    }

    public static void doPickPhotoAction(final QuaroraBasicActivity activity, final boolean isCrop, final boolean isMutiChoice,
                                         final int limit, final OnSelectImageListener listener) {
        showPickMenu(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    cropCameraPhoto(activity, isCrop, listener);
                } else {
                    // This overload goes to the grid picker instead of the album screen.
                    selectedImageFromAlbum(activity, isMutiChoice, limit, isCrop, listener);
                }
            }
        });
    }

    private static void showPickMenu(QuaroraBasicActivity activity, DialogInterface.OnClickListener listener) {
        // The order of the entries matters: each entry's index is the which value checked by the
        // click handlers.
        MenuDialog dialog = new MenuDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, listener)
                .create();
        // Touching outside closes the menu without a choice.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
