/*
 * Holds five display strings with getters only; with no setters or constructor here, each one
 * keeps the empty string it starts with.
 */
package com.belrimex.seventeenload.data;

public class Data {

    private String title = "";
    private String endTime = "";
    private String value = "";
    private String price = "";
    private String bought = "";

    public String getTitle() {
    	return title;
    }

    public String getEndTime() {
    	return endTime;
    }

    public String getValue() {
    	return value;
    }

    public String getPrice() {
    	return price;
    }

    public String getBought() {
    	return bought;
    }
}
