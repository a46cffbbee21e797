// Stand-in for the root shell library's root check (not rebuilt): no root access is offered here.
package com.e.a;

public final class RootAccess {
    public static boolean isRootAvailable() {
        return false;
    }
}
