package com.selvabex.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册（一个图片目录）及其中的图片。
 */
public class PhotoAlbum {
	private String name;
	public List<Photo> photoList = new ArrayList<Photo>();

	public PhotoAlbum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
