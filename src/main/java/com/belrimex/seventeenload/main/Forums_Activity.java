/*
 * Hosts the forum section as a tab activity with four tabs: hot posts, hot columns, all columns
 * and post search. Each tab is backed by its own activity. Tab switching is not done by the
 * TabHost's own indicators but by four radio buttons. onCheckedChanged maps each radio button to a
 * tab tag and swaps the button backgrounds to highlight the chosen one. onCreate must load the
 * layout before initRadios and addTabSpec look up views and tabs. The title's right button opens
 * account management and shows a login label only while Config holds no user name.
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

public class Forums_Activity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
    private Intent columnsIntent;
    private Intent forum_hotpostIntent;
    private RadioButton forums_radiobtn_columns;
    private RadioButton forums_radiobtn_hotcolumn;
    private RadioButton forums_radiobtn_hotposts;
    private RadioButton forums_radiobtn_searchpost;
    private Intent hotcolumnIntent;
    private Intent searchpostIntent;
    /**
     * Read first before setContentView. addTabSpec reads getTabHost() again after the layout is
     * set and uses that value.
     */
    public TabHost tabHost_forums;
    public TabHost.TabSpec tabSpec_columns;
    public TextView titleleft_btn;
    public TextView titleright_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        this.tabHost_forums = getTabHost();
        setContentView(R.layout.tab_forums);
        // Radio listeners are wired before the tabs exist, but they fire only on later check
        // changes. Until then the first tab added, forum_hotpost, is current.
        initRadios();
        addTabSpec();
        this.titleright_btn = (TextView) findViewById(R.id.titleright_btn);
        // Tapping the title's right button opens the account manager screen.
        this.titleright_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Forums_Activity.this, More_Accountmanager_Activity.class);
                Forums_Activity.this.startActivity(intent);
            }
        });
        // The login button shows only when no user name is stored.
        if (Config.userName == null || Config.userName.equals("")) {
            this.titleright_btn.setVisibility(View.VISIBLE);
            this.titleright_btn.setText("登录");
        } else {
            this.titleright_btn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate check, because Config.userName may have changed while another
        // screen, such as the account manager, was in front.
        if (Config.userName == null || Config.userName.equals("")) {
            this.titleright_btn.setVisibility(View.VISIBLE);
            this.titleright_btn.setText("登录");
        } else {
            this.titleright_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab uses one string as both its tag and its indicator text. The tags must match the
     * strings passed to setCurrentTabByTag in onCheckedChanged, or a radio button selects no tab.
     */
    private void addTabSpec() {
        this.tabHost_forums = getTabHost();
        TabHost.TabSpec tabSpec_forum_hotpost = this.tabHost_forums.newTabSpec("forum_hotpost");
        tabSpec_forum_hotpost.setIndicator("forum_hotpost", null);
        this.forum_hotpostIntent = new Intent(this, HotPost_Activity.class);
        tabSpec_forum_hotpost.setContent(this.forum_hotpostIntent);
        this.tabHost_forums.addTab(tabSpec_forum_hotpost);
        TabHost.TabSpec tabSpec_hotcolumn = this.tabHost_forums.newTabSpec("hotcolumn");
        tabSpec_hotcolumn.setIndicator("hotcolumn", null);
        this.hotcolumnIntent = new Intent(this, HotColumn_Activity.class);
        tabSpec_hotcolumn.setContent(this.hotcolumnIntent);
        this.tabHost_forums.addTab(tabSpec_hotcolumn);
        TabHost.TabSpec tabSpec_columns = this.tabHost_forums.newTabSpec("columns");
        tabSpec_columns.setIndicator("columns", null);
        this.columnsIntent = new Intent(this, Columns_Activity.class);
        tabSpec_columns.setContent(this.columnsIntent);
        this.tabHost_forums.addTab(tabSpec_columns);
        TabHost.TabSpec tabSpec_searchpost = this.tabHost_forums.newTabSpec("searchpost");
        tabSpec_searchpost.setIndicator("searchpost", null);
        this.searchpostIntent = new Intent(this, SearchPost_Activity.class);
        tabSpec_searchpost.setContent(this.searchpostIntent);
        this.tabHost_forums.addTab(tabSpec_searchpost);
    }

    /**
     * All four buttons share this activity as their listener, so onCheckedChanged tells them apart
     * by view id.
     */
    private void initRadios() {
        this.forums_radiobtn_hotposts = (RadioButton) findViewById(R.id.forums_radiobtn_hotposts);
        this.forums_radiobtn_hotcolumn = (RadioButton) findViewById(R.id.forums_radiobtn_hotcolumn);
        this.forums_radiobtn_columns = (RadioButton) findViewById(R.id.forums_radiobtn_columns);
        this.forums_radiobtn_searchpost = (RadioButton) findViewById(R.id.forums_radiobtn_searchpost);
        this.forums_radiobtn_hotposts.setOnCheckedChangeListener(this);
        this.forums_radiobtn_hotcolumn.setOnCheckedChangeListener(this);
        this.forums_radiobtn_columns.setOnCheckedChangeListener(this);
        this.forums_radiobtn_searchpost.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is handled. The uncheck event of the previous button is
        // ignored because each branch resets all four backgrounds itself.
        if (isChecked) {
            switch (buttonView.getId()) {
                // Each case follows the same pattern. For example, checking the columns button
                // switches to the "columns" tab, gives that button topbar_btnbg_select and sets
                // topbar_bg_normal on the other three.
                case R.id.forums_radiobtn_hotposts:
                    this.tabHost_forums.setCurrentTabByTag("forum_hotpost");
                    this.forums_radiobtn_hotposts.setBackgroundResource(R.drawable.topbar_btnbg_select);
                    this.forums_radiobtn_hotcolumn.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_columns.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_bg_normal);
                    return;
                case R.id.forums_radiobtn_hotcolumn:
                    this.tabHost_forums.setCurrentTabByTag("hotcolumn");
                    this.forums_radiobtn_hotposts.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_hotcolumn.setBackgroundResource(R.drawable.topbar_btnbg_select);
                    this.forums_radiobtn_columns.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_bg_normal);
                    return;
                case R.id.forums_radiobtn_columns:
                    this.tabHost_forums.setCurrentTabByTag("columns");
                    this.forums_radiobtn_hotposts.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_hotcolumn.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_columns.setBackgroundResource(R.drawable.topbar_btnbg_select);
                    this.forums_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_bg_normal);
                    return;
                case R.id.forums_radiobtn_searchpost:
                    this.tabHost_forums.setCurrentTabByTag("searchpost");
                    this.forums_radiobtn_hotposts.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_hotcolumn.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_columns.setBackgroundResource(R.drawable.topbar_bg_normal);
                    this.forums_radiobtn_searchpost.setBackgroundResource(R.drawable.topbar_btnbg_select);
                    return;
                // A checked button with any other id changes nothing.
                default:
                    return;
            }
        }
    }
}
