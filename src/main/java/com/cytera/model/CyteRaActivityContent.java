/*
 * Holds one parsed content row as strings that the constructor sets once and nothing changes
 * afterwards. Only the name, image path and audio path have getters, and the detail screen
 * resolves the image and audio paths against the .assets folder.
 */
package com.cytera.model;

/**
 * One item of a lesson or exercise: CSV columns type, list, name, image and audio. The image and
 * audio are paths inside the unzipped expansion file.
 */
public class CyteRaActivityContent {

	private String mContentType;
	private String mContentList;
	private String mContentName;
	private String mContentImage;
	private String mContentAudio;

	public CyteRaActivityContent(String contentType, String contentList,
			String contentName, String contentImage, String contentAudio) {
		mContentType = contentType;
		mContentList = contentList;
		mContentName = contentName;
		mContentImage = contentImage;
		mContentAudio = contentAudio;
	}

	public String getmContentName() {
		return mContentName;
	}

	public String getmContentImage() {
		return mContentImage;
	}

	public String getmContentAudio() {
		return mContentAudio;
	}
}
