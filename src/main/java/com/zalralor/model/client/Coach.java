package com.zalralor.model.client;

import java.io.Serializable;

/**
 * A coach as the roster service sends it (JSON, read by Gson).
 */
public class Coach implements Serializable {

  /**
   * Gson fills the fields by name; any key absent from the JSON leaves its field null.
   */
  private String firstName;
  private String lastName;
  private String image;
  private String role;
  private String bio;

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getImage() {
    return image;
  }

  public String getRole() {
    return role;
  }

  public String getBio() {
    return bio;
  }
}
