/*
 * Holds the custom C2D_MESSAGE permission name under Manifest.permission.
 */
package love.ouyuan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="love.ouyuan.permission.C2D_MESSAGE";
    }
}
