/*
 * Shared string constants: an empty string and the keys for three stored preference values.
 */
package com.brarolor.utils;

public class Constants {

  public static final String EMPTY_STRING = "";

  public static final String SHARED_PREF_LICENSE_PLATE = "LICENSE_PLATE";
  public static final String SHARED_PREF_CONFIGURE_LICENSE_PLATE = "SHARED_PREF_CONFIGURE_LICENSE_PLATE";
  public static final String SHARED_PREF_PHONE_NUMBER = "PHONE_NUMBER";
}
