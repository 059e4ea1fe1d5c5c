/*
 * Holds one page of a thread list, split into topped and common posts that are each a PostInfo.
 * The two lists are public fields and are also returned by getToppedPosts and getCommonPosts, so
 * both routes reach the same list.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

public class PostsListInfo {

    public ArrayList<PostInfo> common = new ArrayList<PostInfo>();
    public ArrayList<PostInfo> topped = new ArrayList<PostInfo>();
    private int curPage = 0;
    private int perPage = 0;
    /**
     * curPage has a setter but no getter here.
     */
    private int topic = 0;

    public void setCurPage(int curPage) {
    	this.curPage = curPage;
    }

    public int getPerPage() {
    	return perPage;
    }

    public void setPerPage(int perPage) {
    	this.perPage = perPage;
    }

    public int getTopic() {
    	return topic;
    }

    public void setTopic(int topic) {
    	this.topic = topic;
    }

    public ArrayList<PostInfo> getCommonPosts() {
    	return common;
    }

    public ArrayList<PostInfo> getToppedPosts() {
    	return topped;
    }
}
