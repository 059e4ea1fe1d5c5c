/*
 * Shows the app's settings screen and keeps three options in one JSON string stored under the key
 * "settings" in the Config.Settings_NAME preferences: the post display mode, the no-WIFI image
 * mode and the push mode. On the first visit it creates and saves defaults. Each toggle reads that
 * JSON back, flips one field, updates the check drawable and the matching static Config field, and
 * writes the whole object back with commit, so the stored JSON, the screen and Config stay in
 * step. Each option reacts both to its row and to its check indicator, through two listeners with
 * the same code. The screen also sums and deletes four cache directories on external storage plus
 * the WebView cache, and can restore defaults for two of the options.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CacheManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.SettingsInfo;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.pushinfo.Push_Service;
import com.belrimex.seventeenload.util.Metheds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置列表界面
 */
public class More_SystemSet_Activity extends Activity
{
    /**
     * 后退按钮
     */
    private RelativeLayout titleleft;

    /**
     * 帖子显示模式
     */
    private RelativeLayout more_set1;

    /**
     * 无WIFI时加载图片
     */
    private RelativeLayout more_set2;

    /**
     * 清理缓存
     */
    private RelativeLayout more_set3;
    /**
     * 恢复默认设置
     */
    private RelativeLayout more_set4;

    /**
     * Row for the push option; its listener flips getPushInfoMode and starts or stops
     * Push_Service.
     */
    private RelativeLayout more_set5;

