/*
 * Holds the app's C2D_MESSAGE permission name, built from the package name.
 */
package org.renbenex.iamexpecting;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="org.renbenex.iamexpecting.permission.C2D_MESSAGE";
  }
}
