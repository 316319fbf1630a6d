/*
 * Contract for building a tile path from a pattern plus a column and row.
 */
package com.mirilia.drawmap;

public interface DetailLevelPatternParser {

  public String parse(String detailLevelImagePattern, int col, int row);

}
