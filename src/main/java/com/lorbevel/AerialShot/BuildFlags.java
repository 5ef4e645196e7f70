/*
 * Holds one compile-time flag, debugEnabled, fixed at false.
 */
package com.lorbevel.AerialShot;

public final class BuildFlags {

  public static final boolean debugEnabled = false;

}
