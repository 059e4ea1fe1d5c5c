/*
 * Shows forum columns and their sub-columns as a two-level list, loaded off the UI thread by
 * ColumnInfoRequestTask through DataDispose.getColumnInfosList. A successful fetch replaces the
 * static columnInfos list and attaches a new ColumnsAdapter built from it. The child-click
 * listener reads from that same list. Tapping a sub-column opens PostsList_Activity with its title
 * and fid. The menu key toggles a popup with refresh, settings, about and exit. The back key
 * closes that popup or asks whether to quit. Dialogs and the popup anchor use getParent(), so the
 * activity relies on being hosted inside a parent activity.
 */
package com.belrimex.seventeenload.main;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.ColumnsAdapter;
import com.belrimex.seventeenload.data.ColumnInfo;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.DataDispose;

import java.util.ArrayList;

public class Columns_Activity extends ExpandableListActivity {
    public ExpandableListView EView;
    public ColumnsAdapter columnListAdapter;
    private RelativeLayout menu_about;
    private RelativeLayout menu_exit;
    private RelativeLayout menu_refresh;
    private RelativeLayout menu_set;
    /**
     * Both key handlers test this flag together with pw.isShowing(). The menu item clicks and
     * onPause dismiss the popup without clearing the flag, so the flag alone does not say whether
     * the popup is visible.
     */
    private boolean menu_display = false;
    /**
     * Each ColumnInfoRequestTask creates a new dialog here in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog pdialog = null;
    /**
     * Replaced by a new PopupWindow every time the menu key opens the menu.
     */
    public PopupWindow pw = null;
    /**
     * Static, so it is shared by every instance and outlives the activity. It starts empty and is
     * replaced whole on each successful fetch. EView_Click indexes it by group and child position,
     * which only lines up because the adapter is built from this same list.
     */
    public static ArrayList<ColumnInfo> columnInfos = new ArrayList<>(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandablelistview);
        // Registers the activity so that ExitApplication.exit() can finish it.
        ExitApplication.getInstance().addActivity(this);
        this.EView = (ExpandableListView) findViewById(android.R.id.list);
        this.EView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.EView.setGroupIndicator(null);
        // Keep only one group expanded at a time
        this.EView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // A group can only be expanded after onPostExecute has attached an adapter, so
                // columnListAdapter is set whenever this runs.
                for (int i = 0; i < Columns_Activity.this.columnListAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        Columns_Activity.this.EView.collapseGroup(i);
                    }
                }
            }
        });
        // The fetch starts right away. Its result arrives later on the UI thread, after the
        // child-click listener on the next line is attached.
        new ColumnInfoRequestTask().execute();
        this.EView.setOnChildClickListener(new EView_Click());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dismissed when the activity loses the foreground, so it does not stay on
        // screen over the next activity.
        if (this.pw != null && this.pw.isShowing()) {
            this.pw.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Set to true whenever the key is consumed. Any key other than menu or back returns false
        // without calling super.
        boolean ifReturned = false;
        // The menu key toggles the popup menu open and closed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.menu_display && this.pw.isShowing()) {
                this.pw.dismiss();
                this.menu_display = false;
                ifReturned = true;
            } else {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View menuView = inflater.inflate(R.layout.menu, null);
                // A full-width popup sized to its content.
                this.pw = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The popup is anchored to main_radio in the grandparent activity, so this throws if
                // there is no grandparent.
                this.pw.showAtLocation((View) getParent().getParent().findViewById(R.id.main_radio), Gravity.BOTTOM, 0, 0);
                this.menu_refresh = (RelativeLayout) menuView.findViewById(R.id.menu_refresh);
                this.menu_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Columns_Activity.this.pw.dismiss();
                        // A refresh runs the same task again. That shows the blocking progress
                        // dialog and, on success, replaces columnInfos and the adapter.
                        new ColumnInfoRequestTask().execute();
                    }
                });
                this.menu_set = (RelativeLayout) menuView.findViewById(R.id.menu_set);
                this.menu_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Columns_Activity.this.pw.dismiss();
                        Intent intent_setting = new Intent();
                        intent_setting.setClass(Columns_Activity.this, More_SystemSet_Activity.class);
                        Columns_Activity.this.startActivity(intent_setting);
                    }
                });
                this.menu_about = (RelativeLayout) menuView.findViewById(R.id.menu_about);
                this.menu_about.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Columns_Activity.this.pw.dismiss();
                        Intent intent_about = new Intent();
                        intent_about.setClass(Columns_Activity.this, More_AboutAS_Activity.class);
                        Columns_Activity.this.startActivity(intent_about);
                    }
                });
                this.menu_exit = (RelativeLayout) menuView.findViewById(R.id.menu_exit);
                this.menu_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Columns_Activity.this.pw.dismiss();
                        // Asks for confirmation before quitting. The negative button has a null
                        // listener, so it only closes the dialog.
                        new AlertDialog.Builder(Columns_Activity.this.getParent()).setTitle("提示信息").setMessage("是否关闭程序？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored login in Config (uid 0, empty name and hash)
                                // before exit() finishes the activities and ends the process.
                                Config.uid = 0;
                                Config.userName = "";
                                Config.userHash = "";
                                ExitApplication.getInstance().exit();
                            }
                        }).setNegativeButton("关闭", null).show();
                    }
                });
                this.menu_display = true;
                ifReturned = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.menu_display && this.pw.isShowing()) {
                this.pw.dismiss();
                this.menu_display = false;
                ifReturned = true;
            } else {
                // Back with no popup showing never finishes this screen directly. It always opens
                // the same quit confirmation used by the exit menu item and reports the key as
                // consumed.
                new AlertDialog.Builder(getParent()).setTitle("提示信息").setMessage("是否关闭程序？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Config.uid = 0;
                        Config.userName = "";
                        Config.userHash = "";
                        ExitApplication.getInstance().exit();
                    }
                }).setNegativeButton("关闭", null).show();
                ifReturned = true;
            }
        }
        return ifReturned;
    }

    private class ColumnInfoRequestTask extends AsyncTask<Void, Void, ArrayList<ColumnInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot dismiss it. It stays up until
            // onPostExecute dismisses it, whether the fetch succeeded or failed.
            Columns_Activity.this.pdialog = new ProgressDialog(Columns_Activity.this.getParent());
            Columns_Activity.this.pdialog.setMessage("网络数据请求中，请耐心等候！");
            Columns_Activity.this.pdialog.setCancelable(false);
            Columns_Activity.this.pdialog.show();
        }

        @Override
        protected ArrayList<ColumnInfo> doInBackground(Void... params) {
            // Runs on a background thread. A null return is treated as a failed fetch in
            // onPostExecute.
            return DataDispose.getColumnInfosList();
        }

        @Override
        protected void onPostExecute(ArrayList<ColumnInfo> result) {
            Columns_Activity.this.pdialog.dismiss();
            // Config.online is read after the fetch and decides how a null result is shown.
            // Offline gives a dialog offering the wireless settings screen. Online gives a timeout
            // toast. Only a non-null result reaches the final branch.
            if (!Config.online && result == null) {
                new AlertDialog.Builder(Columns_Activity.this.getParent()).setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Columns_Activity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).setNegativeButton("关闭", null).show();
            } else if (result == null && Config.online) {
                Toast.makeText(Columns_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
            } else {
                // The list and the adapter are replaced together, so positions in EView_Click
                // match what the list shows.
                Columns_Activity.columnInfos = result;
                Columns_Activity.this.columnListAdapter = new ColumnsAdapter(Columns_Activity.this, Columns_Activity.columnInfos);
                Columns_Activity.this.setListAdapter(Columns_Activity.this.columnListAdapter);
                Columns_Activity.this.columnListAdapter.notifyDataSetChanged();
            }
        }
    }

    public class EView_Click implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Intent intent_column = new Intent();
            intent_column.setClass(Columns_Activity.this, PostsList_Activity.class);
            Bundle b = new Bundle();
            // The title and fid are taken from columnInfos at the clicked group and child
            // positions. For example, group 1, child 2 reads the third sub-column of the second
            // column.
            b.putString("title", Columns_Activity.columnInfos.get(groupPosition).getSubColumInfos().get(childPosition).getName().toString());
            b.putString("fid", Columns_Activity.columnInfos.get(groupPosition).getSubColumInfos().get(childPosition).getFid());
            intent_column.putExtras(b);
            Columns_Activity.this.startActivity(intent_column);
            // Marks in Config that the forums tab now shows a posts list entered from a child
            // column. Returning true marks the click as handled.
            Config.tab_forums_show = "postslist";
            Config.isEnterChildColum = true;
            return true;
        }
    }
}
