/*
 * Lets a Cordova page pick or take photos, upload them, and view them full screen. takePhotos
 * starts the library's picker, camera or album. The shared onPhotoListener compresses each
 * returned image into a FileDALEx and reports PhotoModel entries to the callback stored by the
 * last takePhotos call. uploadPhotos works off the UI thread: it makes sure each photo has a local
 * file record, uploads it through FileService, and reports per-photo success and URL back on the
 * UI thread. showPhotos opens an image pager at a chosen position.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.Intent;
import android.os.AsyncTask;

import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.model.PhotoUploadResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.util.CorePhotoUtils;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EventPhotoImpl implements IEventPhoto {

    CrmCordovaInterface cordova;

    public EventPhotoImpl(CrmCordovaInterface cordova) {
        this.cordova = cordova;
    }

    /**
     * Set by takePhotos and read by onPhotoListener; while null, picker results are dropped.
     */
    PhotoSelectCallback callback;

    public void takePhotos(int type, boolean multi,int count, PhotoSelectCallback callback) {
        // count is the number of photos already held. At 3 nothing starts; otherwise up to 3 -
        // count may be chosen, so count 1 allows 2.
        if (count == 3){
            return;
        }
        this.callback = callback;
        // A type other than 0, 1 or 2 starts nothing but has still replaced the callback.
        switch (type) {
            case 0: {            //选择拍照照片
                QuaroraPhotoService.doPickPhotoAction(cordova.getActivity(),multi,true,3-count,onPhotoListener);
                break;
            }
            case 1: {        //拍照
                QuaroraPhotoService.cropCameraPhoto(cordova.getActivity(), multi, onPhotoListener);
                break;
            }
            case 2: {         //从相册选择文件
                QuaroraPhotoService.selectedPhotoFromAlbum(cordova.getActivity(), true, 3-count, new String[]{}, multi, "", onPhotoListener);
                break;
            }

        }
    }

    private QuaroraPhotoService.OnPhotoListener onPhotoListener = new QuaroraPhotoService.OnPhotoListener() {

        @Override
        public void onSelectedAlbum(String[] ids, String[] paths) {
            if ( callback != null ){
                // One slot per returned id; a slot stays null when compression yields no file, so
                // callers can receive null entries.
                PhotoModel[] photos = new PhotoModel[ids.length];
                cordova.getActivity().loading(CrmAppContext.getContext().getString(R.string.alert_pleasewait));
                try {
                    for (int i = 0; i < ids.length; i++) {
                        // Each image gets a fresh random id as its file id; the PhotoModel id is
                        // that id, a dot and the file type.
                        String photoId = UUID.randomUUID().toString();
                        // paths is read with the ids' indices, so it must be at least as long as
                        // ids.
                        String filePath = paths[i];
                        FileDALEx file = PhotoUtils.makeCompressFile(filePath, photoId);
                        if (file != null){
                            photos[i] = new PhotoModel(file.getFileid() + "." + file.getFileType(),file.getPath());
                        }
                    }
                    callback.onResult(photos);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception aborts the whole batch: the callback is not called and an
                    // error toast is shown.
                    cordova.getActivity().onToastErrorMsg(CrmAppContext.getContext().getString(R.string.alert_takephotofailed));
                }
                // Dismissed after both success and failure, pairing the loading call above.
                cordova.getActivity().dismissLoading();
            }
        }

        @Override
        public void onCamera(String id, String path) {

            if ( callback != null ){

                cordova.getActivity().loading(CrmAppContext.getContext().getString(R.string.alert_pleasewait));
                String photoId = UUID.randomUUID().toString();
                try {
                    FileDALEx file = PhotoUtils.makeCompressFile(path, photoId);
                    if ( file != null ){
                        // When compression yields no file, the callback is not called at all.
                        callback.onResult(new PhotoModel[]{new PhotoModel(file.getFileid() + "." + file.getFileType(),file.getPath())});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cordova.getActivity().onToastErrorMsg(CrmAppContext.getContext().getString(R.string.alert_takephotofailed));
                }
                cordova.getActivity().dismissLoading();

            }
        }
    };


    @Override
    public void uploadPhotos(final PhotoModel[] photos, final PhotoUploadCallback callback) {

        // For a null or empty array nothing happens and the callback is not called.
        if (photos == null || photos.length == 0){
            return;
        }

        new AsyncTask<String,Integer,String>(){

            // Filled by the background loop in input order and read in onPostExecute on the UI
            // thread after the loop ends.
            PhotoUploadResultModel[] callbackModels = new PhotoUploadResultModel[photos.length];
            @Override
            protected String doInBackground(String... params) {
                for (int i = 0;i<photos.length;i++){
                    PhotoModel photo = photos[i];

                    // fileid and path are derived from the photo's id and path; fileid is the key
                    // for both the upload and the later lookup.
                    String fileid = CorePhotoUtils.cropPhotoid(photo.id);
                    String path = CorePhotoUtils.cropPhotoPath(photo.path);

                    // A file record is created from fileid and path when none exists under the
                    // photo's id, before uploading.
                    FileDALEx file = FileDALEx.get().queryByFilename(photo.id);
                    if ( file == null ){
                        FileDALEx.get().createFileDALEx(fileid,path);
                    }

                    PhotoUploadResultModel result = new PhotoUploadResultModel(photo.id,photo.path);
                    FileService fileService = new FileService();
                    String value = fileService.uploadFile(fileid);
                    // On success the URL is read back from the record, or is empty if the record
                    // is missing. Any other response marks the photo failed with an empty URL.
                    if ( BaseResponseEntity.TAG_SUCCESS.equals(value) ){

                        FileDALEx updateFile = FileDALEx.get().queryById(fileid);

                        result.uploadResult = true;
                        result.url = (updateFile == null ? "" : updateFile.getUrl());
                    }else {
                        result.uploadResult = false;
                        result.url = "";
                    }
                    callbackModels[i] = result;
                }
                // An unsuccessful upload does not stop the loop; every photo gets a result.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Called without a null check, so callers must pass a callback.
                callback.onResult(callbackModels);
            }
        }.execute();
    }

    @Override
    public void downloadPhotos(final String[] ids,final PhotoSelectCallback callback) {

        if (ids == null || ids.length == 0){
            return;
        }
    }

    @Override
    public void showPhotos(PhotoModel[] imgs, int defaultPos) {

        if ( imgs == null || imgs.length == 0){
            return;
        }

        int currentPos;
        // Out-of-range positions fall back to the first image; position 5 with 3 images opens
        // image 0.
        if (defaultPos < 0 || defaultPos > imgs.length-1) {
            currentPos = 0;
        } else {
            currentPos = defaultPos;
        }

        List<ImageUri> imgList = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {

            // Only each photo's id is given to the pager, with an empty second value; the path is
            // not passed.
            imgList.add(new ImageUri(imgs[i].id,""));
        }

        Intent i = new Intent(cordova.getActivity(), ImageViewPagerActivity.class);
        i.putExtra("defaultPosition",currentPos);
        i.putExtra("ImageUriParams",new ImageUriParams(imgList));
        i.putExtra("saveAble",true);
        cordova.getActivity().startActivity(i);
    }

    @Override
    public String getEventId() {
        return "IEventPhoto";
    }
}
