/*
 * Keyword search screen that fetches matching posts page by page and shows them in a list with a
 * "load more" footer. The search button clears earlier results, resets to page 1 and starts
 * SearchRequestTask. The footer button first increments currentpage, and the task reads that
 * counter and the edit text to build its request. onPostExecute either replaces searchPosts (first
 * page or cleared search) or appends the new page to it, then rebuilds the adapter and restores
 * the scroll position. The menu key toggles a popup menu, and the back key asks whether to close
 * the app, clearing login fields in Config before exiting.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class SearchPost_Activity extends Activity {

	/**
	 * Shared by the click handlers and onPostExecute; setting it to null marks a new search so the
	 * next result replaces the list instead of being appended.
	 */
	public PostsListInfo searchPosts = new PostsListInfo();
	private ListView listView;
	private Button loadingbtn;
	/**
	 * Footer view inflated once, then removed and re-added on every refresh; its button requests
	 * the next page.
	 */
	private RelativeLayout loadingView;

	private PostsListAllAdapter adapter;
	private ProgressDialog pdialog;
	private Button post_btn;
	private EditText search_edit;
	private TextView searchpost_total;

	/**
	 * True after the menu key opened the popup; it is checked together with pw.isShowing() because
	 * the popup can be dismissed elsewhere, for example in onPause.
	 */
	private boolean menu_display = false;
	private RelativeLayout menu_about, menu_set, menu_exit, menu_refresh;
	public PopupWindow pw = null;
	/**
	 * One-based page number sent with the request; the footer raises it before the request and
	 * doInBackground lowers it again when a later page fails.
	 */
	private int currentpage = 1;
	private int totalPage = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the popup menu so it does not stay on screen after this activity leaves the
		// foreground.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpost);
		// Registered so that ExitApplication.exit() can close this activity together with the
		// others.
		ExitApplication.getInstance().addActivity(this);
		listView = (ListView) this.findViewById(R.id.listView_searchposts);
		// Inflated without a parent because it is only ever attached as a list footer.
		loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.loadingview, null);
		loadingbtn = (Button) loadingView.findViewById(R.id.load_btn);
		loadingbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Incremented before the task starts because doInBackground reads currentpage for
				// the request.
				++currentpage;
				
				loadingData();

			}
		});
		searchpost_total = (TextView) this.findViewById(R.id.searchpost_total);
		search_edit = (EditText) this.findViewById(R.id.search_edit);
		post_btn = (Button) this.findViewById(R.id.post_btn);
		post_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to "" and is treated as empty: old results are
				// cleared and no request is sent.
				if (search_edit.getText().toString().trim().equals("")
						|| search_edit.getText().toString().trim() == null) {
					Toast.makeText(SearchPost_Activity.this, "请输入要搜索的关键字！ ",
							Toast.LENGTH_SHORT).show();
					if (searchPosts != null) {
						searchPosts = null;
						currentpage = 1;
						searchpost_total.setText("");
						listView.setVisibility(View.GONE);

					}
					return;
				} else {
					// Resetting here makes onPostExecute replace the results of the previous
					// keyword instead of appending to them.
					if (searchPosts != null) {
						searchPosts = null;
						currentpage = 1;
						searchpost_total.setText("");
						listView.setVisibility(View.GONE);

					}
					new SearchRequestTask().execute();

				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the loading footer's position equals the list size; it opens nothing
				if (position == searchPosts.getCommonPosts().size()) {
					return;
				}
				Intent intent_PostsList = new Intent();
				intent_PostsList.setClass(SearchPost_Activity.this,
						Posts_Activity.class);
				String tid = searchPosts.getCommonPosts().get(position)
						.getPostBasic().getTid();
				String fid = searchPosts.getCommonPosts().get(position)
						.getPostBasic().getFid();
				String title = searchPosts.getCommonPosts().get(position)
						.getPostBasic().getTitle();
				// An empty tid or "0" means the post cannot be opened, so a toast is shown
				// instead.
				if (tid == null || tid.equals("") || tid.equals("0")) {
					Toast.makeText(SearchPost_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Posts_Activity receives the title, fid and tid of the tapped post as extras.
				intent_PostsList.putExtra("title", title);
				intent_PostsList.putExtra("fid", fid);
				intent_PostsList.putExtra("tid", tid);
				startActivity(intent_PostsList);

			}
		});

	}

	/**
	 * Keeps no state of its own and relies on currentpage having been set by the caller.
	 */
	private void loadingData() {
		new SearchRequestTask().execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 显示或者关闭菜单
			if (!menu_display || !pw.isShowing()) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 引入窗口配置文件
				View view = inflater.inflate(R.layout.menu, null);

				// 创建PopupWindow对象
				pw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// The anchor view is looked up in the parent's parent activity, so this activity
				// must be embedded two levels deep or getParent() returns null.
				pw.showAtLocation((View) this.getParent().getParent()
						.findViewById(R.id.main_radio), Gravity.BOTTOM, 0, 0);
				menu_refresh = (RelativeLayout) view
						.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
						// Refresh repeats the current keyword from page 1 and replaces the list.
						searchPosts = null;
						currentpage = 1;
						listView.setVisibility(View.GONE);
						new SearchRequestTask().execute();
					}
				});
				menu_set = (RelativeLayout) view.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(SearchPost_Activity.this,
								More_SystemSet_Activity.class);
						startActivity(intent);

					}
				});
				menu_about = (RelativeLayout) view.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(SearchPost_Activity.this,
								More_AboutAS_Activity.class);
						startActivity(intent);
					}
				});
				menu_exit = (RelativeLayout) view.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();

						// Dialogs are built on the parent activity because this activity runs
						// embedded in it.
						new AlertDialog.Builder(getParent())
								.setTitle("提示信息")
								.setMessage("是否关闭程序？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Login state in Config is cleared before every
												// registered activity is closed.
												Config.uid=0;
												Config.userHash="";
												Config.userName="";
												ExitApplication.getInstance().exit();
											}
										}).setNegativeButton("关闭", null).show();
					}
				});
				menu_display = true;
			} else {
				// 取消显示
				pw.dismiss();
				menu_display = false;
			}
			// Returning true consumes the menu key.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu and asks about quitting only when no menu is showing.
			if (menu_display && pw.isShowing()) {
				pw.dismiss();
				menu_display = false;
			} else {

				new AlertDialog.Builder(getParent())
						.setTitle("提示信息")
						.setMessage("是否关闭程序？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Config.uid=0;
										Config.userHash="";
										Config.userName="";
										ExitApplication.getInstance().exit();
									}
								}).setNegativeButton("关闭", null).show();

			}

			return true;
		}
		// Other keys are reported as unhandled.
		return false;
	}

	/**
	 * onPreExecute shows a blocking progress dialog, doInBackground fetches one page, and
	 * onPostExecute merges it into searchPosts on the UI thread.
	 */
	private class SearchRequestTask extends
			AsyncTask<Void, Void, PostsListInfo> {

		@Override
		protected void onPostExecute(PostsListInfo result) {

			// The dialog created in onPreExecute is dismissed first, whatever the outcome.
			pdialog.dismiss();

			// A null result means the request failed; Config.online separates "no network" from a
			// timeout.
			if (!Config.online && result == null) {
				new AlertDialog.Builder(getParent())
						.setTitle("提示信息")
						.setMessage("网络未连接")
						.setPositiveButton("设置网络连接",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										startActivity(new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS));

									}
								}).setNegativeButton("关闭", null).show();

			} else if (Config.online && result == null) {
				Toast.makeText(SearchPost_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			} else if (result.getCommonPosts().size() == 0 && currentpage != 1) {

				// An empty page after the first means there are no more results, and the list is
				// left as it is.
				Toast.makeText(SearchPost_Activity.this, "已经是底页了！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Saved because setAdapter resets the scroll position; it is restored at
				// setSelectionFromTop.
				int firstpos = listView.getFirstVisiblePosition();
				// A first page or a cleared search replaces the list; otherwise each post of the
				// new page is appended to the existing list.
				if (searchPosts == null
						|| searchPosts.getCommonPosts().size() == 0) {
					searchPosts = result;
				} else {
					for (int i = 0; i < result.getCommonPosts().size(); i++) {
						searchPosts.getCommonPosts().add(
								result.getCommonPosts().get(i));
					}
				}
				// On page 1, a single entry with an empty title is treated as "no match": the list
				// is hidden and a toast names the keyword.
				if (searchPosts.getCommonPosts().size() == 1
						&& searchPosts.getCommonPosts().get(0).getPostBasic()
								.getTitle().equals("") && currentpage == 1) {
					listView.setVisibility(View.GONE);
					Toast.makeText(
							SearchPost_Activity.this,
							"抱歉，没有找到与"
									+ search_edit.getText().toString().trim()
									+ "相关的帖子。 ", Toast.LENGTH_LONG).show();
				} else {

					// The footer is removed before it is re-added so it is never attached twice;
					// any exception, such as when it is not attached yet, is ignored.
					try {
						listView.removeFooterView(loadingView);
					} catch (Exception e) {

					}
					listView.setVisibility(View.VISIBLE);
					// A new adapter is built over the whole merged list each time, and the footer
					// is added before setAdapter, which older ListView versions require.
					adapter = new PostsListAllAdapter(
							SearchPost_Activity.this, searchPosts);
					listView.addFooterView(loadingView);
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(firstpos, 0);
					adapter.notifyDataSetChanged();
					// Ceiling division at 20 posts per page, e.g. 45 topics gives (45 + 19) / 20 =
					// 3 pages.
					totalPage = (searchPosts.getTopic() + 20 - 1) / 20;
					searchpost_total.setText("获得共"+searchPosts.getTopic()+"条结果");
					
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so input is blocked until onPostExecute dismisses it.
			pdialog = new ProgressDialog(getParent());
			pdialog.setMessage("请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			// An empty userHash is replaced by a fixed guest hash and stored in Config, so later
			// requests reuse it.
			if (Config.userHash.equals("")) {
				Config.userHash = "YOUR_GUEST_USER_HASH";
			}
			// This local variable shadows the field, so the field stays untouched until
			// onPostExecute runs on the UI thread.
			PostsListInfo searchPosts = DataDispose.getSearchPostInfo(
					Config.userHash, search_edit.getText().toString().trim(),
					String.valueOf(currentpage));
			// roll back the page number when the request failed
			if(searchPosts==null&&currentpage!=1)
			{
				--currentpage;
			}
			return searchPosts;
		}

	}

}
