/*
 * Holds the app's custom cloud-to-device messaging permission name.
 */
package mobi.cylerix.flagface;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "mobi.cylerix.flagface.permission.C2D_MESSAGE";
  }
}
