package com.belrimex.seventeenload.data;

import java.util.ArrayList;

/**
 * One picture folder of the phone: the folder name and the absolute paths of its pictures.
 */
public class ImageFileNameAndImageFileList {

    private String imageFileName = "";
    private ArrayList<String> imageFileList = new ArrayList<String>();

    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show up
     * here. Neither argument is checked for null.
     */
    public ImageFileNameAndImageFileList(String imageFileName, ArrayList<String> imageFileList) {
    	this.imageFileName = imageFileName;
    	this.imageFileList = imageFileList;
    }

    public String getImageFileName() {
    	return imageFileName;
    }

    public ArrayList<String> getImageFileList() {
    	return imageFileList;
    }
}
