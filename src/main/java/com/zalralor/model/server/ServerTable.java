package com.zalralor.model.server;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A statistics or standings table as the roster service sends it (JSON, read by Gson); mapped to
 * a client Table by StatisticsMapper.
 */
public class ServerTable implements Serializable {

  /**
   * Gson fills the fields by name; any of them is null when absent from the JSON.
   */
  private String title;
  private ArrayList<KeyValueItem> headerItems;
  /**
   * One inner list per row of cells.
   */
  private ArrayList<ArrayList<KeyValueItem>> valueItems;
  private ArrayList<String> highlighted;

  public String getTitle() {
    return title;
  }

  public ArrayList<KeyValueItem> getHeaderItems() {
    return headerItems;
  }

  public ArrayList<ArrayList<KeyValueItem>> getValueItems() {
    return valueItems;
  }

  public ArrayList<String> getHighlighted() {
    return highlighted;
  }

  /**
   * A cell keeps only its value; other JSON keys are dropped by Gson.
   */
  public static class KeyValueItem implements Serializable {
    private String value;

    public String getValue() {
      return value;
    }
  }
}
