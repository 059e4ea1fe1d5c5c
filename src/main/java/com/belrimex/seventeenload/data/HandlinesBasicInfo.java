/*
 * Holds one list entry's paging numbers and text values for display, with fields starting at 0 or
 * the empty string. curPage, perPage and author have setters but no getters in this class, so
 * values stored there cannot be read back through it.
 */
package com.belrimex.seventeenload.data;

public class HandlinesBasicInfo {

    private int curPage = 0;
    private int perPage = 0;
    /**
     * replies is an int here, while HotPost keeps its replies as a string.
     */
    private int replies = 0;
    private String author = "";
    private String img = "";
    private String url = "";
    private String title = "";
    private String tid = "";
    private String fid = "";
    /**
     * descrip is stored unchanged; this class does no trimming or markup handling.
     */
    private String descrip = "";

    public void setCurPage(int curPage) {
    	this.curPage = curPage;
    }

    public void setPerPage(int perPage) {
    	this.perPage = perPage;
    }

    public int getReplies() {
    	return replies;
    }

    public void setReplies(int replies) {
    	this.replies = replies;
    }

    public void setAuthor(String author) {
    	this.author = author;
    }

    public String getImg() {
    	return img;
    }

    public void setImg(String img) {
    	this.img = img;
    }

    public String getUrl() {
    	return url;
    }

    public void setUrl(String url) {
    	this.url = url;
    }

    public String getTitle() {
    	return title;
    }

    public void setTitle(String title) {
    	this.title = title;
    }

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

    public String getDescrip() {
    	return descrip;
    }

    public void setDescrip(String descrip) {
    	this.descrip = descrip;
    }
}
