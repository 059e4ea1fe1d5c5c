/*
 * Holds a forum column's fid and title for display; forumAdmin has a setter but no getter here,
 * and every field starts as the empty string.
 */
package com.belrimex.seventeenload.data;

public class HotColumn {

    private String fid = "";
    private String title = "";
    private String forumAdmin = "";

    public String getFid() {
    	return fid;
    }

    public void setFid(String fid) {
    	this.fid = fid;
    }

    public String getTitle() {
    	return title;
    }

    public void setTitle(String title) {
    	this.title = title;
    }

    public void setForumAdmin(String forumAdmin) {
    	this.forumAdmin = forumAdmin;
    }
}
