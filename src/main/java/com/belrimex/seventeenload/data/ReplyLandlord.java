/*
 * Holds one reply in a thread: ids as ints, the floor number in lou, text values as strings, and
 * image addresses in imgs. Fields start at 0 or the empty string.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

public class ReplyLandlord {

    /**
     * imgs is public and getImgs returns this same list, so additions made through either route
     * are seen by both.
     */
    public ArrayList<String> imgs = new ArrayList<String>();
    private int fid = 0;
    /**
     * tid has a setter but no getter in this class.
     */
    private int tid = 0;
    private int lou = 0;
    private int authorid = 0;
    private String subject = "";
    /**
     * content is stored as given; Metheds.setNewContent is the method in this document that
     * rewrites img tags in such text.
     */
    private String content = "";
    private String author = "";
    private String postdate = "";
    private String imgUrl = "";

    public int getFid() {
    	return fid;
    }

    public void setFid(int fid) {
    	this.fid = fid;
    }

    public void setTid(int tid) {
    	this.tid = tid;
    }

    public int getLou() {
    	return lou;
    }

    public void setLou(int lou) {
    	this.lou = lou;
    }

    public int getAuthorid() {
    	return authorid;
    }

    public void setAuthorid(int authorid) {
    	this.authorid = authorid;
    }

    public String getSubject() {
    	return subject;
    }

    public void setSubject(String subject) {
    	this.subject = subject;
    }

    public String getContent() {
    	return content;
    }

    public void setContent(String content) {
    	this.content = content;
    }

    public String getAuthor() {
    	return author;
    }

    public void setAuthor(String author) {
    	this.author = author;
    }

    public String getPostdate() {
    	return postdate;
    }

    public void setPostdate(String postdate) {
    	this.postdate = postdate;
    }

    public String getImgUrl() {
    	return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
    	this.imgUrl = imgUrl;
    }

    public ArrayList<String> getImgs() {
    	return imgs;
    }
}
