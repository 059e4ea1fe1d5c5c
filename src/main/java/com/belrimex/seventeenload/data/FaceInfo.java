/*
 * Pairs an emoticon's send code with its image path; both are fixed at construction and can only
 * be read afterwards.
 */
package com.belrimex.seventeenload.data;

public class FaceInfo {

    private String code = "";//表情发送时的代码
    private String path = "";//表情图片地址

    public FaceInfo(String code, String path) {
    	this.code = code;
    	this.path = path;
    }

    public String getCode() {
    	return code;
    }

    public String getPath() {
    	return path;
    }
}
