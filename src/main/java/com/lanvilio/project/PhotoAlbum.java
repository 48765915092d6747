package com.lanvilio.project;

import java.io.Serializable;

/**
 * Either a photo album of the gallery (ID, title, description, thumbnail) or one photo of an
 * album (ID, title, caption, source, URL); each constructor fills its own fields and leaves the
 * others null.
 */
public class PhotoAlbum implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String desc;
	private String thumb;
	private String caption;
	private String source;
	private String url;

	/**
	 * Album form with four Strings. caption, source and url stay null.
	 */
	public PhotoAlbum(String id, String title, String desc, String thumb) {
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.thumb = thumb;
	}

	/**
	 * Photo form with five Strings. The argument count picks the overload; desc and thumb stay
	 * null.
	 */
	public PhotoAlbum(String id, String title, String caption, String source, String url) {
		this.id = id;
		this.title = title;
		this.caption = caption;
		this.source = source;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getThumb() {
		return thumb;
	}

	public String getCaption() {
		return caption;
	}

	public String getSource() {
		return source;
	}
}
