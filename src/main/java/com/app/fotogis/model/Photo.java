/*
 * Holds one captured photo and its metadata as a DBFlow table row in DB, keyed by the image file
 * path. Unlike a BaseModel subclass, it extends Observable and performs its database operations
 * through a ModelAdapter that is fetched lazily and kept in a transient field. delete also removes
 * the image and thumbnail files from disk before deleting the row. Most setters return this, so
 * calls can be chained. Tags are stored as a JSON string and parsed with Gson when they are read.
 */
package com.app.fotogis.model;

import com.app.fotogis.definitions.BuildPhase;
import com.app.fotogis.definitions.PhotoCreationState;
import com.app.fotogis.modules.bus.events.PhotoUploadState;
import com.app.fotogis.modules.database.DB;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Observable;

/**
 * The class is Serializable, and the transient fields (progress and modelAdapter) are not written
 * when it is serialized. equals and hashCode depend only on imageFilePath.
 */
@Table(database = DB.class)
public class Photo extends Observable implements Serializable {

    @Column
    String uuid;

    @Column
    String sourcePhotoUUID;

    /**
     * Starts as "UNKNOWN" until setStatus is called, so a new object never has a null status.
     */
    @Column
    @BuildPhase
    String status = "UNKNOWN";

    @Column
    double latitude;

    @Column
    double longitude;

    @Column
    double altitude;

    /**
     * Boxed so that a missing heading can be null, while latitude, longitude and altitude are
     * primitives that default to 0.0.
     */
    @Column
    Double direction;

    @Column
    int distanceToAddress;

    @Column
    double accuracy;

    @Column
    String address;

    @Column
    String editedAddress;

    @Column
    String additionalDescription;

    @Column
    long creationDateTimestamp;

    @Column
    @PhotoCreationState
    int creationState;

    /**
     * Upload progress exists only in memory. It is neither stored in a column nor serialized, so
     * it reads 0 after a reload.
     */
    private transient float progress;

    @Column
    @PhotoUploadState
    int uploadState;

    @Column
    String imageThumbnailPath;

    /**
     * The file path is the primary key, and equals and hashCode use it too. Changing it on a
     * stored object makes save or update target a different row.
     */
    @PrimaryKey
    @Column
    String imageFilePath;

    @Column
    String creationDate;

    @Column
    String userEmail;

    @Column
    String projectCode;

    @Column
    boolean isDateInprinted;

    @Column
    String type;

    @Column
    boolean isDuplicated;

    @Column
    boolean isSynchronized;

    @Column
    boolean savedOnSDCard;

    @Column
    String mobileVersion;

    @Column
    String systemVersion;

    @Column
    String platform;

    @Column
    String shootType;

    @Column
    String billingId;

    @Column
    boolean isSeries;

    @Column
    String token;

    @Column
    boolean imported;

    @Column
    boolean manualLocation;

    @Column
    boolean maxResolution;

    @Column
    boolean isDateVerified;

    @Column
    String typeId;

    @Column
    String measurementId;

    @Column
    String lineId;

    /**
     * JSON array text that getTagsList and getTagsIds parse on each call. The parsed result is not
     * cached.
     */
    @Column
    String tags;

    /**
     * Transient, so a deserialized copy has it null until getModelAdapter fetches it again.
     */
    private transient ModelAdapter<Photo> modelAdapter;

    /**
     * Custom DB operations
     */
    public void load() {
        // Fills this object's fields from the row that matches its primary key.
        getModelAdapter().load(this);
    }

    /**
     * Returns the adapter's result for inserting or updating the row, decided by the adapter.
     */
    public boolean save() {
        return getModelAdapter().save(this);
    }

