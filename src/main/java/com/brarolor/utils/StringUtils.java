/*
 * String helpers for blank checks and for taking the first word of a name; extractFirstName relies
 * on isNullOrEmpty.
 */
package com.brarolor.utils;

public class StringUtils {

  public static final String EMPTY_STRING = "";
  public static boolean isNullOrEmpty(String text) {
    return text == null || text.isEmpty() || text.trim().isEmpty();
  }

  public static String extractFirstName(String name) {
    if (isNullOrEmpty(name)){
      return EMPTY_STRING;
    } else {
      String nameTrimmed = name.trim();
      // Example: "  Ana Maria " trims to "Ana Maria", the first space is at index 3, and "Ana" is
      // returned.
      int positionFirstWhitespace = nameTrimmed.indexOf(" ");
      if (positionFirstWhitespace != -1){
        return nameTrimmed.substring(0, positionFirstWhitespace);
      } else {
        return nameTrimmed;
      }
    }
  }
}
