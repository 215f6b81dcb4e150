package com.app.fotogis.model.request;

/**
 * Request body of the password change: the password in use and the one to set.
 */
public class PasswordChangeRequest {

  String currentPassword;
  String newPassword;

  public PasswordChangeRequest(String currentPassword, String newPassword) {
    this.currentPassword = currentPassword;
    this.newPassword = newPassword;
  }

}
