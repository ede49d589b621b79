/*
 * Turns a view name into its ResponseViews marker, trimmed and case-insensitive: null or blank
 * gives null, and an unknown name throws IllegalArgumentException.
 */
package com.torrotra.common.views;

public class ResponseViewUtil {

	public static Class<? extends ResponseViews> resolveView(String view) {
		String upperCaseView = (view == null) ? "" : view.trim().toUpperCase(); 
		switch (upperCaseView) {
			case "DESKTOP" : return ResponseViews.Desktop.class;
			case "MOBILE" : return ResponseViews.Mobile.class;
			case "" : return null;
			default : {
				throw new IllegalArgumentException("Unsupported view type:" + view);
			}
		}
	}

}
