/*
 * Holds one activity entry as plain string values that are filled through setters and read back
 * through getters. Every field starts as the empty string, so a getter returns "" until its setter
 * is called. A setter stores whatever it is given, null included.
 */
package com.belrimex.seventeenload.data;

public class Activities {

    /**
     * aid and classid have setters but no getters in this class.
     */
    private String aid = "";
    private String classid = "";
    private String title = "";
    private String href = "";
    private String logo = "";
    /**
     * stime and etime are kept as the text supplied; nothing here parses them as dates.
     */
    private String stime = "";
    private String etime = "";
    private String address = "";
    private String tid = "";
    private String depict = "";
    private String status = "";
    /**
     * jptype and ctype are reached through getJPType/setJPType and getCType/setCType, whose
     * capitals differ from the field names.
     */
    private String jptype = "";
    private String ctype = "";
    /**
     * popularity is text, not a number, so ordering or arithmetic on it needs parsing first.
     */
    private String popularity = "";

    public void setAid(String aid) {
    	this.aid = aid;
    }

    public void setClassid(String classid) {
    	this.classid = classid;
    }

    public String getTitle() {
    	return title;
    }

    public void setTitle(String title) {
    	this.title = title;
    }

    public String getHref() {
    	return href;
    }

    public void setHref(String href) {
    	this.href = href;
    }

    public String getLogo() {
    	return logo;
    }

    public void setLogo(String logo) {
    	this.logo = logo;
    }

    public String getStime() {
    	return stime;
    }

    public void setStime(String stime) {
    	this.stime = stime;
    }

    public String getEtime() {
    	return etime;
    }

    public void setEtime(String etime) {
    	this.etime = etime;
    }

    public String getAddress() {
    	return address;
    }

    public void setAddress(String address) {
    	this.address = address;
    }

    public String getTid() {
    	return tid;
    }

    public void setTid(String tid) {
    	this.tid = tid;
    }

    public String getDepict() {
    	return depict;
    }

    public void setDepict(String depict) {
    	this.depict = depict;
    }

    public String getStatus() {
    	return status;
    }

    public void setStatus(String status) {
    	this.status = status;
    }

    public String getJPType() {
    	return jptype;
    }

    public void setJPType(String jptype) {
    	this.jptype = jptype;
    }

    public String getCType() {
    	return ctype;
    }

    public void setCType(String ctype) {
    	this.ctype = ctype;
    }

    public String getPopularity() {
    	return popularity;
    }

    public void setPopularity(String popularity) {
    	this.popularity = popularity;
    }
}
