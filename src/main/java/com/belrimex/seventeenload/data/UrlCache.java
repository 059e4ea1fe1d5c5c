/*
 * Pairs a URL with the name of its cache file. Both values start empty, are replaced by the
 * constructor and can be changed through setters.
 */
package com.belrimex.seventeenload.data;

/**
 * 存储url和url相对应的缓存文件名称
 *
 */
public class UrlCache {
	
	String urlString = "";
	String urlCache = "";//url对应缓存的地址
	
	public UrlCache(String urlString, String urlCache){
		this.urlString = urlString;//地址
		this.urlCache = urlCache;//缓存文件名称
	}
	
	public String getUrlString() {
		return urlString;
	}
	
	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	
	public String getUrlCache() {
		return urlCache;
	}
	
	public void setUrlCache(String urlCache) {
		this.urlCache = urlCache;
	}
}
