/*
 * Shows the saved login accounts as a list and marks the account whose name matches
 * Config.userName. While Config.isEdit is set, each row also offers a delete label. Confirming a
 * delete resets the stored last-login record and the Config session fields if they belong to that
 * account. It then removes the row from the adapter's list, writes the whole list back to shared
 * preferences as JSON, and redraws. The constructor keeps the caller's list without copying it, so
 * the caller's reference sees the removal too.
 */
package com.belrimex.seventeenload.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.UserLoginInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {
	private Context _context;
	/**
	 * Backing list that rows are read from by position; a confirmed delete removes from it in
	 * place.
	 */
	private ArrayList<UserLoginInfo> userLoginInfo;

	/** Constructor */
	public AccountListAdapter(Context c,ArrayList<UserLoginInfo> listInfo) {
		_context = c;
		userLoginInfo = listInfo;
	}

	/** 获得Item的数量 */
	@Override
	public int getCount() {
		return userLoginInfo.size();
	}

	/** 获得指定位置的Item */
	@Override
	public UserLoginInfo getItem(int position) {
		return userLoginInfo.get(position);
	}

	/** 获得指定位置Item的ID */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	/** 获得每一个Item的View */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The ListView reuses rows, so every label below is set on each call, not only right
			// after inflation.
			convertView = LayoutInflater.from(_context).inflate(R.layout.account_listview,
					null);
		}

		UserLoginInfo info = userLoginInfo.get(position);
		// 图标
		ImageView image = (ImageView) convertView
				.findViewById(com.belrimex.seventeenload.main.R.id.account_image);

		// 分类标签
		TextView userName_text = (TextView) convertView
				.findViewById(com.belrimex.seventeenload.main.R.id.account_username);
		// 设置界面标签内容
		userName_text.setText(info.getUserName());

		final TextView account_del = (TextView) convertView
				.findViewById(com.belrimex.seventeenload.main.R.id.account_del);
		// In edit mode the label gets its button background and text; outside edit mode it is
		// blank and not clickable.
		if (Config.isEdit) {
			// 设置标签的特征
			account_del.setBackgroundDrawable(_context.getResources()
				.getDrawable(com.belrimex.seventeenload.main.R.drawable.title_btnbg));
			// 编辑模式下删除标签可点击
			account_del.setText("删除");
			account_del.setFocusable(false);
			account_del.setClickable(true);
		}
		else {
			account_del.setBackgroundDrawable(_context.getResources()
				.getDrawable(com.belrimex.seventeenload.main.R.drawable.selector_4));
			account_del.setText("");
			account_del.setFocusable(false);
			account_del.setClickable(false);
		}

		// The listener is attached in both modes; setting it makes the label clickable, so its
		// clickability is set again after it, and the dialog opens only while Config.isEdit is set.
		account_del.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				// Only the positive button runs the delete; the negative button closes the dialog
				// with nothing changed.
				new AlertDialog.Builder(_context)
				.setTitle("提示信息")	
				.setMessage("是否删除账户？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// position was captured when the row was bound, and the name is read
							// from the current list at confirm time.
							String userName = userLoginInfo.get(position).getUserName();
							SharedPreferences sharedata = _context.getSharedPreferences(Config.AccountManager_NAME, Context.MODE_PRIVATE);  
							// A missing or empty "lastLogin" skips this step; an empty string is
							// also what this method writes to mean no last login.
							if(sharedata.getString("lastLogin", null) != null && !sharedata.getString("lastLogin", null).equals("")) {										
								JsonParser parser = new JsonParser();																
								final JsonObject jsonObject = parser.parse(sharedata.getString("lastLogin", null)).getAsJsonObject();	
								UserLoginInfo userinfo = UserLoginInfo.getFromJsonObject(jsonObject);
								
								// The stored record and the in-memory session fields are reset
								// only when the last-logged-in account is the one being deleted.
								if(userinfo.getUserName().equals(userName)) {											
									sharedata.edit().putString("lastLogin", "").commit();	
									Config.uid = 0;
									Config.userName = "";
									Config.userHash = "";
								}
							}
							// The stored array is only checked for the name; the entry removed is
							// the adapter's row at position, not an element of the array.
							if(sharedata.getString("userlogininfo", null) != null && !sharedata.getString("userlogininfo", null).equals("")) {
								JsonParser parser = new JsonParser();																
								final JsonArray jsonArray = parser.parse(sharedata.getString("userlogininfo", null)).getAsJsonArray();
								for(int i =0;i < jsonArray.size();i++) {
									UserLoginInfo userinfo = UserLoginInfo.getFromJsonObject(jsonArray.get(i).getAsJsonObject());
									if(userinfo.getUserName().equals(userName)) {									
										userLoginInfo.remove(position);
									}
								}
							}
											
							Gson gson = new Gson();
							// The serialized adapter list replaces "userlogininfo" entirely, even
							// when no stored entry matched, so storage ends up as a copy of the
							// in-memory list.
							String gsonString = gson.toJson(userLoginInfo);															

							sharedata.edit().putString("userlogininfo", gsonString).commit();
							AccountListAdapter.this.notifyDataSetChanged();
						}
					})
				.setNegativeButton("取消", null)
				.show(); 
			
			}
		});
		account_del.setClickable(Config.isEdit);
		// The row icon is islogin for the account named in Config.userName and unlogin for every
		// other row.
		if (info.getUserName().equals(Config.userName))
			image.setBackgroundResource(com.belrimex.seventeenload.main.R.drawable.islogin);
		else
			image.setBackgroundResource(com.belrimex.seventeenload.main.R.drawable.unlogin);
		return convertView;
	}
}
