/*
 * Builds the upload payload for one Photo from its stored values. Position, local ids, tag ids and
 * image text sit at the top level, and a nested PhotoData object holds the metadata. The
 * constructor puts placeholder strings in place of missing values, assigns and saves a UUID when
 * the photo lacks one, and reads the image file's EXIF orientation. PhotoUploadWithProgressRequest
 * serializes this object with Gson, passing a marker string as base64image and streaming the real
 * image in its place.
 */
package com.app.fotogis.model.request;

import android.media.ExifInterface;
import android.os.Build;

import com.app.fotogis.model.Photo;
import com.app.fotogis.tools.Tools;

import java.io.IOException;
import java.util.UUID;

public class PhotoRequestData {

  double latitude;
  double longitude;
  double altitude;
  String localId;
  String originLocalId;
  Long[] tags;
  public String base64image;
  public PhotoData photo;

  @Deprecated
  public PhotoRequestData(Photo photo) {
    // Reads and encodes the whole image up front through Tools.convertImageToBase64String.
    this(photo, Tools.convertImageToBase64String(photo.getImageFilePath()));
  }

  /**
   * base64image is stored exactly as given, so a caller may pass any text, such as a marker to be
   * replaced while streaming.
   */
  public PhotoRequestData(Photo photo, String base64image) {

    // Writes a new random UUID back to the database before it becomes localId, so later requests
    // for the same photo reuse that id.
    if (photo.getUuid() == null) {
      photo.setUuid(UUID.randomUUID().toString()).update();
    }

    latitude = photo.getLatitude();
    longitude = photo.getLongitude();
    altitude = photo.getAltitude();
    this.base64image = base64image;
    localId = photo.getUuid();
    originLocalId = photo.getSourcePhotoUUID();
    tags = photo.getTagsIds();

    this.photo = new PhotoData();
    this.photo.setAccuracy(photo.getAccuracy());
    // A null address becomes an empty string, so the request never carries a null address.
    if (photo.getAddress() != null) this.photo.setAddress(photo.getAddress());
    else this.photo.setAddress("");
    // A null or empty description becomes "unset", while a null or empty edited address becomes an
    // empty string.
    if (photo.getAdditionalDescription() != null && !photo.getAdditionalDescription().equals(""))
      this.photo.setDescription(photo.getAdditionalDescription());
    else this.photo.setDescription("unset");
    if (photo.getEditedAddress() != null && !photo.getEditedAddress().equals(""))
      this.photo.setEditedAddress(photo.getEditedAddress());
    else this.photo.setEditedAddress("");
    // A null status is sent as "UNKNOWN".
    if (photo.getStatus() != null) this.photo.setStatus(photo.getStatus());
    else this.photo.setStatus("UNKNOWN");
    // type takes precedence over typeId, and only one of them is set. When both are null, type is
    // sent as an empty string and typeId stays null.
    if (photo.getType() != null) this.photo.setType(photo.getType());
    else if (photo.getTypeId() != null) this.photo.setTypeId(photo.getTypeId());
    else this.photo.setType("");
    this.photo.setDevice(Build.BRAND + " " + Build.MODEL);
    // setDirection takes a primitive double, so a null direction is skipped here and stays null in
    // PhotoData.
    if (photo.getDirection() != null) this.photo.setDirection(photo.getDirection());
    this.photo.setCreationDate(photo.getCreationDateTimestamp());
    this.photo.setDistanceToAddress(photo.getDistanceToAddress());
    this.photo.setToken(photo.getToken());
    this.photo.setPlatform(photo.getPlatform());
    this.photo.setMobileVersion(photo.getMobileVersion());
    this.photo.setSystemVersion(photo.getSystemVersion());
    this.photo.setImported(photo.isImported());
    this.photo.setShootType(photo.getShootType());
    // Overrides the shoot type set just above whenever the photo has a source UUID.
    if (originLocalId != null) this.photo.setShootType("PHOTO_COPY");
    this.photo.setMaxResolution(photo.getMaxResolution());
    this.photo.setManualLocation(photo.isManualLocation());
    this.photo.setMeasurementId(photo.getMeasurementId());
    this.photo.setLocalLineId(photo.getLineId());
    try {
      ExifInterface exif = new ExifInterface(photo.getImageFilePath());
      // getAttribute returns null when the tag is missing, and parseInt then throws
      // NumberFormatException. That case and unreadable files are caught, and orientation stays
      // null.
      this.photo.setOrientation(Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION)));
    } catch (IOException | NumberFormatException e) {
      e.printStackTrace();
    }
  }

  @Deprecated
  public long contentLength() {
    // Counts the characters of the image string, not encoded bytes.
    return base64image.length();
  }

  /**
   * Nested metadata object. Its fields carry no annotations, so Gson writes them under their field
   * names.
   */
  private class PhotoData {

    /**
     * Starts at 1, but the outer constructor always overwrites it with the photo's accuracy.
     */
    double accuracy = 1;
    long creationDate;
    String address;
    String description;
    String device;
    /**
     * Boxed so that a direction that was never set can stay null.
     */
    Double direction = null;
    String editedAddress;
    String status;
    String type;
    String typeId;
    String deviceName;
    int distanceToAddress;
    String token;
    String platform;
    String mobileVersion;
    String systemVersion;
    boolean imported;
    String shootType;
    boolean maxResolution;
    boolean manualLocation;
    String measurementId;
    String localLineId;
    Integer orientation;

    public PhotoData() {
    }

    public String getShootType() {
      return shootType;
    }

    public PhotoData setShootType(String shootType) {
      this.shootType = shootType;
      return this;
    }

    public boolean getManualLocation() {
      return manualLocation;
    }

    public PhotoData setManualLocation(boolean manualLocation) {
      this.manualLocation = manualLocation;
      return this;
    }

    public boolean getMaxResolution() {
      return maxResolution;
    }

    public PhotoData setMaxResolution(boolean maxResolution) {
      this.maxResolution = maxResolution;
      return this;
    }

    public boolean isImported() {
      return imported;
    }

    public PhotoData setImported(boolean imported) {
      this.imported = imported;
      return this;
    }

    public long getCreationDate() {
      return creationDate;
    }

    public PhotoData setCreationDate(long creationDate) {
      this.creationDate = creationDate;
      return this;
    }

    public double getAccuracy() {
      return accuracy;
    }

    public PhotoData setAccuracy(double accuracy) {
      this.accuracy = accuracy;
      return this;
    }

    public String getAddress() {
      return address;
    }

    public PhotoData setAddress(String address) {
      this.address = address;
      return this;
    }

    public String getDescription() {
      return description;
    }

    public PhotoData setDescription(String description) {
      this.description = description;
      return this;
    }

    public String getDevice() {
      return device;
    }

    public PhotoData setDevice(String device) {
      this.device = device;
      return this;
    }

    public Double getDirection() {
      return direction;
    }

    /**
     * The primitive argument is boxed into the Double field.
     */
    public PhotoData setDirection(double direction) {
      this.direction = direction;
      return this;
    }

    public String getEditedAddress() {
      return editedAddress;
    }

    public PhotoData setEditedAddress(String editedAddress) {
      this.editedAddress = editedAddress;
      return this;
    }

    public String getStatus() {
      return status;
    }

    public PhotoData setStatus(String status) {
      this.status = status;
      return this;
    }

    public String getType() {
      return type;
    }

    public PhotoData setType(String type) {
      this.type = type;
      return this;
    }

    public String getTypeId() {
      return typeId;
    }

    public PhotoData setTypeId(String typeId) {
      this.typeId = typeId;
      return this;
    }

    public PhotoData setDeviceName(String deviceName) {
      this.deviceName = deviceName;
      return this;
    }

    public int getDistanceToAddress() {
      return distanceToAddress;
    }

    public PhotoData setDistanceToAddress(int distanceToAddress) {
      this.distanceToAddress = distanceToAddress;
      return this;
    }

    public String getDeviceName() {
      return deviceName;
    }

    public String getToken() {
      return token;
    }

    /**
     * This setter and those below return nothing, unlike the ones above, so they cannot be
     * chained.
     */
    public void setToken(String token) {
      this.token = token;
    }

    public String getPlatform() {
      return platform;
    }

    public void setPlatform(String platform) {
      this.platform = platform;
    }

    public String getMobileVersion() {
      return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
      this.mobileVersion = mobileVersion;
    }

    public String getSystemVersion() {
      return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
      this.systemVersion = systemVersion;
    }

    public Integer getOrientation() {
      return orientation;
    }

    public void setOrientation(Integer orientation) {
      this.orientation = orientation;
    }

    public String getMeasurementId() {
      return measurementId;
    }

    public void setMeasurementId(String measurementId) {
      this.measurementId = measurementId;
    }

    public String getLocalLineId() {
      return localLineId;
    }

    public void setLocalLineId(String localLineId) {
      this.localLineId = localLineId;
    }

  }

}
