/*
 * Streams a photo upload as an OkHttp JSON body while posting progress on the EventBus. The
 * constructor serializes PhotoRequestData with a boundary marker in place of the image. writeTo
 * splits the JSON on that marker and writes the first part, then the image as a base64 data URI in
 * 64 KB chunks, then the second part. Progress, failure and completion events all carry the photo.
 * After a successful write the photo's upload state is set to 5 and saved.
 */
package com.app.fotogis.model.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.app.fotogis.model.Photo;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.greenrobot.eventbus.EventBus;

public class PhotoUploadWithProgressRequest extends RequestBody {

  private static final String LOG_TAG = PhotoUploadWithProgressRequest.class.getSimpleName();
  private static final int UPLOAD_PROGRESS_BUFFER_SIZE = 64 * 1024;
  private String requestData;
  private Photo originalPhoto;
  /**
   * This text must not appear anywhere else in the serialized JSON, because writeTo expects the
   * split to yield exactly two parts around the image.
   */
  private String imageBoundary = "-----Webkit-Image-Boundary-----";

  public PhotoUploadWithProgressRequest(Photo photo) {
    this.originalPhoto = photo;
    PhotoRequestData requestData = new PhotoRequestData(photo, imageBoundary);
    this.requestData = Rest.getGson().toJson(requestData);
  }

  @Override
  public MediaType contentType() {
    return MediaType.parse("application/json");
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    long bytesWritten = 0, totalBytesWritten = 0;
    long lastUploadUpdate = -1;
    ByteArrayOutputStream bos = null;
    String json[] = requestData.split(imageBoundary);
    try {
      try {
        // The expected total in characters is the JSON minus the marker, plus the encoded image
        // added below. For example, 2,000 characters of JSON with this 31-character marker and a
        // 150,000-character image give 151,969.
        totalBytesWritten = requestData.length() - imageBoundary.length();
        sink.writeString(json[0], StandardCharsets.UTF_8);
        bytesWritten += json[0].length();
        Base64OutputStream base64OutputStream = new Base64OutputStream(sink.outputStream(),
          Base64.NO_PADDING|Base64.NO_WRAP);
        // The file is decoded and recompressed as JPEG at quality 100, so the bytes sent are the
        // recompressed image rather than the stored file.
        Bitmap bm = BitmapFactory.decodeFile(originalPhoto.getImageFilePath());
        bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] byteArray = bos.toByteArray();
        char[] base64Image = ("data:image/png;base64," + Base64.encodeToString(byteArray,
          Base64.NO_PADDING|Base64.NO_WRAP)).toCharArray();
        totalBytesWritten += base64Image.length;

        // the image is written in chunks so progress can be reported between them
        char[] imageSplit;
        // The last chunk may be shorter than the buffer. For example, 150,000 characters are
        // written as 65,536, 65,536, then 18,928, and i ends equal to the length.
        for (int i = 0; i < base64Image.length; ) {
          if (base64Image.length < i + UPLOAD_PROGRESS_BUFFER_SIZE) {
            imageSplit = new char[base64Image.length - i];
          } else {
            imageSplit = new char[UPLOAD_PROGRESS_BUFFER_SIZE];
          }
          for (int j = 0; i + j < base64Image.length && j < imageSplit.length; j++) {
            imageSplit[j] = base64Image[i + j];
          }
          i += imageSplit.length;
          sink.writeString(String.valueOf(imageSplit), StandardCharsets.UTF_8);
          // Events are throttled through Tools.hasTimePassed using lastUploadUpdate, which starts
          // at -1. The progress value i is the number of image characters written so far.
          if (Tools.hasTimePassed(lastUploadUpdate, 100)) {
            Log.i("Upload", "requestdata lenght " + totalBytesWritten + " progress: " + i);
            lastUploadUpdate = System.currentTimeMillis();
            EventBus.getDefault()
              .post(new PhotoUploadEvent(originalPhoto, i, totalBytesWritten));
          }
        }
        sink.writeString(json[1], StandardCharsets.UTF_8);
        bytesWritten += base64Image.length + json[1].length();

        EventBus.getDefault()
          .post(new PhotoUploadEvent(originalPhoto, bytesWritten, totalBytesWritten));
      } catch (Exception e) {
        // On any failure an event carrying 2 is posted and the exception is rethrown so OkHttp
        // sees the failure, while the finally block still closes bos.
        EventBus.getDefault().post(new PhotoUploadEvent(originalPhoto, 2));
        throw e;
      }
    } finally {
      if (bos != null) {
        bos.close();
      }
    }
    // Reached only after the whole body was written. The state is saved before the final event is
    // posted.
    originalPhoto.setUploadState(5);
    originalPhoto.update();
    EventBus.getDefault().post(
      new PhotoUploadEvent(originalPhoto, 5, bytesWritten, totalBytesWritten));
  }

}
