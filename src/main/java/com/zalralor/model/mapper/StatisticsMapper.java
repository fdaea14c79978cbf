/*
 * Converts server tables into client Tables by flattening each table's header row and value rows
 * into a string matrix of item values. The list overload maps each element in order through the
 * single-table overload.
 */
package com.zalralor.model.mapper;

import com.zalralor.model.client.Table;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;
import java.util.List;

public class StatisticsMapper {

  public static ArrayList<Table> map(ArrayList<ServerTable> serverTables) {
    ArrayList<Table> tables = new ArrayList<>();
    for (ServerTable serverTable : serverTables) {
      tables.add(map(serverTable));
    }
    return tables;
  }

  public static Table map(ServerTable serverTable) {
    ArrayList<ArrayList<ServerTable.KeyValueItem>> initialMatrix = serverTable.getValueItems();
    // The header is inserted at index 0 of the list returned by getValueItems, so it becomes row 0
    // of the matrix.
    initialMatrix.add(0, serverTable.getHeaderItems());
    int rowsCount = initialMatrix.size();
    // The column count comes from the header row. Each value row must hold at least that many
    // items or get throws, and any extra items are dropped. Example: a header of 3 and two value
    // rows give a 3x3 matrix.
    int columnsCount = initialMatrix.get(0).size();
    String[][] matrix = new String[rowsCount][columnsCount];

    for (int rowIndex = 0; rowIndex < rowsCount; rowIndex++) {
      List<ServerTable.KeyValueItem> row = initialMatrix.get(rowIndex);
      for (int columnIndex = 0; columnIndex < columnsCount; columnIndex++) {
        matrix[rowIndex][columnIndex] = row.get(columnIndex).getValue();
      }
    }

    return Table.builder()
      .title(serverTable.getTitle())
      .matrix(matrix)
      .highlighted(serverTable.getHighlighted())
      .build();
  }
}
