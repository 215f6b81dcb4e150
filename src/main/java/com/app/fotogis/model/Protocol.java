/*
 * Holds one filled-in work protocol: site and date details, weather, hours per worker, machine
 * usage, signature and satellite-image flags, a location, and a list of photo paths. Nearly every
 * member is a plain getter or setter over a package-private field. The photo list lives in a
 * single string, photosPath, joined with LIST_SEPARATOR. addPhoto appends to it, removePhoto
 * rebuilds it without a given path, and getPhotosPathArray splits it back into a list. isNotEmpty
 * reports whether any of the form's content fields has been set.
 */
package com.app.fotogis.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Arrays;
import java.util.List;

/**
 * BaseModel supplies DBFlow's save, update and delete methods to this model.
 */
public class Protocol extends BaseModel {

    /**
     * isNotEmpty does not read id, so a protocol with only an id set still counts as empty.
     */
    int id;
    String type;
    String constructionSite;
    String place;
    /**
     * Numeric form values use boxed Double, so null can mean "not entered"; isNotEmpty relies on
     * this.
     */
    Double KMTravelled;
    String date;
    String workDescription;
    String onBehalf;
    String temperature;
    String weather;
    String startOfWork;
    String endOfWork;
    /**
     * Each worker slot pairs an hours value with a name, and the two are set and checked
     * independently.
     */
    Double foremanHours;
    String foremanName;
    Double skilledWorker1Hours;
    String skilledWorker1Name;
    Double skilledWorker2Hours;
    String skilledWorker2Name;
    Double skilledWorker3Hours;
    String skilledWorker3Name;
    Double otherHours;
    String otherName;
    /**
     * One Double per machine kind. The three otherMachine slots below pair a free-text name with
     * its value.
     */
    Double excavator;
    Double truck;
    Double vibratoryPlate;
    Double tamper;
    Double lowLoader;
    Double transporter;
    Double cutter;
    Double wheelLoader;
    Double cableTrailer;
    String otherMachine1Name;
    Double otherMachine1Value;
    String otherMachine2Name;
    Double otherMachine2Value;
    String otherMachine3Name;
    Double otherMachine3Value;
    String services;
    /**
     * Boxed Boolean, so null (not chosen) is kept apart from false.
     */
    Boolean morning;
    Boolean evening;
    String remarks;
    String placeDate;
    String client;
    /**
     * isNotEmpty does not check weatherName, unlike weather.
     */
    String weatherName;

    /**
     * Primitive flags count as content in isNotEmpty only when they are true.
     */
    boolean hasSatelliteImage;
    /**
     * Both coordinates are nullable; either one being non-null makes isNotEmpty true.
     */
    Double latitude, longitude;

    /**
     * Photo paths joined by LIST_SEPARATOR. removePhoto resets it to null once no paths remain.
     */
    String photosPath;
    /**
     * isNotEmpty checks none of device, creationDateTimestamp or finished.
     */
    String device;
    long creationDateTimestamp;
    boolean finished;
    boolean hasSignature;
    boolean hasConstructorSignature;

    /**
     * Also passed to String.split as a regex. It contains no regex metacharacters, so it matches
     * literally. A path that contains it would come back split into pieces.
     */
    private static final String LIST_SEPARATOR = "__,__";

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConstructionSite() {
        return constructionSite;
    }

