/*
 * Hosts five tabs in a TabHost, each identified by a tag and backed by an Intent that starts one
 * activity. Switching happens through five radio buttons rather than the tab widget's own
 * indicators: onCheckedChanged maps the checked button's id to a tag and selects that tab.
 * onCreate registers the activity with ExitApplication, wires the buttons, then adds the tabs. The
 * tag strings in addTabSpec must match those in onCheckedChanged, since setCurrentTabByTag looks
 * tabs up by tag.
 */
package com.belrimex.seventeenload.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class Main_Activity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Kept as a field so onCheckedChanged can switch tabs after setup.
	 */
	public TabHost tabHost;
	private Intent homeIntent;
	private Intent forumsIntent;
	private Intent lifeIntent;
	private Intent informationIntent;
	private Intent moreIntent;
	private RadioButton main_radiobtn_home;
	private RadioButton main_radiobtn_forums;
	private RadioButton main_radiobtn_life;
	private RadioButton main_radiobtn_information;
	private RadioButton main_radiobtn_more;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		ExitApplication.getInstance().addActivity(this);
		tabHost = this.getTabHost();

		initRadios();
		addTabSpec();

	}

	private void addTabSpec() {
		// Fetches the same host that onCreate already stored.
		tabHost = this.getTabHost();
		TabHost.TabSpec tabSpec_home;

		tabSpec_home = tabHost.newTabSpec("home");
		// The indicator label is the tag itself with no icon, since the radio buttons serve as the
		// visible selector.
		tabSpec_home.setIndicator("home", null);
		homeIntent = new Intent(this, Home_Activity.class);
		tabSpec_home.setContent(homeIntent);
		// Tabs are added in the order home, life, information, forums, more; the first one added
		// becomes the current tab.
		tabHost.addTab(tabSpec_home);

		TabHost.TabSpec tabSpec_life = tabHost.newTabSpec("life");
		tabSpec_life.setIndicator("life", null);
		lifeIntent = new Intent(this, Life_Activity.class);
		tabSpec_life.setContent(lifeIntent);
		tabHost.addTab(tabSpec_life);

		TabHost.TabSpec tabSpec_information = tabHost.newTabSpec("information");
		tabSpec_information.setIndicator("information", null);
		informationIntent = new Intent(this, Information_Activity.class);
		tabSpec_information.setContent(informationIntent);
		tabHost.addTab(tabSpec_information);

		TabHost.TabSpec tabSpec_forums = tabHost.newTabSpec("forums");
		tabSpec_forums.setIndicator("forums", null);
		forumsIntent = new Intent(this, Forums_Activity.class);
		tabSpec_forums.setContent(forumsIntent);
		tabHost.addTab(tabSpec_forums);

		TabHost.TabSpec tabSpec_more = tabHost.newTabSpec("more");
		tabSpec_more.setIndicator("more", null);
		moreIntent = new Intent(this, More_Activity.class);
		tabSpec_more.setContent(moreIntent);
		tabHost.addTab(tabSpec_more);
	}

	private void initRadios() {
		main_radiobtn_home = (RadioButton) findViewById(R.id.main_radiobtn_home);
		main_radiobtn_life = (RadioButton) findViewById(R.id.main_radiobtn_life);
		main_radiobtn_information = (RadioButton) findViewById(R.id.main_radiobtn_information);
		main_radiobtn_forums = (RadioButton) findViewById(R.id.main_radiobtn_forums);
		main_radiobtn_more = (RadioButton) findViewById(R.id.main_radiobtn_more);

		// All five buttons share this activity as their listener, so one callback handles every
		// switch.
		main_radiobtn_home.setOnCheckedChangeListener(this);
		main_radiobtn_forums.setOnCheckedChangeListener(this);
		main_radiobtn_life.setOnCheckedChangeListener(this);
		main_radiobtn_information.setOnCheckedChangeListener(this);
		main_radiobtn_more.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that becomes checked acts, so a button losing its check changes nothing.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_radiobtn_home:
				tabHost.setCurrentTabByTag("home");
				break;
			case R.id.main_radiobtn_life:
				tabHost.setCurrentTabByTag("life");
				break;
			case R.id.main_radiobtn_information:
				tabHost.setCurrentTabByTag("information");
				break;
			case R.id.main_radiobtn_forums:
				tabHost.setCurrentTabByTag("forums");
				break;
			case R.id.main_radiobtn_more:
				tabHost.setCurrentTabByTag("more");
				break;
			// An unknown id leaves the current tab unchanged.
			default:
				break;
			}
		}
	}
}
