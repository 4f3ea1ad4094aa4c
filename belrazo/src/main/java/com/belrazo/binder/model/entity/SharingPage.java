/*
 * Declares numeric page-type codes for shared pages, but getPageType returns TYPE_WHITEBOARD for
 * every instance without reading any stored property.
 */
package com.belrazo.binder.model.entity;

public class SharingPage extends  EntityBase {
    public static final int TYPE_WHITEBOARD 		= 0;
    public static final int TYPE_NOT_SUPPORTED    	= 1;
    public static final int TYPE_IMAGE 				= 10;
    public static final int TYPE_WEB 				= 20;
    public static final int TYPE_SCREENSHARE 		= 80;


    public int getPageType() {
        return TYPE_WHITEBOARD;
    }
}
