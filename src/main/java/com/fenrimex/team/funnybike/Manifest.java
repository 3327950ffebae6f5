/*
 * Holds the app's custom message permission name as a single string constant.
 */
package com.fenrimex.team.funnybike;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.fenrimex.team.funnybike.permission.JPUSH_MESSAGE";
  }
}
