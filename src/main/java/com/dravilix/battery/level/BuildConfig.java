package com.dravilix.battery.level;

/**
 * Auto generated class to holdd debug details.
 * 
 *
 */
public final class BuildConfig {
  
  /** Debug build flag.*/
  public static final boolean DEBUG = false;
}
