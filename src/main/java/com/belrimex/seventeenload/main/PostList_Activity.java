/*
 * A tabbed screen for one forum's post lists, meant to run inside a parent activity whose Intent
 * carries "title" and "fid". Radio buttons switch among four child tabs (all, top, digest,
 * search), each hosted by its own activity. The same listener switches the tab by tag and swaps
 * button backgrounds so that only the checked button shows the selected drawable. In the title
 * bar, the right button sends a user with no Config.userName to the account screen, and otherwise
 * opens SendPost_Activity only when GlobalSource.postTypeList is non-empty. The left button closes
 * the screen and resets that shared state.
 */
package com.belrimex.seventeenload.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.net.GlobalSource;

public class PostList_Activity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private RadioButton postslist_radiobtn_all;
	private RadioButton postslist_radiobtn_digest;
	private RadioButton postslist_radiobtn_top;
	private RadioButton postslist_radiobtn_sendpost;
	private RadioButton postslist_radiobtn_searchpost;
	private Intent postslist_all_Intent;
	private Intent postslist_digest_Intent;
	private Intent postslist_top_Intent;
	private Intent postslist_searchpost_Intent;
	/**
	 * Assigned again in addTabSpec after setContentView; that later value is the one
	 * onCheckedChanged uses.
	 */
	public  TabHost tabHost_postslist;
	public TextView titlecenter_btn;
	public TextView titleright_btn;
	public TextView titleleft_btn;
	/**
	 * Overwritten in onCreate from the parent Intent's extras, which gives null if a key is
	 * missing.
	 */
	public String fid="";
	public String title="";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView; addTabSpec reads it again once the tab layout is in place.
		tabHost_postslist = getTabHost();
		setContentView(R.layout.tab_postslist);
		ExitApplication.getInstance().addActivity(PostList_Activity.this);
		// Must follow setContentView, because the buttons are looked up in that layout; addTabSpec
		// then registers the tags that onCheckedChanged switches to.
		initRadios();
		addTabSpec();
		
		
		// Requires running as an embedded tab: the extras come from the parent activity's Intent,
		// such as the one PostsList_Activity receives, not from this activity's own Intent.
		Bundle b = getParent().getIntent().getExtras();
		title = b.getString("title");
		fid=b.getString("fid");
		
	
		titlecenter_btn=(TextView)findViewById(R.id.titlecenter_btn);
		titlecenter_btn.setText(title);
		
		titleright_btn=(TextView)findViewById(R.id.titleright_btn);
		
		titleright_btn=(TextView)findViewById(R.id.titleright_btn);
		titleright_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// The null test comes first so an unset name does not throw; both null and an
				// empty name send the user to account management.
				if(Config.userName==null||Config.userName.equals("")){
					Intent intent = new Intent();
					intent.setClass(PostList_Activity.this,
							More_Accountmanager_Activity.class);
					startActivity(intent);
					
					
				}else{
						// For a logged-in user whose postTypeList is null or empty, the click does
						// nothing.
						if(GlobalSource.postTypeList!=null && GlobalSource.postTypeList.size() != 0){
						Intent intent = new Intent();
						intent.setClass(PostList_Activity.this,SendPost_Activity.class);
						startActivity(intent);
					}
			
				}
			}
		});
		
		titleleft_btn=(TextView)findViewById(R.id.titleleft_btn);
		titleleft_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Besides closing, it clears the child-column flag and empties postTypeList, the
				// list the right button checks; both live in shared static state that other
				// screens read.
				finish();
				Config.isEnterChildColum=false;
				GlobalSource.postTypeList.clear();
			}
		});
	}
	
	private void addTabSpec() {
	    tabHost_postslist = getTabHost();
		
		 
		TabHost.TabSpec tabSpec_postslist_all = tabHost_postslist.newTabSpec("postslist_all");
		// The tag given to newTabSpec is what onCheckedChanged selects by; the indicator label is
		// separate from it.
		tabSpec_postslist_all.setIndicator("postslist_all", null);	
		postslist_all_Intent = new Intent(PostList_Activity.this, PostslistAll_Activity.class);
		tabSpec_postslist_all.setContent(postslist_all_Intent);
		tabHost_postslist.addTab(tabSpec_postslist_all);
		
		TabHost.TabSpec tabSpec_postslist_top = tabHost_postslist.newTabSpec("postslist_top");
		tabSpec_postslist_top.setIndicator("postslist_top", null);	
		postslist_top_Intent = new Intent(PostList_Activity.this, PostslistTop_Activity.class);
		tabSpec_postslist_top.setContent(postslist_top_Intent);
		tabHost_postslist.addTab(tabSpec_postslist_top);
		
		TabHost.TabSpec tabSpec_postslist_digest = tabHost_postslist.newTabSpec("postslist_digest");
		// The indicator reads "postslist_essence" while the tag stays "postslist_digest";
		// switching uses only the tag.
		tabSpec_postslist_digest.setIndicator("postslist_essence", null);	
		postslist_digest_Intent = new Intent(PostList_Activity.this,PostslistDigest_Activity.class);
		tabSpec_postslist_digest.setContent(postslist_digest_Intent);
		tabHost_postslist.addTab(tabSpec_postslist_digest);
		
		
		TabHost.TabSpec tabSpec_postslist_searchpost = tabHost_postslist.newTabSpec("postslist_searchpost");
		tabSpec_postslist_searchpost.setIndicator("postslist_searchpost", null);	 
		postslist_searchpost_Intent = new Intent(PostList_Activity.this,SearchPostOfForums_Activity.class);
		tabSpec_postslist_searchpost.setContent(postslist_searchpost_Intent);
		tabHost_postslist.addTab(tabSpec_postslist_searchpost);
		
	}
	private void initRadios() {
		
		postslist_radiobtn_all=(RadioButton)findViewById(R.id.postslist_radiobtn_all);
		postslist_radiobtn_top=(RadioButton)findViewById(R.id.postslist_radiobtn_top);
		postslist_radiobtn_digest=(RadioButton)findViewById(R.id.postslist_radiobtn_digest);
		postslist_radiobtn_searchpost=(RadioButton)findViewById(R.id.postslist_radiobtn_searchpost);
		// The digest button is hidden, so its tab cannot be chosen from this bar, although its
		// listener is still attached below.
		postslist_radiobtn_digest.setVisibility(View.GONE);
		postslist_radiobtn_all.setOnCheckedChangeListener(this);
		postslist_radiobtn_top.setOnCheckedChangeListener(this);
		postslist_radiobtn_digest.setOnCheckedChangeListener(this);
		postslist_radiobtn_searchpost.setOnCheckedChangeListener(this);
		
		
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The callback also fires when a button becomes unchecked; those calls are ignored so each
		// switch is handled once, on the newly checked button.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.postslist_radiobtn_all:
				tabHost_postslist.setCurrentTabByTag("postslist_all");
				// Each case gives the checked button topbar_btnbg_select and the other three
				// topbar_bg_normal, including the hidden digest button.
				postslist_radiobtn_all.setBackgroundResource(R.drawable.topbar_btnbg_select);
		 		postslist_radiobtn_top.setBackgroundResource(R.drawable.topbar_bg_normal);
		 		postslist_radiobtn_digest.setBackgroundResource(R.drawable.topbar_bg_normal);
		 		postslist_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_bg_normal);
				break;
			case R.id.postslist_radiobtn_top:
				tabHost_postslist.setCurrentTabByTag("postslist_top");
			    postslist_radiobtn_all.setBackgroundResource(R.drawable.topbar_bg_normal);
			    postslist_radiobtn_top.setBackgroundResource(R.drawable.topbar_btnbg_select);
		 		postslist_radiobtn_digest.setBackgroundResource(R.drawable.topbar_bg_normal);
		 		postslist_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_bg_normal);
				break;
			case R.id.postslist_radiobtn_digest:
				tabHost_postslist.setCurrentTabByTag("postslist_digest");
				postslist_radiobtn_all.setBackgroundResource(R.drawable.topbar_bg_normal);
			    postslist_radiobtn_top.setBackgroundResource(R.drawable.topbar_bg_normal);
		 		postslist_radiobtn_digest.setBackgroundResource(R.drawable.topbar_btnbg_select);
		 		postslist_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_bg_normal);
				 
				break;
			case R.id.postslist_radiobtn_searchpost:
				tabHost_postslist.setCurrentTabByTag("postslist_searchpost");
				  
				postslist_radiobtn_all.setBackgroundResource(R.drawable.topbar_bg_normal);
		 		postslist_radiobtn_top.setBackgroundResource(R.drawable.topbar_bg_normal);
		 		postslist_radiobtn_digest.setBackgroundResource(R.drawable.topbar_bg_normal);
		 		postslist_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_btnbg_select);

				break;


			}

		}
	}
}
