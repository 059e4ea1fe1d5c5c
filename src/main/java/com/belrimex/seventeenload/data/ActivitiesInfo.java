/*
 * Holds one page of activities: the list itself plus paging numbers. The list is created empty and
 * is filled in place through the reference getActivities returns.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

public class ActivitiesInfo {

    private ArrayList<Activities> activities = new ArrayList<Activities>();
    /**
     * curPage and perPage can be set but not read here; only pages has a getter.
     */
    private int curPage = 0;
    private int perPage = 0;
    private int pages = 0;

    public void setCurPage(int curPage) {
    	this.curPage = curPage;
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

    public ArrayList<Activities> getActivities() {
    	return activities;
    }
}
