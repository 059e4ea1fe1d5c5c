package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void launcherOpensMainWithHomeTab() {
		Main_Activity main = launchApp();
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		assertNotNull(tab(main, "home"));
	}
}
