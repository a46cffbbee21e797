package com.ralvoto.autofileorganise;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Command-line entry point: runs a Robolectric test class (default AppLauncher) with JUnitCore. */
public final class RunApp {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Class<?> target = Class.forName(args.length > 0 ? args[0] : AppLauncher.class.getName());
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        Result r = core.run(target);
        System.out.println("RunApp: " + r.getRunCount() + " run, " + r.getFailureCount() + " failed");
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" running; without an explicit exit
        // the JVM (and exec:java, which joins non-daemon threads) never terminates.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
