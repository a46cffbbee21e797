// Stand-in for the root shell library's Shell (not rebuilt): files through java.io.File; a root shell never connects.
package com.d.a.a;

public class b_2 {
    private final boolean root;

    public b_2(boolean root) {
        this.root = root;
    }

    /** isConnected */
    public boolean a() {
        return !root;
    }

    /** getFile */
    public com.d.a.a.b.a_2 b(String path) {
        return new com.d.a.a.b.a_2(path);
    }
}
