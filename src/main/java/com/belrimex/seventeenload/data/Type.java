/*
 * Holds a name with two int ids, id and fid, both starting at 0, while the name starts as the
 * empty string.
 */
package com.belrimex.seventeenload.data;

public class Type {

    private String name = "";
    private int id = 0;
    private int fid = 0;

    public String getName() {
    	return name;
    }

    public void setName(String name) {
    	this.name = name;
    }

    public int getId() {
    	return id;
    }

    public void setId(int id) {
    	this.id = id;
    }

    public int getFid() {
    	return fid;
    }

    public void setFid(int fid) {
    	this.fid = fid;
    }
}