    public void setConstructionSite(String constructionSite) {
        this.constructionSite = constructionSite;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Double getKMTravelled() {
        return KMTravelled;
    }

    public void setKMTravelled(Double KMTravelled) {
        this.KMTravelled = KMTravelled;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWorkDescription() {
        return workDescription;
    }

    public void setWorkDescription(String workDescription) {
        this.workDescription = workDescription;
    }

    public String getOnBehalf() {
        return onBehalf;
    }

    public void setOnBehalf(String onBehalf) {
        this.onBehalf = onBehalf;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getStartOfWork() {
        return startOfWork;
    }

    public void setStartOfWork(String startOfWork) {
        this.startOfWork = startOfWork;
    }

    public String getEndOfWork() {
        return endOfWork;
    }

    public void setEndOfWork(String endOfWork) {
        this.endOfWork = endOfWork;
    }

    public Double getForemanHours() {
        return foremanHours;
    }

    public void setForemanHours(Double foremanHours) {
        this.foremanHours = foremanHours;
    }

    public String getForemanName() {
        return foremanName;
    }

    public void setForemanName(String foremanName) {
        this.foremanName = foremanName;
    }

    public Double getSkilledWorker1Hours() {
        return skilledWorker1Hours;
    }

    public void setSkilledWorker1Hours(Double skilledWorker1Hours) {
        this.skilledWorker1Hours = skilledWorker1Hours;
    }

    public String getSkilledWorker1Name() {
        return skilledWorker1Name;
    }

    public void setSkilledWorker1Name(String skilledWorker1Name) {
        this.skilledWorker1Name = skilledWorker1Name;
    }

    public Double getSkilledWorker2Hours() {
        return skilledWorker2Hours;
    }

    public void setSkilledWorker2Hours(Double skilledWorker2Hours) {
        this.skilledWorker2Hours = skilledWorker2Hours;
    }

    public String getSkilledWorker2Name() {
        return skilledWorker2Name;
    }

    public void setSkilledWorker2Name(String skilledWorker2Name) {
        this.skilledWorker2Name = skilledWorker2Name;
    }

    public Double getSkilledWorker3Hours() {
        return skilledWorker3Hours;
    }

    public void setSkilledWorker3Hours(Double skilledWorker3Hours) {
        this.skilledWorker3Hours = skilledWorker3Hours;
    }

    public String getSkilledWorker3Name() {
        return skilledWorker3Name;
    }

    public void setSkilledWorker3Name(String skilledWorker3Name) {
        this.skilledWorker3Name = skilledWorker3Name;
    }

    public Double getOtherHours() {
        return otherHours;
    }

    public void setOtherHours(Double otherHours) {
        this.otherHours = otherHours;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public Double getExcavator() {
        return excavator;
    }

    public void setExcavator(Double excavator) {
        this.excavator = excavator;
    }

    public Double getTruck() {
        return truck;
    }

    public void setTruck(Double truck) {
        this.truck = truck;
    }

    public Double getVibratoryPlate() {
        return vibratoryPlate;
    }

    public void setVibratoryPlate(Double vibratoryPlate) {
        this.vibratoryPlate = vibratoryPlate;
    }

    public Double getTamper() {
        return tamper;
    }

    public void setTamper(Double tamper) {
        this.tamper = tamper;
    }

    public Double getLowLoader() {
        return lowLoader;
    }

    public void setLowLoader(Double lowLoader) {
        this.lowLoader = lowLoader;
    }

    public Double getTransporter() {
        return transporter;
    }

    public void setTransporter(Double transporter) {
        this.transporter = transporter;
    }

    public Double getCutter() {
        return cutter;
    }

    public void setCutter(Double cutter) {
        this.cutter = cutter;
    }

    public Double getWheelLoader() {
        return wheelLoader;
    }

    public void setWheelLoader(Double wheelLoader) {
        this.wheelLoader = wheelLoader;
    }

    public Double getCableTrailer() {
        return cableTrailer;
    }

    public void setCableTrailer(Double cableTrailer) {
        this.cableTrailer = cableTrailer;
    }

    public String getOtherMachine1Name() {
        return otherMachine1Name;
    }

    public void setOtherMachine1Name(String otherMachine1Name) {
        this.otherMachine1Name = otherMachine1Name;
    }

    public String getOtherMachine2Name() {
        return otherMachine2Name;
    }

    public void setOtherMachine2Name(String otherMachine2Name) {
        this.otherMachine2Name = otherMachine2Name;
    }

    public String getOtherMachine3Name() {
        return otherMachine3Name;
    }

    public void setOtherMachine3Name(String otherMachine3Name) {
        this.otherMachine3Name = otherMachine3Name;
    }

    public Double getOtherMachine1Value() {
        return otherMachine1Value;
    }

    public void setOtherMachine1Value(Double otherMachine1Value) {
        this.otherMachine1Value = otherMachine1Value;
    }

    public Double getOtherMachine2Value() {
        return otherMachine2Value;
    }

    public void setOtherMachine2Value(Double otherMachine2Value) {
        this.otherMachine2Value = otherMachine2Value;
    }

    public Double getOtherMachine3Value() {
        return otherMachine3Value;
    }

    public void setOtherMachine3Value(Double otherMachine3Value) {
        this.otherMachine3Value = otherMachine3Value;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    /**
     * Returns the boxed value, which may be null; unboxing it into a boolean in a caller throws
     * NullPointerException.
     */
    public Boolean isMorning() {
        return morning;
    }

    public void setMorning(Boolean morning) {
        this.morning = morning;
    }

    /**
     * Same as isMorning: the result may be null when evening was never set.
     */
    public Boolean isEvening() {
        return evening;
    }

    public void setEvening(Boolean evening) {
        this.evening = evening;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPlaceDate() {
        return placeDate;
    }

    public void setPlaceDate(String placeDate) {
        this.placeDate = placeDate;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public boolean hasSatelliteImage() {
        return hasSatelliteImage;
    }

    public void setHasSatelliteImage(boolean hasSatelliteImage) {
        this.hasSatelliteImage = hasSatelliteImage;
    }

    public String getPhotosPath() {
        return photosPath;
    }

    public void setPhotosPath(String photosPath) {
        this.photosPath = photosPath;
    }

    public long getCreationDateTimestamp() {
        return creationDateTimestamp;
    }

    public void setCreationDateTimestamp(long creationDateTimestamp) {
        this.creationDateTimestamp = creationDateTimestamp;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean hasSignature() {
        return hasSignature;
    }

    public void setHasSignature(boolean hasSignature) {
        this.hasSignature = hasSignature;
    }

    public boolean hasConstructorSignature() {
        return hasConstructorSignature;
    }

    public void setHasConstructorSignature(boolean hasConstructorSignature) {
        this.hasConstructorSignature = hasConstructorSignature;
    }

    /**
     * For example, starting from null, addPhoto("a") gives "a", and then addPhoto("b") gives
     * "a__,__b". A path already present is appended again.
     */
    public void addPhoto(String photoPath) {
        if (photosPath != null && !photosPath.isEmpty()) {
            photosPath += (Protocol.LIST_SEPARATOR + photoPath);
        } else {
            photosPath = photoPath;
        }
    }

    /**
     * Removes every entry equal to photoPath and keeps the order of the rest. From
     * "a__,__b__,__a", removing "a" leaves "b"; removing the only entry leaves null. A path that
     * is not present leaves the same paths.
     */
    public void removePhoto(String photoPath) {
        String newPhotosPath = "";
        // With no stored paths there is nothing to rebuild, and photosPath is left as it is.
        if (getPhotosPathArray() == null) {
            return;
        }
        // getPhotosPathArray splits the string afresh on each call, so the null check and this
        // loop each split it once.
        for (String path : getPhotosPathArray()) {
            if (!path.equals(photoPath)) {
                // The first kept path goes in without a separator, so the result never starts with
                // one.
                if (newPhotosPath.equals("")) {
                    newPhotosPath = path;
                } else {
                    newPhotosPath += (Protocol.LIST_SEPARATOR + path);
                }
            }
        }
        this.photosPath = newPhotosPath;
        // An empty result becomes null, keeping "no photos" as a single state for addPhoto and
        // getPhotosPathArray.
        if (newPhotosPath.equals("")) {
            this.photosPath = null;
        }
    }

    /**
     * Returns null rather than an empty list when no paths are stored, so callers must check for
     * null. The list comes from Arrays.asList and is fixed-size, so add or remove on it throws.
     * split also drops trailing empty strings.
     */
    public List<String> getPhotosPathArray() {
        if (photosPath != null && !photosPath.isEmpty()) {
            return Arrays.asList(photosPath.split(Protocol.LIST_SEPARATOR));
        } else {
            return null;
        }
    }

    public String getWeatherName() {
        return weatherName;
    }

    public void setWeatherName(String weatherName) {
        this.weatherName = weatherName;
    }

    /**
     * True as soon as any listed field is non-null or any of the three flags is true. id, device,
     * creationDateTimestamp, finished and weatherName are ignored, so a protocol with only those
     * set counts as empty.
     */
    public boolean isNotEmpty()
    {
        // For example, a new Protocol with only latitude set returns true, while one with only
        // finished set to true returns false.
        return !(type == null && constructionSite == null && place == null && KMTravelled == null && date == null && workDescription == null &&
                onBehalf == null && temperature == null && weather == null && startOfWork == null && endOfWork == null && foremanHours == null &&
                foremanName == null && skilledWorker1Hours == null && skilledWorker1Name == null && skilledWorker2Hours == null &&
                skilledWorker2Name == null && skilledWorker3Hours == null && skilledWorker3Name == null && otherHours == null &&
                otherName == null && excavator == null && truck == null && vibratoryPlate == null && tamper == null && lowLoader == null &&
                transporter == null && cutter == null && wheelLoader == null && cableTrailer == null && otherMachine1Name == null &&
                otherMachine2Name == null && otherMachine3Name == null && otherMachine1Value == null && otherMachine2Value == null &&
                otherMachine3Value == null && services == null && morning == null && evening == null && remarks == null && placeDate == null &&
                client == null && hasSignature == false && hasConstructorSignature == false && hasSatelliteImage == false && photosPath == null
                && latitude == null && longitude == null);
    }
}
