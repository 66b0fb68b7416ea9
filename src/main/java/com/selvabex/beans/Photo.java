package com.selvabex.beans;

/**
 * 一张本地图片。temporary 为 true 表示由拍照生成，清除时连同文件一起删除。
 */
public class Photo {
	private String name;
	private String path;
	private String description;
	private long size;
	private boolean selected;
	private boolean temporary;

	public Photo() {
		this("", "", "", 0, false);
	}

	public Photo(String name, String path, String description, long size, boolean selected) {
		this.name = name;
		this.path = path;
		this.description = description;
		this.size = size;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getSize() {
		return size;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	@Override
	public String toString() {
		return "Photo [path=" + path + ", description=" + description + "]";
	}
}
