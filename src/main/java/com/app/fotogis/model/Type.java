/*
 * Holds one type record of a project, persisted through DBFlow's BaseModel: an id, an icon, a
 * creation time, names in three languages, the project it belongs to and an image count. The
 * fields are package-private, so Type_Table in the same package reads and writes them directly.
 * Each setter returns this, so calls can be chained, for example new Type().setId(x).setIcon(y).
 */
package com.app.fotogis.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Type extends BaseModel {

    String id;

    String icon;

    /**
     * A primitive long, so it is never null and is stored in an INTEGER column by Type_Table.
     */
    long creationDateTimestamp;

    // Translations

    String en; // English names

    String de; // German names

    String pl; // Polish names

    String project_id;

    /**
     * A primitive int, stored as INTEGER and read back as 0 when the column is empty.
     */
    int loadedImages;

    // Getters and Setters

    public String getId() {
        return id;
    }

    public Type setId(String id) {
        this.id = id;
        return this;
    }

    public long getCreationDateTimestamp() {
        return creationDateTimestamp;
    }

    public Type setCreationDateTimestamp(long creationDateTimestamp) {
        this.creationDateTimestamp = creationDateTimestamp;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public Type setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getEn() {
        return en;
    }

    public Type setEn(String en) {
        this.en = en;
        return this;
    }

    public String getDe() {
        return de;
    }

    public Type setDe(String de) {
        this.de = de;
        return this;
    }

    public String getPl() {
        return pl;
    }

    public Type setPl(String pl) {
        this.pl = pl;
        return this;
    }

    /**
     * Backed by the project_id field, which is the column Type_Table stores, despite the getter's
     * name.
     */
    public String getProjectCode() {
        return project_id;
    }

    public Type setProjectCode(String project_id) {
        this.project_id = project_id;
        return this;
    }

    public int getLoadedImages() {
        return loadedImages;
    }

    public Type setLoadedImages(int loadedImages) {
        this.loadedImages = loadedImages;
        return this;
    }
}
