package net.quarora.crm.cordova.event;

import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.model.PhotoUploadResultModel;

public interface IEventPhoto extends IEvent {
    interface PhotoSelectCallback {
        void onResult(PhotoModel[] models);
    }

    interface PhotoUploadCallback {
        void onResult(PhotoUploadResultModel[] results);
    }

    /**
     * @param type 0 pick or take, 1 camera, 2 album
     * @param count how many photos the page already holds
     */
    void takePhotos(int type, boolean multi, int count, PhotoSelectCallback callback);

    void uploadPhotos(PhotoModel[] photos, PhotoUploadCallback callback);

    void downloadPhotos(String[] ids, PhotoSelectCallback callback);

    void showPhotos(PhotoModel[] imgs, int defaultPos);
}
