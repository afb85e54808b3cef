package com.bratavio.platform.license.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start path: the launcher router on a fresh install (no licence, nothing activated on the
 * server) must send the user to registration, never to the dashboard path.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrLauncherTest
{
	@Test
	public void freshInstallIsRoutedToRegistration()
	{
		ScrLauncher launcher = Robolectric.buildActivity(ScrLauncher.class).setup().get();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ScrRegistrationHome.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}
}
