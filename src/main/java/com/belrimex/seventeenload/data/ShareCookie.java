package com.belrimex.seventeenload.data;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps the cookies of the last successful login, so that posts, replies and feedback are sent in
 * the same session.
 */
public class ShareCookie {

    /**
     * The field is static, so one store is shared by the whole process. setCookie replaces it, and
     * setting null drops it.
     */
    private static CookieStore cookieStore = null;

    public static void setCookie(CookieStore cookie) {
    	cookieStore = cookie;
    }

    public static CookieStore getCookie() {
    	return cookieStore;
    }

    /**
     * Each call returns a new context. A store is attached only after setCookie has been given
     * one, so a request made before that carries none from here.
     */
    public static HttpContext getHttpContext() {
    	HttpContext httpContext = new BasicHttpContext();
    	if (cookieStore != null) {
    		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    	}
    	return httpContext;
    }
}
