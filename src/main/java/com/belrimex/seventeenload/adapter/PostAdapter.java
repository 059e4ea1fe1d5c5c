/*
 * Renders a thread's replies (ReplyLandlord) as list rows, each with author, date, floor label, an
 * HTML body with inline images, an avatar, a first picture and a button that opens all pictures.
 * Rows reuse their child views through the ViewClass holder kept in the view tag. Images depend on
 * two global Config values: with noWIFI_image_show_mode on and linetype not "WIFI", img tags are
 * stripped from the body and the avatar, picture and button are hidden. Otherwise the pictures and
 * inline images are fetched through imageDispose.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.ReplyLandlord;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.main.PostImg_Activity;
import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.net.GlobalSource;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostAdapter extends BaseAdapter {
	public static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static HashMap<String, SoftReference<Drawable>> postImgCache = new HashMap<String, SoftReference<Drawable>>();
	public static HashMap<String, Object> requetImgUrl = new HashMap<String, Object>();
	private Context _context;
	private ArrayList<ReplyLandlord> replyLandlords = null;
	/**
	 * Target picture size as fractions of the GlobalSource screen size, read once when the adapter
	 * is built; e.g. a height of 800 gives 700.
	 */
	public int default_width = (int) (GlobalSource.screenWidth * 0.9166666666666666);
	public int default_height = (int) (GlobalSource.sreenHeight * 0.875);
	Pattern pattern = Pattern.compile("<img[^<>]+src=['\"]http://[^<>]+>",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Matches any img tag up to its first '>', whatever its source; no-Wi-Fi mode removes every
	 * such match from the body.
	 */
	Pattern pattern_pic = Pattern.compile("<img(.[^<]*)?()>",
			Pattern.CASE_INSENSITIVE);
	Pattern p = Pattern.compile(
			"(?<=src=['\"])http://((?!/post/smile/).)*?(?=['\"])",
			Pattern.CASE_INSENSITIVE);

	public PostAdapter(Context c, ArrayList<ReplyLandlord> replyLandlords) {
		this._context = c;
		this.replyLandlords = replyLandlords;
	}

	@Override
	public int getCount() {
		return replyLandlords.size();
	}

	@Override
	public ReplyLandlord getItem(int position) {
		return replyLandlords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewClass vc;
		// Child views are looked up once when a row is inflated and stored in the tag; recycled
		// rows read them back, so every row inflated here must set that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_posts, null);
			vc = new ViewClass();
			vc.content = (TextView) convertView.findViewById(R.id.content);
			vc.author = (TextView) convertView.findViewById(R.id.author2);
			vc.imgButton = (Button) convertView.findViewById(R.id.imgbutton);
			vc.picimg = (ImageView) convertView.findViewById(R.id.content_img);
			vc.author2_content = (TextView) convertView
					.findViewById(R.id.author2_content);

			vc.view_replies2 = (TextView) convertView
					.findViewById(R.id.view_replies2);
			vc.dateline = (TextView) convertView.findViewById(R.id.dateline2);
			convertView.setTag(vc);
		} else {
			vc = (ViewClass) convertView.getTag();
		}
		// Final so the image getter and the button listener can use this row's reply.
		final ReplyLandlord reply = replyLandlords.get(position);

		vc.author2_content.setText(reply.getAuthor());
		vc.dateline.setText(reply.getPostdate());

		vc.view_replies2.setVisibility(View.GONE);
		// 内容
		final String tvContent = reply.getContent();
		String tmpString = tvContent;
		final String contentString;
		int imgCount = 0;
		Matcher matcher = pattern.matcher(tvContent);

		while (matcher.find()) {
			imgCount++;
		}

		matcher = pattern.matcher(tvContent);
		// In no-Wi-Fi mode every matched img tag is removed, e.g. "hi<img src='x'>" becomes "hi",
		// and the stripped text is written back into the reply, so later binds and getItem see the
		// body without images.
		if (Config.noWIFI_image_show_mode
				&& !(Config.linetype.equals("WIFI"))) {
			Matcher m1 = pattern_pic.matcher(tvContent);
			while (m1.find()) {
				tmpString = tmpString.replace(m1.group(), "");
			}
			replyLandlords.get(position).setContent(tmpString);
		}
		contentString = tmpString;
		// Html.fromHtml calls the getter once per remaining img source; an IOException is logged
		// and null is returned for that image.
		vc.content.setText(Html.fromHtml(contentString, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					drawable = imageDispose.getTextImg(_context, source,
							vc.content, contentString);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return drawable;
			}
		}, null));
		// This reduces to the same test as above: image mode on and linetype not "WIFI".
		if (Config.noWIFI_image_show_mode
				&& !(Config.noWIFI_image_show_mode && (Config.linetype
						.equals("WIFI")))) {
			vc.imgButton.setVisibility(View.GONE);
		} else {
			// 如果有图片链接
			if (reply.getImgs().size() > 0) {
				// The label carries the picture count, e.g. 4 pictures give "查看所有图片，共4张"; the
				// button is made non-focusable so that the list row stays clickable.
				vc.imgButton.setText("查看所有图片，共" + reply.getImgs().size() + "张");
				vc.imgButton.setFocusable(false);
				vc.imgButton.setClickable(true);
				vc.imgButton.setVisibility(View.VISIBLE);
				vc.imgButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(_context, PostImg_Activity.class);
						// The full list of picture URLs goes to PostImg_Activity under the key
						// "UrlList".
						intent.putExtra("UrlList", reply.getImgs());
						_context.startActivity(intent);
					}

				});
			} else {
				vc.imgButton.setVisibility(View.GONE);
			}
		}
		// 哪楼
		if (reply.getLou() == 0) {
			vc.author.setText("楼主：");
		} else if (reply.getLou() == 1) {
			vc.author.setText("沙发：");
		} else if (reply.getLou() == 2) {
			vc.author.setText("板凳：");
		} else if (reply.getLou() == 3) {
			vc.author.setText("地板：");
		} else
			vc.author.setText(reply.getLou() + "楼：");

		// 帖子图片
		if (Config.noWIFI_image_show_mode
				&& !(Config.noWIFI_image_show_mode && Config.linetype
						.equals("WIFI"))) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.post_image);
			imageView.setVisibility(View.GONE);
			vc.picimg.setVisibility(View.GONE);
		} else {
			// 读取帖子头像
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.post_image);
			imageView.setVisibility(View.VISIBLE);
			// The view is tagged with the URL of this row before the load, so a recycled view is
			// marked with the row it now belongs to.
			imageView.setTag(reply.getImgUrl());
			imageDispose.loadDrawable(reply.getImgUrl(), imageView,
					R.drawable.defaulticon, 60, 60);
			vc.picimg.setVisibility(View.VISIBLE);
			// Only the first picture is shown inline, at the default size; a reply with no
			// pictures hides the view.
			if (reply.getImgs().size() != 0) {
				vc.picimg.setTag(reply.getImgs().get(0));
				imageDispose.loadDrawable(reply.getImgs().get(0), vc.picimg,
						R.drawable.defalut_img_big, default_width,
						default_height);
			} else {
				vc.picimg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Viewholder
	 */
	private static class ViewClass {
		TextView author;
		TextView content;
		Button imgButton;
		ImageView picimg;
		TextView author2_content;
		TextView view_replies2;
		TextView dateline;
	}

}