    /**
     * 文本显示
     */
    private TextView posts_show;/**
     * 文本显示
     */
    private TextView posts_show_mode;     
    /**
     * Check indicator for the no-WIFI image option: check_1 when the stored flag is true, check_2
     * otherwise; it is also clickable on its own.
     */
    private TextView noWIFI_image_show_mode;   
    /**
     * Check indicator for the push option, using the same check_1/check_2 convention.
     */
    private TextView pushInfo_mode;   
    /**
     * Label with the summed cache size; the clear action resets it to 0.00M without measuring
     * again.
     */
    private TextView cache_size;   
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_systemset);
        ExitApplication.getInstance().addActivity(this);
        
        titleleft = (RelativeLayout)findViewById(R.id.titleleft);
        titleleft.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        //显示缓存大小
        cache_size = (TextView) findViewById(R.id.cache_size);
        // Each directory size from Metheds.getFileSize is divided by 1024 twice and added as a
        // float; for example 1048576 and 524288 from two directories give 1.0 + 0.5 = 1.5.
        float size_mb = (float) (Metheds.getFileSize(new File(Environment.getExternalStorageDirectory() + "/seventeenload/cache/imgcache")) / 1024.0 / 1024.0);
        size_mb += (float) (Metheds.getFileSize(new File(Environment.getExternalStorageDirectory() + "/seventeenload/cache/filecache")) / 1024.0 / 1024.0);
        size_mb += (float) (Metheds.getFileSize(new File(Environment.getExternalStorageDirectory() + "/seventeenload/cache/uploadimg")) / 1024.0 / 1024.0);
        size_mb += (float) (Metheds.getFileSize(new File(Environment.getExternalStorageDirectory() + "/seventeenload/cache/pic")) / 1024.0 / 1024.0);
        // The pattern keeps two decimals and at least one integer digit, and its trailing space
        // becomes part of the output, so 1.5 is shown as "1.50 M" and 0 as "0.00 M".
        DecimalFormat df = new DecimalFormat("###0.00 ");
        String size = df.format(size_mb);
        cache_size.setText("清除缓存中的临时文件，当前缓存大小为：" + size + "M");
        
        more_set1 = (RelativeLayout) findViewById(R.id.more_set1);
        posts_show_mode = (TextView) findViewById(R.id.posts_show_mode);
        posts_show = (TextView) findViewById(R.id.posts_show);
        
        more_set2 = (RelativeLayout) findViewById(R.id.more_set2);
        noWIFI_image_show_mode = (TextView) findViewById(R.id.noWIFI_image_show_mode);
        
        more_set3 = (RelativeLayout) findViewById(R.id.more_set3);
        
        more_set4 = (RelativeLayout) findViewById(R.id.more_set4);
        
        more_set5 = (RelativeLayout) findViewById(R.id.more_set5);
        pushInfo_mode = (TextView) findViewById(R.id.pushInfo_mode);
        
        // The whole settings object lives as one JSON string under the key "settings"; a null read
        // means it was never saved.
        SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
        if (settings.getString("settings", null) != null)
        { // 判断是否存储的有数据
            JsonParser parser = new JsonParser();// 创建json解析器
            JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
            SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
            // The post mode is stored as the string "true" or "false", not a boolean; any other
            // value matches neither branch and leaves the row as laid out.
            if (settingsInfo.getPostsShowMode().equals("true"))
            {
                posts_show_mode.setBackgroundResource(R.drawable.check_1);
                posts_show.setText("只看楼主");
            }
            else if (settingsInfo.getPostsShowMode().equals("false"))
            {
                posts_show_mode.setBackgroundResource(R.drawable.check_2);
                posts_show.setText("查看所有内容");
            }
            if (settingsInfo.getNoWIFIImageShowMode())
            {
                noWIFI_image_show_mode.setBackgroundResource(R.drawable.check_1);
            }
            else
            {
                noWIFI_image_show_mode.setBackgroundResource(R.drawable.check_2);
            }
            if (settingsInfo.getPushInfoMode())
            {
                pushInfo_mode.setBackgroundResource(R.drawable.check_1);
            }
            else
            {
                pushInfo_mode.setBackgroundResource(R.drawable.check_2);
            }
        }
        else
        {
            // First visit: the defaults are saved at once, so the listeners below find stored
            // settings. Each of them does nothing when the key is missing.
            posts_show_mode.setBackgroundResource(R.drawable.check_2);
            posts_show.setText("查看所有内容");
            // 添加系统设置信息
            SettingsInfo settingsInfo = new SettingsInfo();
            settingsInfo.setNoWIFIImageShowMode(true);
            settingsInfo.setPostsShowMode("false");
            settingsInfo.setPushInfoMode(true);
            Gson gson = new Gson();
            String gsonString = gson.toJson(settingsInfo);
            SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
            savedata.putString("settings", gsonString);
            // commit writes synchronously, so the defaults are stored before onCreate goes on to
            // attach the listeners.
            savedata.commit();
        }

        // The stored JSON is re-read on every click rather than kept in a field. It is flipped
        // between "true" and "false" and written back whole, so the other stored fields are kept.
        more_set1.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
                if (settings.getString("settings", null) != null)
                { // 判断是否存储的有数据
                    JsonParser parser = new JsonParser();// 创建json解析器
                    JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
                    SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
                    if (settingsInfo.getPostsShowMode().equals("true"))
                    {
                        settingsInfo.setPostsShowMode("false");
                        posts_show_mode.setBackgroundResource(R.drawable.check_2);
                        posts_show.setText("查看所有内容");
                        // Config.posts_show_mode is set to the label text itself, not to the
                        // stored "true"/"false" string.
                        Config.posts_show_mode = "查看所有内容";
                    }
                    else if (settingsInfo.getPostsShowMode().equals("false"))
                    {
                        settingsInfo.setPostsShowMode("true");
                        posts_show_mode.setBackgroundResource(R.drawable.check_1);
                        posts_show.setText("只看楼主");
                        Config.posts_show_mode = "只看楼主";
                    }
                    // 修改系统设置信息
                    Gson gson = new Gson();
                    String gsonString = gson.toJson(settingsInfo);
                    SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
                    savedata.putString("settings", gsonString);
                    savedata.commit();
                }
            }
        });

        // Same toggle as the row listener above, attached to the indicator so tapping it directly
        // also works; a change to one must be copied to the other.
        posts_show_mode.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
                if (settings.getString("settings", null) != null)
                { // 判断是否存储的有数据
                    JsonParser parser = new JsonParser();// 创建json解析器
                    JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
                    SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
                    if (settingsInfo.getPostsShowMode().equals("true"))
                    {
                        settingsInfo.setPostsShowMode("false");
                        posts_show_mode.setBackgroundResource(R.drawable.check_2);
                        posts_show.setText("查看所有内容");
                        Config.posts_show_mode = "查看所有内容";
                    }
                    else if (settingsInfo.getPostsShowMode().equals("false"))
                    {
                        settingsInfo.setPostsShowMode("true");
                        posts_show_mode.setBackgroundResource(R.drawable.check_1);
                        posts_show.setText("只看楼主");
                        Config.posts_show_mode = "只看楼主";
                    }
                    // 修改系统设置信息
                    Gson gson = new Gson();
                    String gsonString = gson.toJson(settingsInfo);
                    SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
                    savedata.putString("settings", gsonString);
                    savedata.commit();
                }
            }
        });
        
        // Flips the no-WIFI image flag in storage, on screen and in Config.noWIFI_image_show_mode;
        // this flag is a real boolean, so there are exactly two branches.
        more_set2.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
                if (settings.getString("settings", null) != null)
                { // 判断是否存储的有数据
                    JsonParser parser = new JsonParser();// 创建json解析器
                    JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
                    SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
                    if (settingsInfo.getNoWIFIImageShowMode())
                    {
                        settingsInfo.setNoWIFIImageShowMode(false);
                        noWIFI_image_show_mode.setBackgroundResource(R.drawable.check_2);
                        Config.noWIFI_image_show_mode = false;
                    }
                    else
                    {
                        settingsInfo.setNoWIFIImageShowMode(true);
                        noWIFI_image_show_mode.setBackgroundResource(R.drawable.check_1);
                        Config.noWIFI_image_show_mode = true;
                    }
                    // 修改系统设置信息
                    Gson gson = new Gson();
                    String gsonString = gson.toJson(settingsInfo);
                    SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
                    savedata.putString("settings", gsonString);
                    savedata.commit();
                }
            }
        });
        
        // Indicator copy of the row listener above; both must stay identical.
        noWIFI_image_show_mode.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
                if (settings.getString("settings", null) != null)
                { // 判断是否存储的有数据
                    JsonParser parser = new JsonParser();// 创建json解析器
                    JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
                    SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
                    if (settingsInfo.getNoWIFIImageShowMode())
                    {
                        settingsInfo.setNoWIFIImageShowMode(false);
                        noWIFI_image_show_mode.setBackgroundResource(R.drawable.check_2);
                        Config.noWIFI_image_show_mode = false;
                    }
                    else
                    {
                        settingsInfo.setNoWIFIImageShowMode(true);
                        noWIFI_image_show_mode.setBackgroundResource(R.drawable.check_1);
                        Config.noWIFI_image_show_mode = true;
                    }
                    // 修改系统设置信息
                    Gson gson = new Gson();
                    String gsonString = gson.toJson(settingsInfo);
                    SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
                    savedata.putString("settings", gsonString);
                    savedata.commit();
                }
            }
        });

        // Clearing asks for confirmation first; the negative button passes a null listener, which
        // just dismisses the dialog.
        more_set3.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(More_SystemSet_Activity.this).setTitle("提示信息").setMessage("是否删除缓存？").setPositiveButton("确定", new DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)

                    {
                        // Deletes the same four directories whose sizes were summed in onCreate,
                        // then the WebView cache directory.
                        Metheds.delFile(new File(Environment.getExternalStorageDirectory()+"/seventeenload/cache/imgcache"));
                        Metheds.delFile(new File(Environment.getExternalStorageDirectory()+"/seventeenload/cache/filecache"));
                        Metheds.delFile(new File(Environment.getExternalStorageDirectory()+"/seventeenload/cache/uploadimg/"));
                        Metheds.delFile(new File(Environment.getExternalStorageDirectory()+"/seventeenload/cache/pic"));
                        File file = CacheManager.getCacheFileBaseDir(); // 获取webview缓存所在的目录  
                        // A cutoff of the current time removes every entry last modified before
                        // this moment; the returned count is not used here.
                        More_SystemSet_Activity.this.clearCacheFolder(file, System.currentTimeMillis()); // 删除缓存文件
                        Toast.makeText(More_SystemSet_Activity.this, "缓存已清除！", Toast.LENGTH_LONG).show();
                        // Sets the label straight to zero instead of measuring the directories
                        // again.
                        cache_size.setText("清除缓存中的临时文件，当前缓存大小为：0.00M");
                        // Also empties the static imageDispose.requestingImgUrl collection, so no
                        // entry recorded before the delete is kept.
                        imageDispose.requestingImgUrl.clear();
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
        
        // Sets the post mode to "false" and the no-WIFI image flag to true. The push option and
        // its service are left alone, because the loaded object keeps its stored push value when
        // it is written back.
        more_set4.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(More_SystemSet_Activity.this).setTitle("提示信息").setMessage("是否恢复默认设置？").setPositiveButton("确定", new DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)

                    {
                        SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
                        if (settings.getString("settings", null) != null)
                        { // 判断是否存储的有数据
                            JsonParser parser = new JsonParser();// 创建json解析器
                            JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
                            SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
                            settingsInfo.setPostsShowMode("false");
                            posts_show_mode.setBackgroundResource(R.drawable.check_2);
                            posts_show.setText("查看所有内容");
                            Config.posts_show_mode = "查看所有内容";
                            settingsInfo.setNoWIFIImageShowMode(true);
                            noWIFI_image_show_mode.setBackgroundResource(R.drawable.check_1);
                            Config.noWIFI_image_show_mode = true;
                            // 修改系统设置信息
                            Gson gson = new Gson();
                            String gsonString = gson.toJson(settingsInfo);
                            SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
                            savedata.putString("settings", gsonString);
                            savedata.commit();
                        }
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
        
        // Besides the stored flag and Config.pushInfo_mode, this starts or stops Push_Service,
        // passing the application context rather than this activity.
        more_set5.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
                if (settings.getString("settings", null) != null)
                { // 判断是否存储的有数据
                    JsonParser parser = new JsonParser();// 创建json解析器
                    JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
                    SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
                    if (settingsInfo.getPushInfoMode())
                    {
                        settingsInfo.setPushInfoMode(false);
                        pushInfo_mode.setBackgroundResource(R.drawable.check_2);
                        Config.pushInfo_mode = false;
                        Push_Service.actionStop(getApplicationContext());
                    }
                    else
                    {
                        settingsInfo.setPushInfoMode(true);
                        pushInfo_mode.setBackgroundResource(R.drawable.check_1);
                        Config.pushInfo_mode = true;
                        Push_Service.actionStart(getApplicationContext());
                    }
                    // 修改系统设置信息
                    Gson gson = new Gson();
                    String gsonString = gson.toJson(settingsInfo);
                    SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
                    savedata.putString("settings", gsonString);
                    savedata.commit();
                }
            }
        });
        // Indicator copy of the push row listener; both must stay identical.
        pushInfo_mode.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE);// 取出存储的设置
                if (settings.getString("settings", null) != null)
                { // 判断是否存储的有数据
                    JsonParser parser = new JsonParser();// 创建json解析器
                    JsonObject json = parser.parse(settings.getString("settings", null)).getAsJsonObject(); // 创建JsonObject对象
                    SettingsInfo settingsInfo = SettingsInfo.getFromJsonObject(json);
                    if (settingsInfo.getPushInfoMode())
                    {
                        settingsInfo.setPushInfoMode(false);
                        pushInfo_mode.setBackgroundResource(R.drawable.check_2);
                        Config.pushInfo_mode = false;
                        Push_Service.actionStop(getApplicationContext());
                    }
                    else
                    {
                        settingsInfo.setPushInfoMode(true);
                        pushInfo_mode.setBackgroundResource(R.drawable.check_1);
                        Config.pushInfo_mode = true;
                        Push_Service.actionStart(getApplicationContext());
                    }
                    // 修改系统设置信息
                    Gson gson = new Gson();
                    String gsonString = gson.toJson(settingsInfo);
                    SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit();
                    savedata.putString("settings", gsonString);
                    savedata.commit();
                }
            }
        });
    }
    
    
    /** 
     * 删除缓存文件
     */
    private int clearCacheFolder(File dir, long cutoffTime)
    {
        // Recursively deletes every entry under dir last modified before cutoffTime and returns
        // how many deletions succeeded; a null dir or a plain file gives 0.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory())
        {
            try
            {
                for (File child : dir.listFiles())
                {
                    // Subfolders are emptied first, because File.delete fails on a non-empty
                    // directory; a directory is counted only if its own delete then succeeds.
                    if (child.isDirectory())
                    {
                        deletedFiles += clearCacheFolder(child, cutoffTime);
                    }
                    // Example: with cutoffTime taken at the click, a file written a second earlier
                    // has a lower lastModified and is deleted.
                    if (child.lastModified() < cutoffTime)
                    {
                        if (child.delete())
                        {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // listFiles can return null, for instance on an I/O error; the exception this
                // raises ends the loop here, and the count gathered so far is still returned.
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

}
