/*
 * Holds a help request's position, image text, code id, address and description as plain fields.
 * The constructor takes description before address, the reverse of the field order.
 */
package com.app.fotogis.model.request;

public class HelpMeRequest {

  double longitude;
  double latitude;
  String image;
  String helpMeCodeId;
  String address;
  String description;

  public HelpMeRequest(double longitude, double latitude, String image, String helpMeCodeId, String description, String address) {
    this.longitude = longitude;
    this.latitude = latitude;
    this.image = image;
    this.helpMeCodeId = helpMeCodeId;
    this.address = address;
    this.description = description;
  }

}
