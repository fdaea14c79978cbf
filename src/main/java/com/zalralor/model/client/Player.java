package com.zalralor.model.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A player as the roster service sends it (JSON, read by Gson): statistics tables
 * ({title, matrix, highlighted}) and info fields ({fieldName, value}).
 */
public class Player implements Serializable {

  /**
   * Gson fills the fields by name; a key absent from the JSON leaves its field null.
   */
  private String firstName;
  private String lastName;
  private String image;
  private String role;
  private ArrayList<Table> statistics;
  private List<PlayerInfo> info;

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

  /**
   * The list itself, or null when the JSON had none.
   */
  public ArrayList<Table> getStatistics() {
    return statistics;
  }

  public List<PlayerInfo> getInfo() {
    return info;
  }

  /**
   * One info line: the field's label and its value.
   */
  public static class PlayerInfo implements Serializable {
    private String fieldName;
    private String value;

    public String getFieldName() {
      return fieldName;
    }

    public String getValue() {
      return value;
    }
  }
}
