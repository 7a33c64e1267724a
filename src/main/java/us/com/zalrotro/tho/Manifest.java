/*
 * Holds the app's custom permission name as a compile-time constant.
 */
package us.com.zalrotro.tho;

public final class Manifest {
   public static final class permission {
        public static final String C2D_MESSAGE =
            "us.com.zalrotro.tho.permission.C2D_MESSAGE";
    }
}
