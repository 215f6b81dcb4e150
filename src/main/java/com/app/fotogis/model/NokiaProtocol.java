/*
 * Maps one database row of DB to a record that holds location, header text fields and a series of
 * paired result and remarks strings, each stored in its own column through DBFlow. The photo file
 * paths are kept as one delimited string. addPhoto, removePhoto and getPhotosPathArray are the
 * only code that builds or splits that string, so they must agree on LIST_SEPARATOR. removePhoto
 * writes the row back itself, while the setters and addPhoto change only the object in memory and
 * leave saving to the caller. isNotEmpty decides whether the record holds any entered data.
 */
package com.app.fotogis.model;

import com.app.fotogis.modules.database.DB;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Arrays;
import java.util.List;

/**
 * DBFlow table in DB. The photo paths live in one column as a single string joined by
 * LIST_SEPARATOR, not in a separate table.
 */
@Table(database = DB.class)
public class NokiaProtocol extends BaseModel {
    /**
     * Joins photo paths inside photosPath. A path that itself contained this sequence would be
     * split into two entries on read, so any change here also changes how rows already stored are
     * read back.
     */
    private static final String LIST_SEPARATOR = "__,__";

    /**
     * Primary key of the row. As a primitive int it is 0 until set, and DBFlow uses it to find the
     * row that update() rewrites.
     */
    @Column
    @PrimaryKey
    int id;

    /**
     * Null or empty means no photos. Otherwise it holds paths such as "a.jpg__,__b.jpg", built by
     * addPhoto and read back through getPhotosPathArray.
     */
    @Column
    String photosPath;

    /**
     * Primitive flag, so it defaults to false and is never null. When true, isNotEmpty reports the
     * record as filled even with no other data.
     */
    @Column
    boolean hasSatelliteImage;

    @Column
    long creationDateTimestamp;

    @Column
    boolean finished;

    /**
     * Boxed so that null can mean no position was recorded. isNotEmpty treats any non-null value,
     * including 0.0, as entered data.
     */
    @Column
    Double latitude;

    @Column
    Double longitude;

    @Column
    String device;

    @Column
    String WOR;

    @Column
    String date;

    @Column
    String region;

    @Column
    String company;

    @Column
    String team;

    @Column
    String address;

    /**
     * Each numbered item has a result and a remarks column. Both are plain strings with no check
     * on their content, and any non-null value in either one counts toward isNotEmpty.
     */
    @Column
    String type_1_1_result;

    @Column
    String type_1_1_remarks;

    @Column
    String type_1_2_result;

    @Column
    String type_1_2_remarks;

    @Column
    String type_1_3_result;

    @Column
    String type_1_3_remarks;

    @Column
    String type_2_1_result;

    @Column
    String type_2_1_remarks;

    @Column
    String type_2_2_result;

    @Column
    String type_2_2_remarks;

    @Column
    String type_2_3_result;

    @Column
    String type_2_3_remarks;

    @Column
    String type_2_4_result;

    @Column
    String type_2_4_remarks;

    @Column
    String type_3_1_result;

    @Column
    String type_3_1_remarks;

    @Column
    String type_3_2_result;

    @Column
    String type_3_2_remarks;

    @Column
    String type_4_1_result;

    @Column
    String type_4_1_remarks;

    @Column
    String type_4_2_result;

    @Column
    String type_4_2_remarks;

    @Column
    String type_5_1_result;

    @Column
    String type_5_1_remarks;

    @Column
    String type_5_2_result;

    @Column
    String type_5_2_remarks;

    @Column
    String type_5_3_result;

