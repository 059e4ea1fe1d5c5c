/*
 * Runs a keyword search of posts within one forum and shows the results page by page, with a
 * footer button that loads the next page. onCreate takes the forum id from the outermost host
 * activity's intent and wires the search button, the footer button and list item clicks. Each of
 * these starts SearchPostOfForumsRequestTask, which fetches the page numbered by currentpage off
 * the UI thread. Its onPostExecute either replaces or appends to the shared searchPosts list and
 * rebuilds the adapter. Setting searchPosts to null and currentpage to 1 makes the next result
 * count as a fresh first page. The menu key toggles a popup with refresh, settings, about and exit
 * entries.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.PostsListAllAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.PostInfo;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;

public class SearchPostOfForums_Activity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpost);
		ExitApplication.getInstance().addActivity(this);
		// This activity sits two levels inside host activities, so the extras come from the
		// outermost host's intent; fid limits the search to that forum.
		Bundle bundle = getParent().getParent().getIntent().getExtras();
		title = bundle.getString("title");
		fid = bundle.getString("fid");
		listView = (ListView) findViewById(R.id.listView_searchposts);

		// The footer view is inflated once and reused; onPostExecute removes it and adds it again
		// each time the adapter is rebuilt.
		loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.loadingview, null);
		loadingbtn = (Button) loadingView.findViewById(R.id.load_btn);
		loadingbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The page number is raised before the request; if the fetch returns null,
				// doInBackground lowers it again. For example, on page 2 a tap asks for page 3,
				// and a null result sets it back to 2 so the same page can be tried again.
				currentpage++;
				loadingData();
			}
		});
		searchpost_total = (TextView) findViewById(R.id.searchpost_total);
		search_edit = (EditText) findViewById(R.id.search_edit);
		post_btn = (Button) findViewById(R.id.post_btn);
		post_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Empty or whitespace-only input shows a prompt and clears earlier results instead
				// of searching.
				if (search_edit.getText().toString().trim().equals("")
						|| search_edit.getText().toString().trim() == null) {// 输入为空
					Toast.makeText(SearchPostOfForums_Activity.this,
							"请输入要搜索的关键字！ ", Toast.LENGTH_SHORT).show();
					if (searchPosts != null) {
						searchPosts = null;
						currentpage = 1;
						searchpost_total.setText("");
						listView.setVisibility(View.GONE);
					}

				} else {
					// A new search starts again at page 1 with no list, so results for the old
					// keyword are never added to.
					if (searchPosts != null) {
						searchPosts = null;
						currentpage = 1;
						searchpost_total.setText("");
						listView.setVisibility(View.GONE);
					}
					new SearchPostOfForumsRequestTask().execute();
				}

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {// listview
																	// item
																	// 点击事件
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The loading footer's position equals the list size; it opens nothing.
						if (position == searchPosts.getCommonPosts().size()) {
							return;
						}
						Intent intent_PostsList = new Intent();
						intent_PostsList.setClass(
								SearchPostOfForums_Activity.this,
								com.belrimex.seventeenload.main.Posts_Activity.class);
						String tid = searchPosts.getCommonPosts()
								.get(position).getPostBasic().getTid();
						String fid = searchPosts.getCommonPosts()
								.get(position).getPostBasic().getFid();
						String title = searchPosts.getCommonPosts()
								.get(position).getPostBasic().getTitle();
						// Only a post with a non-empty tid other than "0" opens Posts_Activity;
						// any other post shows a toast instead.
						if (tid != null && !tid.equals("") && !tid.equals("0")) {
							intent_PostsList.putExtra("title", title);
							intent_PostsList.putExtra("fid", fid);
							intent_PostsList.putExtra("tid", tid);
							startActivity(intent_PostsList);
						} else {
							Toast.makeText(SearchPostOfForums_Activity.this,
									"您无法进入帖子！", Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the popup from staying on screen while the activity is paused.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	private void loadingData() {
		new SearchPostOfForumsRequestTask().execute();

	}

	private class SearchPostOfForumsRequestTask extends
			AsyncTask<Void, Void, PostsListInfo> {

		protected void onPreExecute() {
			super.onPreExecute();
			// The parent activity is the dialog's context, as it is for the alert in
			// onPostExecute. The dialog cannot be cancelled, so it blocks input until
			// onPostExecute dismisses it.
			pdialog = new ProgressDialog(getParent());
			pdialog.setMessage("请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		protected PostsListInfo doInBackground(Void... params) {
			// If no user hash is set, this fixed value is written into the global Config.userHash
			// and stays there after the task ends.
			if (Config.userHash.equals("")) {
				Config.userHash = "cce0a2b2";
			}
			// The keyword and page number are read when the request runs. A load-more request
			// sends whatever text is in the box at that moment.
			PostsListInfo searchPosts = DataDispose.getSearchPostInfoOfForums(
					Config.userHash, search_edit.getText().toString().trim(),
					fid, String.valueOf(currentpage));
			// This local searchPosts hides the field of the same name; only the field holds the
			// pages loaded so far.
			if (searchPosts == null && currentpage != 1) {
				currentpage--;
			}
			return searchPosts;
		}

		protected void onPostExecute(PostsListInfo result) {
			pdialog.dismiss();
			// A null result is reported according to Config.online: offline shows an alert with a
			// link to wireless settings, and online shows a timeout toast.
			if (Config.online == false && result == null) {
				new AlertDialog.Builder(getParent())
						.setTitle("提示信息")
						.setMessage("网络未连接")
						.setPositiveButton("设置网络连接",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS);
										startActivity(intent);
									}
								}).setNegativeButton("关闭", null).show();
			} else if (Config.online == true && result == null) {

				Toast.makeText(SearchPostOfForums_Activity.this, "网络连接超时！",
						Toast.LENGTH_LONG).show();
			} else {
				// An empty page after page 1 marks the end of the results, and the list is left as
				// it is.
				if (result.getCommonPosts().size() == 0 && currentpage != 1) {// 已经是最后一页数据了
					Toast.makeText(SearchPostOfForums_Activity.this, "已经是底页了！",
							Toast.LENGTH_LONG).show();
				} else {// 解析到数据
					// The first visible row is saved so that setSelectionFromTop can restore the
					// scroll position after setAdapter.
					int firstpos = listView.getFirstVisiblePosition();
					// When no pages are loaded yet (null or an empty post list), the result
					// replaces the list; later pages are appended to the existing commonPosts
					// list.
					if (searchPosts == null
							|| searchPosts.getCommonPosts().size() == 0) {// 刚初次加载
						searchPosts = result;
					} else {
						for (int i = 0; i < result.getCommonPosts().size(); i++) {
							searchPosts.getCommonPosts().add(
									result.getCommonPosts().get(i));
						}
					}
					// On page 1, a single post with an empty title is treated as meaning no
					// results, and the list is hidden.
					if (searchPosts.getCommonPosts().size() == 1
							&& searchPosts.getCommonPosts().get(0)
									.getPostBasic().getTitle().equals("")
							&& currentpage == 1) {// 没有搜索到帖子
						listView.setVisibility(View.GONE);
						Toast.makeText(
								SearchPostOfForums_Activity.this,
								"抱歉，没有找到与"
										+ search_edit.getText().toString().trim()
										+ "相关的帖子。 ", Toast.LENGTH_LONG).show();
					} else {// 搜索到帖子
						// Removing the footer before adding it keeps exactly one footer across
						// rebuilds; any exception from the removal is ignored. addFooterView runs
						// before setAdapter, which older ListView versions require.
						try {
							listView.removeFooterView(loadingView);
						} catch (Exception e) {
						}
						listView.setVisibility(View.VISIBLE);
						adapter = new PostsListAllAdapter(
								SearchPostOfForums_Activity.this, searchPosts);
						listView.addFooterView(loadingView);
						listView.setAdapter(adapter);
						listView.setSelectionFromTop(firstpos, 0);
						adapter.notifyDataSetChanged();
						// This divides by 20 and rounds up: a topic count of 45 gives (45 + 19) /
						// 20 = 3 pages.
						totalPage = (searchPosts.getTopic() + 20 - 1) / 20;
						searchpost_total.setText("获得共" + searchPosts.getTopic()
								+ "条结果");
					}

				}
			}

		}
	}

	private RelativeLayout menu_about;
	private RelativeLayout menu_refresh;

	private RelativeLayout menu_set;

	private RelativeLayout menu_exit;

	private PostsListAllAdapter adapter;

	/**
	 * This flag and pw.isShowing() together decide whether the menu key opens a new popup or
	 * closes the current one.
	 */
	private boolean menu_display = false;
	public PopupWindow pw = null;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {// 显示或隐藏popupwindow
			// A new popup is inflated each time it opens and is anchored to the bottom radio bar
			// found in the outermost host activity.
			if (!menu_display || !pw.isShowing()) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.menu, null);
				pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				pw.showAtLocation(
						(View) getParent().getParent().findViewById(
								R.id.postslist_radio_bottom), Gravity.BOTTOM,
						0, 0);
				menu_refresh = (RelativeLayout) view
						.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {// 刷新
						pw.dismiss();
						// A refresh discards all loaded pages and fetches page 1 again with the
						// current keyword; the list is hidden until they come back.
						searchPosts = null;
						currentpage = 1;
						listView.setVisibility(View.GONE);
						new SearchPostOfForumsRequestTask().execute();
					}
				});
				menu_set = (RelativeLayout) view.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {// 设置
						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(SearchPostOfForums_Activity.this,
								More_SystemSet_Activity.class);
						startActivity(intent);

					}
				});
				menu_about = (RelativeLayout) view
						.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {// 关于
						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(SearchPostOfForums_Activity.this,
								More_AboutAS_Activity.class);
						startActivity(intent);
					}
				});
				menu_exit = (RelativeLayout) view.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {// 退出
						pw.dismiss();
						new AlertDialog.Builder(getParent())
								.setTitle("提示信息")
								.setMessage("是否关闭程序？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Exit clears the stored login fields in Config
												// before calling ExitApplication.exit(). onCreate
												// registered this activity with ExitApplication.
												Config.uid = 0;
												Config.userName = "";
												Config.userHash = "";
												ExitApplication.getInstance()
														.exit();
											}
										}).setNegativeButton("关闭", null).show();
					}
				});
				menu_display = true;
			} else {
				pw.dismiss();
				menu_display = false;
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回或隐藏popupwindow
			// Back closes an open popup first; otherwise it finishes the activity and clears
			// Config.isEnterChildColum. Both keys return true, so the key press is consumed.
			if (menu_display && pw.isShowing()) {
				pw.dismiss();
				menu_display = false;
			} else {
				finish();
				Config.isEnterChildColum = false;
			}
			return true;
		}
		return false;
	}

	private ListView listView;// 列表listview
	private RelativeLayout loadingView;// 加载更多的View
	private Button loadingbtn;// 加载更多数据按钮
	/**
	 * The list starts as an empty PostsListInfo instead of null; onPostExecute treats null and an
	 * empty post list the same way, as no pages loaded.
	 */
	private PostsListInfo searchPosts = new PostsListInfo();
	private EditText search_edit;
	private Button post_btn;
	private TextView searchpost_total;
	private ProgressDialog pdialog;
	private String title = "";
	private String fid = "";
	/**
	 * Page numbers start at 1, which is also the value every reset returns to.
	 */
	private int currentpage = 1;// 当前页
	private int totalPage = 0;// 总页数

}
