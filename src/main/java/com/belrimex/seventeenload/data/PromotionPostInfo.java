/*
 * Wraps a list of promotion posts that starts empty and is filled through the reference
 * getPromotionPosts returns.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

public class PromotionPostInfo {

    private ArrayList<PromotionPost> promotionPosts = new ArrayList<PromotionPost>();

    public ArrayList<PromotionPost> getPromotionPosts() {
    	return promotionPosts;
    }
}
