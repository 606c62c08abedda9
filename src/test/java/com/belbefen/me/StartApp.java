package com.belbefen.me;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric with the stand-in web service (see README "Start the app"):
 * runs {@link AppStartRun}, which walks from the launcher screen on and saves a PNG of each screen
 * to target/screens/.
 */
public class StartApp {
    public static void main(String[] args) {
        // Runs AppStartRun as an ordinary JUnit class, outside any IDE or build runner.
        Result result = JUnitCore.runClasses(AppStartRun.class);
        for (Failure f : result.getFailures()) {
            // Failures go to stderr with full stack traces.
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "App started; screens in target/screens/" : "Start failed");
        // The exit code is 0 or 1, so a script can tell whether the start worked.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
