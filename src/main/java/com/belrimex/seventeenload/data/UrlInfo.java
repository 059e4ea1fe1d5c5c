/*
 * Holds a link and a Data record. The record is created in the constructor and has no setter, so
 * getData never returns null.
 */
package com.belrimex.seventeenload.data;

public class UrlInfo {

    private String loc = "";//网址
    private Data data = null;

    public UrlInfo(){
    	data = new Data();
    }
    
    public void setLoc(String loc) {
	this.loc = loc;
    }

    public String getLoc() {
	return loc;
    }
    
    public Data getData(){
    	return data;
    }
}
