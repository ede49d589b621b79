package com.torrotra.common.views;

/**
 * Marker interfaces for the views that select which properties get
 * serialized in a response.
 */
public interface ResponseViews {

	/**
	 * Mobile and Desktop extend only ResponseViews, so the Public and Private variants below are
	 * not subtypes of them.
	 */
	public interface Mobile extends ResponseViews {};
	public interface MobilePublic extends Public {};
	public interface MobilePrivate extends Private {};
	
	public interface Desktop extends ResponseViews {};
	public interface DesktopPublic extends Public {};
	public interface DesktopPrivate extends Private {};
	
	/** For use case which requires access to user's private data */
	public interface Private extends ResponseViews {};
	
	/** For use case which only requires public data */
	public interface Public extends ResponseViews {};
}
