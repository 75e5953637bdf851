/*
 * Lets actions ask the host for a location or a map pick, both reported through
 * LocationResultCallback rather than a return value; showAddress only takes a LocationInfoModel.
 */
package net.quarora.crm.cordova.event;

import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.model.LocationResultModel;

public interface IEventLocation extends IEvent {
    interface LocationResultCallback {
        void onResult(LocationResultModel locationResultModel);
    }

    void location(LocationResultCallback callback);

    void showAddress(LocationInfoModel locationInfoModel);

    void pickFromMap(LocationInfoModel locationInfoModel, LocationResultCallback callback);
}
