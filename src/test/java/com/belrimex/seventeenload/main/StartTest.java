package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrimex.seventeenload.net.GlobalSource;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void launcherOpensMainWithHomeTab() {
		Main_Activity main = launchApp();
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		assertNotNull(tab(main, "home"));
		// the standard picture size follows the screen the start screen read: 11/12 of 320px, 7/8 of 470px
		assertEquals(293, GlobalSource.default_width);
		// The fractions are dropped: 320×11/12 = 293.3 and 470×7/8 = 411.25.
		assertEquals(411, GlobalSource.default_height);
	}
}
