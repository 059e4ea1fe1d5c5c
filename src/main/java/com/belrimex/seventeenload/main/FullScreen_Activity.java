/*
 * Shows one reply list from Config in a full-screen list. The tab_select extra chooses postInfo
 * (0), postLandLordInfo (1) or lastPostInfo (2). The list starts scrolled to the firstpos extra.
 * The zoom button returns the first visible row as an OK result and finishes, so the calling
 * screen can restore the same position.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ZoomButton;

import com.belrimex.seventeenload.adapter.PostAdapter;
import com.belrimex.seventeenload.data.Config;

public class FullScreen_Activity extends Activity {
    /**
     * These initial values are replaced in onCreate. Bundle.getInt yields 0 for a missing key, so
     * a missing tab_select selects the postInfo list.
     */
    private int firstpos = 1;
    public PostAdapter lastPostAdapter;
    public PostAdapter postAdapter;
    public PostAdapter postLandLordAdapter;
    private ListView posts_fullscreen;
    private int tab_select = -1;
    private ZoomButton zoomButtonRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreenpost_activity);
        ExitApplication.getInstance().addActivity(this);
        Bundle b = getIntent().getExtras();
        // getIntent().getExtras() must carry extras. A launch without them would make b null here.
        this.firstpos = b.getInt("firstpos");
        this.tab_select = b.getInt("tab_select");
        this.posts_fullscreen = (ListView) findViewById(R.id.posts_fullscreen);
        this.posts_fullscreen.setDividerHeight(0);
        this.zoomButtonRight = (ZoomButton) findViewById(R.id.zoomButtonRight);
        // No adapter is set when the chosen reply list is null or empty, or when tab_select is not
        // 0, 1 or 2. In those cases the list stays empty.
        if (this.tab_select == 0) {
            if (Config.postInfo != null && Config.postInfo.getReplyList().size() != 0) {
                this.postAdapter = new PostAdapter(this, Config.postInfo.getReplyList());
                this.posts_fullscreen.setAdapter(this.postAdapter);
                // Puts row firstpos at the top edge. For example, firstpos 5 shows reply 5 as the
                // first visible row, 0 pixels from the top.
                this.posts_fullscreen.setSelectionFromTop(this.firstpos, 0);
            }
        } else if (this.tab_select == 1) {
            if (Config.postLandLordInfo != null && Config.postLandLordInfo.getReplyList().size() != 0) {
                this.postLandLordAdapter = new PostAdapter(this, Config.postLandLordInfo.getReplyList());
                this.posts_fullscreen.setAdapter(this.postLandLordAdapter);
                this.posts_fullscreen.setSelectionFromTop(this.firstpos, 0);
            }
        } else if (this.tab_select == 2 && (Config.lastPostInfo != null && Config.lastPostInfo.getReplyList().size() != 0)) {
            this.lastPostAdapter = new PostAdapter(this, Config.lastPostInfo.getReplyList());
            this.posts_fullscreen.setAdapter(this.lastPostAdapter);
            this.posts_fullscreen.setSelectionFromTop(this.firstpos, 0);
        }
        // Return the current scroll position to the caller when leaving full screen
        this.zoomButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FullScreen_Activity.this, Posts_Activity.class);
                Bundle b2 = new Bundle();
                // Reports the row currently at the top of the list, which may differ from the
                // incoming firstpos if the user scrolled.
                b2.putInt("firstpos", FullScreen_Activity.this.posts_fullscreen.getFirstVisiblePosition());
                intent.putExtras(b2);
                // The caller reads firstpos from this intent to keep its own list at the same place.
                FullScreen_Activity.this.setResult(Activity.RESULT_OK, intent);
                FullScreen_Activity.this.finish();
            }
        });
    }
}
