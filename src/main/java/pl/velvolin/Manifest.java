/*
 * Holds the custom permission name string declared for this application package.
 */
package pl.velvolin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ua.slandp.permission.C2D_MESSAGE";
    }
}
