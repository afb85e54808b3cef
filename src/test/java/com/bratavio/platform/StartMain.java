package com.bratavio.platform;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Start command: runs {@link StartDriver} (the host's part) under Robolectric and exits 0 or 1. */
public class StartMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartDriver.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
