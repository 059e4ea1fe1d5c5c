/*
 * Holds a per-page size and a current page number set by the constructor and exposed only through
 * getters.
 */
package com.belrimex.seventeenload.data;

public class Page {

    int perPage = 0;
    int curPage = 0;
    
    public Page(int perPage, int curPage) {
    	this.perPage = perPage;
    	this.curPage = curPage;
    }
    
    public int getPerPage(){
    	return perPage;
    }
    
    public int getCurPage(){
    	return curPage;
    }
    
}
