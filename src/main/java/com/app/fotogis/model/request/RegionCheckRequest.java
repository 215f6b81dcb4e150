package com.app.fotogis.model.request;

/**
 * Request body asking which region a point lies in; longitude comes first, as in HelpMeRequest.
 */
public class RegionCheckRequest {

  double longitude;
  double latitude;

  public RegionCheckRequest(double longitude, double latitude) {
    this.longitude = longitude;
    this.latitude = latitude;
  }

}
