package com.belrimex.seventeenload.main;

import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The start command of the README: the app as a user opens it, printing what its first screen shows. */
public class AppStart extends AppHarness {

	@Test
	public void start() {
		Main_Activity main = launchApp();
		final Home_Activity home = tab(main, "home");
		final ListView list = (ListView) home.findViewById(R.id.home_listview_img);
		waitUntil("the headlines", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		System.out.println("=== " + home.getClass().getSimpleName() + " ===");
		System.out.println(shown(main));
	}
}