    @Column
    String type_5_3_remarks;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(final String device) {
        this.device = device;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public boolean hasSatelliteImage() {
        return hasSatelliteImage;
    }

    public void setHasSatelliteImage(final boolean hasSatelliteImage) {
        this.hasSatelliteImage = hasSatelliteImage;
    }

    public String getPhotosPath() {
        return photosPath;
    }

    public void setPhotosPath(final String photosPath) {
        this.photosPath = photosPath;
    }

    public long getCreationDateTimestamp() {
        return creationDateTimestamp;
    }

    public void setCreationDateTimestamp(final long creationDateTimestamp) {
        this.creationDateTimestamp = creationDateTimestamp;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(final boolean finished) {
        this.finished = finished;
    }

    /**
     * Appends one path to the joined string in memory only. Nothing is saved, so the caller must
     * persist the record afterwards. Adding the same path twice stores it twice.
     */
    public void addPhoto(final String photoPath) {

        // Without this check an empty or null value would gain a leading separator, and splitting
        // "__,__a.jpg" would give an empty first entry. With it, null plus "a.jpg" gives "a.jpg",
        // and "a.jpg" plus "b.jpg" gives "a.jpg__,__b.jpg".
        if (this.photosPath != null && !this.photosPath.isEmpty()) {
            this.photosPath = this.photosPath + LIST_SEPARATOR + photoPath;
        } else {
            this.photosPath = photoPath;
        }
    }

    /**
     * Rebuilds the joined string without the given path and then writes the row. Every entry equal
     * to the argument is dropped, not just the first. When there are no photos it returns before
     * update(), so nothing is written.
     */
    public void removePhoto(final String photoPathToRemove) {
        String stringToStore = "";

        // Splits through getPhotosPathArray so that parsing follows the same rule as reading.
        final List<String> photos = getPhotosPathArray();
        if (photos == null) {
            return;
        }

        for (String photo : photos) {
            if (!photo.equals(photoPathToRemove)) {
                // The empty accumulator marks the first kept entry, so no separator is placed
                // before it. Example: for "a__,__b__,__c", removing "b" gives "a", then "a__,__c".
                if (stringToStore.equals("")) {
                    stringToStore = photo;
                } else {
                    stringToStore = stringToStore + LIST_SEPARATOR + photo;
                }
            }
        }

        photosPath = stringToStore;
        // An empty result becomes null, so the column returns to the same state as a record that
        // never had photos.
        if (photosPath.equals("")) {
            photosPath = null;
        }

        // Persists through DBFlow's BaseModel update. This relies on id matching an existing row.
        update();
    }

    /**
     * Returns null rather than an empty list when there are no photos, so callers must check for
     * null.
     */
    public List<String> getPhotosPathArray() {
        if (photosPath != null && !photosPath.isEmpty()) {
            // The split pattern has no regex special characters, so it matches literally.
            // Arrays.asList returns a fixed-size list, so callers cannot add to it or remove from
            // it. Example: "a.jpg__,__b.jpg" gives ["a.jpg", "b.jpg"].
            return Arrays.asList(photosPath.split(LIST_SEPARATOR));
        } else {
            return null;
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public String getType_1_1_result() {
        return type_1_1_result;
    }

    public void setType_1_1_result(final String type_1_1_result) {
        this.type_1_1_result = type_1_1_result;
    }

    public String getType_1_1_remarks() {
        return type_1_1_remarks;
    }

    public void setType_1_1_remarks(final String type_1_1_remarks) {
        this.type_1_1_remarks = type_1_1_remarks;
    }

    public String getType_1_2_result() {
        return type_1_2_result;
    }

    public void setType_1_2_result(final String type_1_2_result) {
        this.type_1_2_result = type_1_2_result;
    }

    public String getType_1_2_remarks() {
        return type_1_2_remarks;
    }

    public void setType_1_2_remarks(final String type_1_2_remarks) {
        this.type_1_2_remarks = type_1_2_remarks;
    }

    public String getType_1_3_result() {
        return type_1_3_result;
    }

    public void setType_1_3_result(final String type_1_3_result) {
        this.type_1_3_result = type_1_3_result;
    }

    public String getType_1_3_remarks() {
        return type_1_3_remarks;
    }


    public void setType_1_3_remarks(final String type_1_3_remarks) {
        this.type_1_3_remarks = type_1_3_remarks;
    }

    public String getType_2_1_result() {
        return type_2_1_result;
    }

    public void setType_2_1_result(final String type_2_1_result) {
        this.type_2_1_result = type_2_1_result;
    }

    public String getType_2_1_remarks() {
        return type_2_1_remarks;
    }

    public void setType_2_1_remarks(final String type_2_1_remarks) {
        this.type_2_1_remarks = type_2_1_remarks;
    }

    public String getType_2_2_result() {
        return type_2_2_result;
    }

    public void setType_2_2_result(final String type_2_2_result) {
        this.type_2_2_result = type_2_2_result;
    }

    public String getType_2_2_remarks() {
        return type_2_2_remarks;
    }


    public void setType_2_2_remarks(final String type_2_2_remarks) {
        this.type_2_2_remarks = type_2_2_remarks;
    }

    public String getType_2_3_result() {
        return type_2_3_result;
    }


    public void setType_2_3_result(final String type_2_3_result) {
        this.type_2_3_result = type_2_3_result;
    }

    public String getType_2_3_remarks() {
        return type_2_3_remarks;
    }

    public void setType_2_3_remarks(final String type_2_3_remarks) {
        this.type_2_3_remarks = type_2_3_remarks;
    }

    public String getType_2_4_result() {
        return type_2_4_result;
    }


    public void setType_2_4_result(final String type_2_4_result) {
        this.type_2_4_result = type_2_4_result;
    }

    public String getType_2_4_remarks() {
        return type_2_4_remarks;
    }


    public void setType_2_4_remarks(final String type_2_4_remarks) {
        this.type_2_4_remarks = type_2_4_remarks;
    }

    public String getType_3_1_result() {
        return type_3_1_result;
    }


    public void setType_3_1_result(final String type_3_1_result) {
        this.type_3_1_result = type_3_1_result;
    }

    public String getType_3_1_remarks() {
        return type_3_1_remarks;
    }

    public void setType_3_1_remarks(final String type_3_1_remarks) {
        this.type_3_1_remarks = type_3_1_remarks;
    }

    public String getType_3_2_result() {
        return type_3_2_result;
    }


    public void setType_3_2_result(final String type_3_2_result) {
        this.type_3_2_result = type_3_2_result;
    }

    public String getType_3_2_remarks() {
        return type_3_2_remarks;
    }


    public void setType_3_2_remarks(final String type_3_2_remarks) {
        this.type_3_2_remarks = type_3_2_remarks;
    }

    public String getType_4_1_result() {
        return type_4_1_result;
    }


    public void setType_4_1_result(final String type_4_1_result) {
        this.type_4_1_result = type_4_1_result;
    }

    public String getType_4_1_remarks() {
        return type_4_1_remarks;
    }


    public void setType_4_1_remarks(final String type_4_1_remarks) {
        this.type_4_1_remarks = type_4_1_remarks;
    }

    public String getType_4_2_result() {
        return type_4_2_result;
    }

    public void setType_4_2_result(final String type_4_2_result) {
        this.type_4_2_result = type_4_2_result;
    }

    public String getType_4_2_remarks() {
        return type_4_2_remarks;
    }

    public void setType_4_2_remarks(final String type_4_2_remarks) {
        this.type_4_2_remarks = type_4_2_remarks;
    }

    public String getType_5_1_result() {
        return type_5_1_result;
    }

    public void setType_5_1_result(final String type_5_1_result) {
        this.type_5_1_result = type_5_1_result;
    }

    public String getType_5_1_remarks() {
        return type_5_1_remarks;
    }


    public void setType_5_1_remarks(final String type_5_1_remarks) {
        this.type_5_1_remarks = type_5_1_remarks;
    }

    public String getType_5_2_result() {
        return type_5_2_result;
    }

    public void setType_5_2_result(final String type_5_2_result) {
        this.type_5_2_result = type_5_2_result;
    }

    public String getType_5_2_remarks() {
        return type_5_2_remarks;
    }

    public void setType_5_2_remarks(final String type_5_2_remarks) {
        this.type_5_2_remarks = type_5_2_remarks;
    }

    public String getType_5_3_result() {
        return type_5_3_result;
    }

    public void setType_5_3_result(final String type_5_3_result) {
        this.type_5_3_result = type_5_3_result;
    }

    public String getType_5_3_remarks() {
        return type_5_3_remarks;
    }

    public void setType_5_3_remarks(final String type_5_3_remarks) {
        this.type_5_3_remarks = type_5_3_remarks;
    }

    public String getWOR() {
        return WOR;
    }

    public void setWOR(final String WOR) {
        this.WOR = WOR;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(final String company) {
        this.company = company;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(final String team) {
        this.team = team;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    /**
     * True if any field counted below holds a value. Only a null check is made, so an empty string
     * still counts as data. device, region, company, team, address, finished, id and
     * creationDateTimestamp are not consulted, so a record with only those set reports false.
     */
    public boolean isNotEmpty() {
        boolean notEmpty = hasSatelliteImage ||
                photosPath != null ||
                latitude != null ||
                longitude != null ||
                WOR != null ||
                date != null ||
                type_1_1_remarks != null ||
                type_1_2_remarks != null ||
                type_1_3_remarks != null ||
                type_2_1_remarks != null ||
                type_2_2_remarks != null ||
                type_2_3_remarks != null ||
                type_2_4_remarks != null ||
                type_3_1_remarks != null ||
                type_3_2_remarks != null ||
                type_4_1_remarks != null ||
                type_4_2_remarks != null ||
                type_5_1_remarks != null ||
                type_5_2_remarks != null ||
                type_5_3_remarks != null ||
                type_1_1_result != null ||
                type_1_2_result != null ||
                type_1_3_result != null ||
                type_2_1_result != null ||
                type_2_2_result != null ||
                type_2_3_result != null ||
                type_2_4_result != null ||
                type_3_1_result != null ||
                type_3_2_result != null ||
                type_4_1_result != null ||
                type_4_2_result != null ||
                type_5_1_result != null ||
                type_5_2_result != null ||
                type_5_3_result != null;
        return notEmpty;
    }
}
