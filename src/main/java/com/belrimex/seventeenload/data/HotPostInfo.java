/*
 * Holds one page of hot posts with paging numbers; the list is created once and filled through the
 * reference getHotPosts returns, and curPage has a setter but no getter.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

public class HotPostInfo {

    private ArrayList<HotPost> hotPosts = new ArrayList<HotPost>();
    private int curPage = 0;
    private int perPage = 0;
    private int pages = 0;

    public void setCurPage(int curPage) {
    	this.curPage = curPage;
    }

    public int getPerPage() {
    	return perPage;
    }

    public void setPerPage(int perPage) {
    	this.perPage = perPage;
    }

    public int getPages() {
    	return pages;
    }

    public void setPages(int pages) {
    	this.pages = pages;
    }

    public ArrayList<HotPost> getHotPosts() {
    	return hotPosts;
    }
}
