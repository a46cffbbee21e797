// Stand-in for RootTools (root shell, not rebuilt): no root access is offered here.
package com.e.a;

public final class a_2 {
    /** isRootAvailable */
    public static boolean a() {
        return false;
    }
}
