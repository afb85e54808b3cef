package com.bratavio.miscapi;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Job 34: a secret code is built from the registration data; without registration data no code
 * is accepted, whatever is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretCodeCheckerTest {

    @Test
    public void noCodeIsAcceptedWithoutRegistrationData() {
        File emptyEngineDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "engine");
        emptyEngineDir.mkdirs();
        SecretCodeChecker checker = new SecretCodeChecker(emptyEngineDir.getPath());

        assertFalse(checker.Check("12341567"));
        assertFalse(checker.Check(""));
    }
}
