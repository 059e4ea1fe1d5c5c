package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows replace TabActivity and TabHost by bare lists that never start a tab's activity. These
 * shadows implement nothing, so the framework's real tab hosts run the app's tab screens (robolectric.properties).
 */
@SuppressWarnings("deprecation")
public class RealTabs {

	/** An activity that a tab host started has that host as its parent, as the framework attached it. */
	@Implements(Activity.class)
	public static class EmbeddedActivity extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected Activity getParent() {
			return parentOf(activity, super.getParent());
		}
	}

	static Activity parentOf(Activity activity, Activity shadowParent) {
		Activity attached = ReflectionHelpers.getField(activity, "mParent");
		return attached != null ? attached : shadowParent;
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends EmbeddedActivity { // a tab host nested in another has a parent too
		@RealObject
		ActivityGroup group;

		@Implementation
		protected Activity getParent() {
			return parentOf(group, super.getParent());
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Robolectric's package manager knows no SDK sandbox; an embedded activity is never a sandbox one. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
