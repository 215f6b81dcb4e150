package com.app.fotogis.tools;

/**
 * Coordinates in the form EXIF stores them: degrees, minutes and seconds as rationals, with the
 * hemisphere in a separate reference tag.
 */
public class Gps {

    /**
     * For example 52.2297 gives "52/1,13/1,46920/1000" (52° 13' 46.92"). The sign is dropped; it
     * goes into the reference.
     */
    public static String convert(double coordinate) {
        coordinate = Math.abs(coordinate);
        int degrees = (int) coordinate;
        coordinate = (coordinate - degrees) * 60;
        int minutes = (int) coordinate;
        long milliSeconds = Math.round((coordinate - minutes) * 60000);
        return degrees + "/1," + minutes + "/1," + milliSeconds + "/1000";
    }

    public static String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    public static String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }
}
