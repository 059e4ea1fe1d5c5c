/*
 * Holds one thread: its basic values in a PostBasic, its replies as a list of ReplyLandlord, and
 * paging numbers. postBasic and replyList are created with the object and never replaced, so
 * callers fill them through the references their getters return.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

public class PostInfo {

    private PostBasic postBasic = new PostBasic();
    private ArrayList<ReplyLandlord> replyList = new ArrayList<ReplyLandlord>();
    private int curPage = 0;
    private int perPage = 0;
    /**
     * replies starts as "0" rather than empty, so it is a parseable count even when setReplies is
     * never called.
     */
    private String replies = "0";

    public int getCurPage() {
    	return curPage;
    }

    /**
     * curPage and perPage are stored as given; nothing here checks them against each other or
     * against replies.
     */
    public void setCurPage(int curPage) {
    	this.curPage = curPage;
    }

    public int getPerPage() {
    	return perPage;
    }

    public void setPerPage(int perPage) {
    	this.perPage = perPage;
    }

    public String getReplies() {
    	return replies;
    }

    public void setReplies(String replies) {
    	this.replies = replies;
    }

    public PostBasic getPostBasic() {
    	return postBasic;
    }

    public ArrayList<ReplyLandlord> getReplyList() {
    	return replyList;
    }

    /**
     * One row of a post list: the thread's basic values.
     */
    public static class PostBasic {

        private String tid = "";
        private String fid = "";
        private String title = "";
        private String author = "";
        /**
         * type has a setter but no getter in this class.
         */
        private String type = "";
        private String date = "";
        /**
         * topic and article are ints starting at 0, unlike the string fields around them.
         */
        private int topic = 0;
        private int article = 0;
        private String ifupload = "";
        /**
         * url is kept as given; nothing here joins it to a base address.
         */
        private String url = "";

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

        public void setType(String type) {
        	this.type = type;
        }

        public String getDate() {
        	return date;
        }

        public void setDate(String date) {
        	this.date = date;
        }

        public int getTopic() {
        	return topic;
        }

        public void setTopic(int topic) {
        	this.topic = topic;
        }

        public int getArticle() {
        	return article;
        }

        public void setArticle(int article) {
        	this.article = article;
        }

        public String getIfupload() {
        	return ifupload;
        }

        public void setIfupload(String ifupload) {
        	this.ifupload = ifupload;
        }

        public String getUrl() {
        	return url;
        }

        public void setUrl(String url) {
        	this.url = url;
        }
    }
}
