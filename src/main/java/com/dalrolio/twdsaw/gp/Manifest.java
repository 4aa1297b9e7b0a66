/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dalrolio.twdsaw.gp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalrolio.twdsaw.gp.permission.C2D_MESSAGE";
    }
}