    public boolean delete() {
        // The image and thumbnail files are removed before the database row. A file that does not
        // exist is skipped, and the result of deleting a file is ignored, so only the adapter's
        // result is returned.
        File file = new File(imageFilePath);
        if (file.exists()) {
            file.delete();
        }

        File thumbFile = new File(imageThumbnailPath);
        if (thumbFile.exists()) {
            thumbFile.delete();
        }

        return getModelAdapter().delete(this);
    }

    public boolean update() {
        return getModelAdapter().update(this);
    }

    public long insert() {
        return getModelAdapter().insert(this);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Returns this so that progress updates can be chained. Since the field is transient, the
     * value is never persisted.
     */
    public Photo setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    @PhotoUploadState
    public int getUploadState() {
        return uploadState;
    }

    public Photo setUploadState(@PhotoUploadState int uploadState) {
        this.uploadState = uploadState;
        return this;
    }

    public boolean exists() {
        return getModelAdapter().exists(this);
    }

    /**
     * Runs the existence check on the given DatabaseWrapper, so it can take part in a caller's
     * transaction.
     */
    public boolean exists(DatabaseWrapper wrapper) {
        return getModelAdapter().exists(this, wrapper);
    }

    /**
     * Lazy load model adapter
     */
    public ModelAdapter<Photo> getModelAdapter() {
        // Looked up once per instance and reused, which covers objects recreated by
        // deserialization.
        if (modelAdapter == null) {
            modelAdapter = FlowManager.getModelAdapter(Photo.class);

        }

        return modelAdapter;
    }



    public double getAccuracy() {
        return accuracy;
    }

    public Photo setAccuracy(double accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }

    public Photo setAdditionalDescription(String additionalDescription) {
        this.additionalDescription = additionalDescription;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public Photo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getEditedAddress() {
        return editedAddress;
    }

    public Photo setEditedAddress(String editedAddress) {
        this.editedAddress = editedAddress;
        return this;

    }
    public String getCreationDate() {
        return creationDate;
    }

    public Photo setCreationDate(String creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public Photo setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
        return this;
    }

    public boolean isDuplicated() {
        return isDuplicated;
    }

    public Photo setDuplicated(boolean duplicated) {
        isDuplicated = duplicated;
        return this;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public Photo setSynchronized(boolean synchronized_) {
        this.isSynchronized = synchronized_;
        return this;
    }

    @BuildPhase
    public String getStatus() {
        return status;
    }

    public Photo setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getType() {
        return type;
    }

    public Photo setType(String type) {
        this.type = type;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public Photo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public Photo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public Double getDirection() {
        return direction;
    }

    public Photo setDirection(Double direction) {
        this.direction = direction;
        return this;
    }

    public double getAltitude() {
        return altitude;
    }

    public Photo setAltitude(double altitude) {
        this.altitude = altitude;
        return this;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public Photo setUserEmail(String userEmail) {
        this.userEmail = userEmail;
        return this;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public Photo setProjectCode(String projectCode) {
        this.projectCode = projectCode;
        return this;
    }

    public boolean isDateInprinted() {
        return isDateInprinted;
    }

    public Photo setDateInprinted(boolean dateInprinted) {
        isDateInprinted = dateInprinted;
        return this;
    }

    public long getCreationDateTimestamp() {
        return creationDateTimestamp;
    }

    public Photo setCreationDateTimestamp(long creationDateTimestamp) {
        this.creationDateTimestamp = creationDateTimestamp;
        return this;
    }

    public String getImageThumbnailPath() {
        return imageThumbnailPath;
    }

    public Photo setImageThumbnailPath(String imageThumbnailPath) {
        this.imageThumbnailPath = imageThumbnailPath;
        return this;
    }

    public String getBillingId() {
        return billingId;
    }

    public Photo setBillingId(String billingId) {
        this.billingId = billingId;
        return this;
    }

    public int getCreationState() {
        return creationState;
    }

    public Photo setCreationState(@PhotoCreationState int creationState) {
        this.creationState = creationState;
        return this;
    }

    public int getDistanceToAddress() {
        return distanceToAddress;
    }

    public void setDistanceToAddress(int distanceToAddress) {
        this.distanceToAddress = distanceToAddress;
    }

    public boolean isSeries() {
        return isSeries;
    }

    /**
     * Setting true also sets shootType to "SERIES". Setting false leaves shootType as it was.
     */
    public void setSeries(boolean series) {
        isSeries = series;
        if (isSeries) {
            shootType = "SERIES";
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isImported() {
        return imported;
    }

    public Photo setImported(boolean imported) {
        this.imported = imported;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    public Photo setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public Photo setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
        return this;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public Photo setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public String getShootType() {
        return shootType;
    }

    public Photo setShootType(String shootType) {
        this.shootType = shootType;
        return this;
    }

    public boolean isSavedOnSDCard() {
        return savedOnSDCard;
    }

    public Photo setSavedOnSDCard(boolean savedOnSDCard) {
        this.savedOnSDCard = savedOnSDCard;
        return this;
    }

    public boolean isManualLocation() {
        return manualLocation;
    }

    public Photo setManualLocation(boolean manualLocation) {
        this.manualLocation = manualLocation;
        return this;
    }

    public boolean getMaxResolution() {
        return maxResolution;
    }

    public Photo setMaxResolution(boolean maxResolution) {
        this.maxResolution = maxResolution;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public Photo setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getSourcePhotoUUID() {
        return sourcePhotoUUID;
    }

    public Photo setSourcePhotoUUID(String sourcePhotoUUID) {
        this.sourcePhotoUUID = sourcePhotoUUID;
        return this;
    }

    /**
     * Two photos are equal when their imageFilePath values are equal, or when both are null. All
     * other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Photo)) return false;

        Photo photo = (Photo) o;

        return (getImageFilePath()!=null) ? getImageFilePath().equals(photo.getImageFilePath()) : photo.getImageFilePath()==null;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal photos share a hash code. A null path hashes to
        // 0.
        return (getImageFilePath()!=null) ? getImageFilePath().hashCode() : 0;
    }

    public boolean isDateVerified() {
        return isDateVerified;
    }

    public Photo setDateVerified(boolean dateVerified) {
        isDateVerified = dateVerified;
        return this;
    }

    public String getTypeId() {
        return typeId;
    }

    public Photo setTypeId(String typeId) {
        this.typeId = typeId;
        return this;
    }

    public String getMeasurementId() {
        return measurementId;
    }

    public Photo setMeasurementId(String measurementId) {
        this.measurementId = measurementId;
        return this;
    }

    public String getLineId() {
        return lineId;
    }

    public Photo setLineId(String lineId) {
        this.lineId = lineId;
        return this;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Parses the tags JSON into a list on every call. Gson returns null for a null tags string,
     * and malformed JSON makes it throw.
     */
    public List<Tag> getTagsList() {
        Type listType = new TypeToken<List<Tag>>() {}.getType();
        return new Gson().fromJson(tags, listType);
    }

    /**
     * Turns each parsed tag's string id into a Long, keeping list order. Example: tags
     * "[{\"id\":\"7\"},{\"id\":\"12\"}]" gives {7, 12}.
     */
    public Long[] getTagsIds(){

        List<Tag> list = getTagsList();
        Long[] ids;

        // A null list, as when no tags are set, gives a null array rather than an empty one.
        if(list==null){
            ids=null;
        }else{
            ids=new Long[list.size()];
            for(int i=0;i<list.size();i++){
                // Long.parseLong throws NumberFormatException if an id is not numeric, and that
                // aborts the whole conversion.
                ids[i]=Long.parseLong(list.get(i).id);
            }
        }
        return ids;
    }

    /**
     * Stores the raw string as given, without checking it is valid JSON. Errors appear only later,
     * when getTagsList parses it.
     */
    public Photo setTags(String tags) {
        this.tags = tags;
        return this;
    }
}
