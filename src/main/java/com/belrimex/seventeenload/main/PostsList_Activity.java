/*
 * A bottom-bar tab container that reads "title" and "fid" from its own Intent. The embedded
 * PostList_Activity later reads those same values back through getParent(). It registers five tabs
 * by tag, each backed by its own activity: postslist, home, life, information and more. The first
 * one added, postslist, is the tab shown at start. Radio buttons switch between tags, with no
 * background swapping.
 */
package com.belrimex.seventeenload.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

public class PostsList_Activity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private RadioButton postslist_radiobtn_home;
	private RadioButton postslist_radiobtn_life;
	private RadioButton postslist_radiobtn_information;
	private RadioButton postslist_radiobtn_forums;
	private RadioButton postslist_radiobtn_more;
	private Intent homeIntent;
	private Intent lifeIntent;
	private Intent informationIntent;
	private Intent postslistIntent; 
	private Intent moreIntent;
	public RelativeLayout postlist_bg;
	public TabHost tabHost_postslist_bottom;
	/**
	 * Overwritten in onCreate from this Intent's extras; becomes null if the key is absent.
	 */
	public String fid="";
	public String title="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_postslist_bottom);
		
		ExitApplication.getInstance().addActivity(PostsList_Activity.this);
		tabHost_postslist_bottom = getTabHost();
		// Runs after setContentView, since the buttons are looked up in the tabs_postslist_bottom
		// layout.
		initRadios();
		// The extras are read only after the tabs are added; PostList_Activity takes title and fid
		// from this activity's Intent rather than from these fields.
		addTabSpec();
 
		// Requires the caller to supply extras: getExtras() returns null when there are none, and
		// the getString calls then throw.
		Bundle b = getIntent().getExtras();
		title = b.getString("title");
		fid=b.getString("fid");	
		
 
	}

	private void addTabSpec() {
		tabHost_postslist_bottom = getTabHost();
		
		 
		TabHost.TabSpec tabSpec_postslist = tabHost_postslist_bottom.newTabSpec("postslist");
		tabSpec_postslist.setIndicator("postslist", null);	
		// Added first, so it becomes the initial tab; its tag "postslist" is what the forums
		// button selects.
		postslistIntent = new Intent(PostsList_Activity.this, PostList_Activity.class);
		tabSpec_postslist.setContent(postslistIntent);
		tabHost_postslist_bottom.addTab(tabSpec_postslist);
		
		TabHost.TabSpec tabSpec_home = tabHost_postslist_bottom.newTabSpec("home");
		tabSpec_home.setIndicator("home", null);	
		homeIntent = new Intent(PostsList_Activity.this,Home_Activity.class);
		tabSpec_home.setContent(homeIntent);
		tabHost_postslist_bottom.addTab(tabSpec_home);
		
		TabHost.TabSpec tabSpec_life = tabHost_postslist_bottom.newTabSpec("life");
		tabSpec_life.setIndicator("life", null);	 
		lifeIntent = new Intent(PostsList_Activity.this,Life_Activity.class);
		tabSpec_life.setContent(lifeIntent);
		tabHost_postslist_bottom.addTab(tabSpec_life);
		
		TabHost.TabSpec tabSpec_information = tabHost_postslist_bottom.newTabSpec("information");
		tabSpec_information.setIndicator("information", null);	
		informationIntent = new Intent(PostsList_Activity.this,Information_Activity.class);
		tabSpec_information.setContent(informationIntent);
		tabHost_postslist_bottom.addTab(tabSpec_information);
		
		TabHost.TabSpec tabSpec_more = tabHost_postslist_bottom.newTabSpec("more");
		tabSpec_more.setIndicator("more", null);	 
		moreIntent = new Intent(PostsList_Activity.this,More_Activity.class);
		tabSpec_more.setContent(moreIntent);
		tabHost_postslist_bottom.addTab(tabSpec_more);
	}
	/**
	 * Unlike PostList_Activity, no button is hidden and no backgrounds are changed; the buttons
	 * only switch tabs.
	 */
	private void initRadios() {
		postslist_radiobtn_home=(RadioButton)findViewById(R.id.postslist_radiobtn_home);
		postslist_radiobtn_life=(RadioButton)findViewById(R.id.postslist_radiobtn_life);
		postslist_radiobtn_information=(RadioButton)findViewById(R.id.postslist_radiobtn_information);
		postslist_radiobtn_forums=(RadioButton)findViewById(R.id.postslist_radiobtn_forums);
		postslist_radiobtn_more=(RadioButton)findViewById(R.id.postslist_radiobtn_more);
		postslist_radiobtn_home.setOnCheckedChangeListener(this);
		postslist_radiobtn_forums.setOnCheckedChangeListener(this);
		postslist_radiobtn_life.setOnCheckedChangeListener(this);
		postslist_radiobtn_information.setOnCheckedChangeListener(this);
		postslist_radiobtn_more.setOnCheckedChangeListener(this);
		
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that becomes checked acts; calls made on unchecking are ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			
			case R.id.postslist_radiobtn_home:
				tabHost_postslist_bottom.setCurrentTabByTag("home");
				break;
			case R.id.postslist_radiobtn_life:				
				tabHost_postslist_bottom.setCurrentTabByTag("life");
				break;
			case R.id.postslist_radiobtn_information:
				tabHost_postslist_bottom.setCurrentTabByTag("information");
				break;
			case R.id.postslist_radiobtn_forums:
				tabHost_postslist_bottom.setCurrentTabByTag("postslist");
				break;
			case R.id.postslist_radiobtn_more:
				tabHost_postslist_bottom.setCurrentTabByTag("more");
				break;
			// An unknown button id leaves the current tab unchanged.
			default:
				break;
			}

		}
	}

}
