/*
 * Pairs a column name with its sub-columns; the list starts empty and callers add to the one
 * getSubColumInfos returns.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

public class ColumnInfo {

    private ArrayList<SubColumnInfo> subColumInfos = new ArrayList<SubColumnInfo>();
    private String name = "";

    public String getName() {
    	return name;
    }

    public void setName(String name) {
    	this.name = name;
    }

    public ArrayList<SubColumnInfo> getSubColumInfos() {
    	return subColumInfos;
    }
}
