package cn.zenbelix.yy.domain;

import java.io.Serializable;

/**
 * 一张图片：地址（url 或本地路径）、显示宽高、位置（1~9）
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private int width;
	private int height;
	private int position;

	public Image(String url, int width, int height, int position) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "Image{url=" + url + ", width=" + width + ", height=" + height + ", position=" + position + "}";
	}
}
