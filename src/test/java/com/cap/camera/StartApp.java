/*
 * Runs HomeScreen through JUnitCore outside a test run, prints each failure's stack trace, and
 * exits with 0 on success or 1 otherwise.
 */
package com.cap.camera;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app in Robolectric (README: mvn -B test-compile exec:exec): runs HomeScreen, which
 * prints what the launcher screen shows and writes target/home.png.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HomeScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
