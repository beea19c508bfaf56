package com.renrelin.flashesalerts.callsms;

/**
 * Holds permission name constants that the app declares.
 */
public final class Manifest {
  /**
   * Permission strings referenced by name from code.
   */
  public static final class permission {
    /** Get access to device flashlight */
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
  }
}
