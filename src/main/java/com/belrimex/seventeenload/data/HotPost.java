/*
 * Holds one hot post's values as strings, with tid and fid identifying it. All fields start as the
 * empty string. authorid has a setter but no getter in this class.
 */
package com.belrimex.seventeenload.data;

public class HotPost {

    private String tid = "";
    private String fid = "";
    private String title = "";
    private String author = "";
    private String authorid = "";
    private String postdate = "";
    /**
     * ifupload, views and replies are kept as text, so a count from getViews or getReplies must be
     * parsed before arithmetic and may be empty.
     */
    private String ifupload = "";
    private String views = "";
    private String replies = "";

    public String getTid() {
    	return tid;
    }

    public void setTid(String tid) {
    	this.tid = tid;
    }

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

    public String getAuthor() {
    	return author;
    }

    public void setAuthor(String author) {
    	this.author = author;
    }

    public void setAuthorid(String authorid) {
    	this.authorid = authorid;
    }

    public String getPostdate() {
    	return postdate;
    }

    public void setPostdate(String postdate) {
    	this.postdate = postdate;
    }

    public String getIfupload() {
    	return ifupload;
    }

    public void setIfupload(String ifupload) {
    	this.ifupload = ifupload;
    }

    public String getViews() {
    	return views;
    }

    public void setViews(String views) {
    	this.views = views;
    }

    public String getReplies() {
    	return replies;
    }

    public void setReplies(String replies) {
    	this.replies = replies;
    }
}
