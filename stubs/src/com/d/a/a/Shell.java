// Stand-in for the root shell library's Shell (not rebuilt): files through java.io.File; a root shell never connects.
package com.d.a.a;

public class Shell {
    private final boolean root;

    public Shell(boolean root) {
        this.root = root;
    }

    public boolean isConnected() {
        return !root;
    }

    public com.d.a.a.b.ShellFile getFile(String path) {
        return new com.d.a.a.b.ShellFile(path);
    }
}
