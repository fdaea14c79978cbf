/*
 * Holds a titled grid of strings and a list of highlighted strings, built through the nested
 * Builder, which collects the three values and passes itself to the private constructor. The title
 * and matrix can be replaced later through setters; the highlighted list has only a getter. The
 * array and list are stored as passed in, so a caller that keeps them shares them with the table.
 */
package com.zalralor.model.client;

import java.io.Serializable;
import java.util.ArrayList;

public class Table implements Serializable {

  private String title;
  private String[][] matrix;
  private ArrayList<String> highlighted;

  private Table(Builder builder) {
    this.title = builder.title;
    this.matrix = builder.matrix;
    this.highlighted = builder.highlighted;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String[][] getMatrix() {
    return matrix;
  }

  public void setMatrix(String[][] matrix) {
    this.matrix = matrix;
  }

  public ArrayList<String> getHighlighted() {
    return highlighted;
  }

  /**
   * With the constructor private, this factory and build() are the only way to create a Table.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String toString() {
    // Java prints an array by identity, so the cells of the matrix do not appear in this text, and
    // the highlighted list is not included at all.
    return "Table{" +
      "title='" + title + '\'' +
      ", matrix='" + matrix + '\'' +
      '}';
  }

  public static final class Builder {
    private String title;
    private String[][] matrix;
    private ArrayList<String> highlighted;

    private Builder() {
    }

    public Builder title(String val) {
      title = val;
      return this;
    }

    public Builder matrix(String[][] val) {
      matrix = val;
      return this;
    }

    public Builder highlighted(ArrayList<String> val) {
      highlighted = val;
      return this;
    }

    public Table build() {
      return new Table(this);
    }
  }
}
