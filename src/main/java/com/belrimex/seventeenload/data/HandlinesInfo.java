/*
 * Groups one headline image entry with a list of headline entries. Both start non-null; the list
 * has no setter, so callers fill it through the returned reference.
 */
package com.belrimex.seventeenload.data;

import java.util.ArrayList;

/**
 * 
 * 头条图片和头条论坛路论在一个类中获取
 *
 */
public class HandlinesInfo {
	
	private HandlinesBasicInfo handlinesimg = new HandlinesBasicInfo();
	/**
	 * Initial capacity of 1; the list grows as entries are added.
	 */
	private ArrayList<HandlinesBasicInfo> handlineslist = new ArrayList<HandlinesBasicInfo>(1);
	
	
	public HandlinesBasicInfo getHandlinesImg(){
		return handlinesimg;
	}
	public ArrayList<HandlinesBasicInfo> getHandlinesList(){
		return handlineslist;
	}
	public void setHandlinesImg(HandlinesBasicInfo handlinesimg){
		this.handlinesimg = handlinesimg;
	}
}
