/*
 * Uploads one Photo to the server. The constructor marks the photo as upload state 1, saves it and
 * posts a PhotoUploadEvent on the caller's thread, before the upload itself runs. run() fills a
 * missing address by reverse geocoding, refreshes the file's EXIF and picks the endpoint by
 * whether the date is verified. It then registers the call in Rest.uplauds(), runs it
 * synchronously and hands the outcome to PhotoUploadCallBack.
 */
package com.app.fotogis.runnables;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.app.fotogis.callbacks.PhotoUploadCallBack;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.request.PhotoUploadWithProgressRequest;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class PhotoUploadRunnable implements Runnable {
    Photo photo;

    public PhotoUploadRunnable(Photo photo){
        this.photo = photo;

        this.photo.setUploadState(1);
        this.photo.update();
        EventBus.getDefault().post(new PhotoUploadEvent(photo, 1));
    }

    @Override
    public void run() {

        // Geocoding errors are swallowed, so the upload goes ahead without an address.
        try {
            if(photo.getAddress() == null || photo.getAddress().isEmpty()){
                fetchAddress();
            }
        }catch (Exception e) {}

        Tools.updateExifForFile(photo);

        Call<Void> call;
        // Photos with an unverified date are sent to a separate endpoint, with the same request
        // body.
        if(photo.isDateVerified())
            call = Rest.getRest().uploadWithProgress(new PhotoUploadWithProgressRequest(photo));
        else
            call = Rest.getRest().uploadPhotoWithNotVerifiedDateAndWithProgress(new PhotoUploadWithProgressRequest(photo));

        // The call is added to the shared upload list before it runs.
        Rest.uplauds().add(call);
        PhotoUploadCallBack callback = new PhotoUploadCallBack(photo.getImageFilePath());
        try {
            // execute() blocks this thread; any exception, not only network errors, is routed to
            // onFailure.
            callback.onResponse( call, call.execute());
        } catch (Exception e) {
            callback.onFailure(call, e);
        }
    }

    /**
     * Takes only the first geocoder result. It joins the address lines with ", " and stores the
     * distance from the photo to that address in meters, truncated, e.g. 12.8 becomes 12.
     */
    private void fetchAddress() throws Exception{
        if(photo != null) {
            Geocoder geoCoder = new Geocoder(IM.context(), Locale.getDefault());
            List<Address> address;
            try {
                address = geoCoder.getFromLocation(photo.getLatitude(), photo.getLongitude(), 1);
                if (!address.isEmpty()) {
                    Location photoAddressLoc = new Location("");
                    photoAddressLoc.setLatitude(address.get(0).getLatitude());
                    photoAddressLoc.setLongitude(address.get(0).getLongitude());
                    Location photoLoc = new Location("");
                    photoLoc.setLatitude(photo.getLatitude());
                    photoLoc.setLongitude(photo.getLongitude());

                    String addressStr = "";
                    // The bound is inclusive; a maximum index of -1 leaves the address as an empty
                    // string.
                    for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++) {
                        addressStr += address.get(0).getAddressLine(i);
                        if(i != address.get(0).getMaxAddressLineIndex())
                            addressStr += ", ";
                    }
                    photo.setAddress(addressStr);
                    photo.setDistanceToAddress((int) photoAddressLoc.distanceTo(photoLoc));
                    photo.update();
                } else {
                    Log.e("Geocoder", "Address obtain failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
