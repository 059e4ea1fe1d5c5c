/*
 * Carries the post display mode, the image-without-Wi-Fi mode and the push mode, and builds them
 * from a Gson JsonObject.
 */
package com.belrimex.seventeenload.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class SettingsInfo {

    public String posts_show_mode = "";
    
    /**
     * Both booleans default to true, the same value the parse fallback restores.
     */
    public boolean noWIFI_image_show_mode = true;
    
    public boolean pushInfo_mode = true;

    /**
     * @return the posts_show_mode
     */
    public String getPostsShowMode() {
        return posts_show_mode;
    }

    /**
     * @param posts_show_mode the posts_show_mode to set
     */
    public void setPostsShowMode(String posts_show_mode) {
        this.posts_show_mode = posts_show_mode;
    }
    
    /**
     * @param noWIFI_image_show_mode the noWIFI_image_show_mode to set
     */
    public void setNoWIFIImageShowMode(boolean noWIFI_image_show_mode) {
        this.noWIFI_image_show_mode = noWIFI_image_show_mode;
    }

    /**
     * @return the noWIFI_image_show_mode
     */
    public boolean getNoWIFIImageShowMode() {
        return noWIFI_image_show_mode;
    }

    /**
     * @return the pushInfo_mode
     */
    public boolean getPushInfoMode() {
        return pushInfo_mode;
    }
    
    /**
     * @param pushInfo_mode the pushInfo_mode to set
     */
    public void setPushInfoMode(boolean pushInfo_mode) {
        this.pushInfo_mode = pushInfo_mode;
    }

    /**
     * The keys are read in order, and a failure stops the reading at that key. After a
     * JsonParseException, both booleans are reset to true. After any other exception, the values
     * already set are kept and the rest keep their defaults. Example: with only
     * noWIFI_image_show_mode false present, get("posts_show_mode") returns null and the call on it
     * throws. The result then has noWIFI false, an empty mode and push true.
     */
    public static SettingsInfo getFromJsonObject(JsonObject jsonObject) {

	SettingsInfo settingsInfo = new SettingsInfo();

	try {
	    	
	    settingsInfo.setNoWIFIImageShowMode(jsonObject
			.get("noWIFI_image_show_mode").getAsBoolean());
		settingsInfo.setPostsShowMode(jsonObject
			.get("posts_show_mode").getAsString());  
		settingsInfo.setPushInfoMode(jsonObject
				.get("pushInfo_mode").getAsBoolean());
	} catch (JsonParseException e) {
		settingsInfo.setNoWIFIImageShowMode(true);
		settingsInfo.setPushInfoMode(true);
		
	} catch (Exception e) {
	}
	return settingsInfo;
    }
}
