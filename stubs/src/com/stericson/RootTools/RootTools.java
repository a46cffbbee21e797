// Stand-in for RootTools' root check (not served, not rebuilt): no root access is offered here.
package com.stericson.RootTools;

public final class RootTools {
    public static boolean isRootAvailable() {
        return false;
    }
}
