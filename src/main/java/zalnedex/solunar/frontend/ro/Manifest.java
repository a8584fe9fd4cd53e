/*
 * Holds permission name strings as constants, so code can refer to them without repeating
 * literals.
 */
package zalnedex.solunar.frontend.ro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="zalnedex.solunar.frontend.ro.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="zalnedex.solunar.backend.permission.MAPS_RECEIVE";
    }
}
