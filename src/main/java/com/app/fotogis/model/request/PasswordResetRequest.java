package com.app.fotogis.model.request;

/**
 * Request body of the password reset: the account's e-mail and its project code.
 */
public class PasswordResetRequest {

  String email;
  String project;

  public PasswordResetRequest(String email, String project) {
    this.email = email;
    this.project = project;
  }

}
