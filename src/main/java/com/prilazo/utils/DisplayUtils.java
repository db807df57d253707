package com.prilazo.utils;

/**
 * <p>Utility class for alternating the shades of table rows and cells</p>
 */
public class DisplayUtils {

  public String rowEvenColEven = null;
  public String rowOddColEven  = null;
  public String rowEvenColOdd  = null;
  public String rowOddColOdd   = null;
  public int row = -1;
  public int col = -1;

  public DisplayUtils(String rowEvenColEven,
                      String rowEvenColOdd,
                      String rowOddColEven,
                      String rowOddColOdd){
    this.rowEvenColEven = rowEvenColEven;
    this.rowOddColEven = rowOddColEven;
    this.rowEvenColOdd = rowEvenColOdd;
    this.rowOddColOdd = rowOddColOdd;
  }

  /** Shades by row only: one shade for even rows, one for odd rows */
  public DisplayUtils(String rowEvenColColor,
                      String rowOddColColor){
    this(rowEvenColColor, rowEvenColColor, rowOddColColor, rowOddColColor);
  }

  public void nextRow(){
     row++;
     col = -1;
  }
  
  public String nextCell(){
     col++;
    return getCellShade(row, col);
  }
  
  public String getCellShade(int r, int c){
    if(r % 2 == 0){
      return (c % 2 == 0) ? rowEvenColEven : rowEvenColOdd;
    }else{
      return (c % 2 == 0) ? rowOddColEven :  rowOddColOdd;
    }
  }
  
  /**
   * Returns an HTML attribute such as selected="selected" when the
   * parameter equals the current value, otherwise an empty string
   */
  public static String isSelected(String param, String curValue, String coreOption) {
    if(param != null && curValue != null && param.equals(curValue)) 
      return " " + coreOption + "=\"" + coreOption + "\"";
    else
      return "";
  }

}
