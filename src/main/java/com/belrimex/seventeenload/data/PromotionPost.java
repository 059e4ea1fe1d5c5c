/*
 * Holds a single title with a getter only; nothing here changes it from the empty string.
 */
package com.belrimex.seventeenload.data;

public class PromotionPost {

    private String title = "";

    public String getTitle() {
    	return title;
    }
}
