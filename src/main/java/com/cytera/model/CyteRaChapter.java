/*
 * Groups one chapter's content rows into two maps, one for lessons and one for exercises. Each map
 * keeps its keys in the order they were first inserted, and that order is the order in which the
 * chapter's lists come back out.
 */
package com.cytera.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One chapter (a row group of activity_content_list.csv): its lessons and exercises, each keyed
 * by the CSV's list column ("lesson1", "exercise2", ...) in file order.
 */
public class CyteRaChapter {

	public enum CyteRaActivityContentType {
		LESSON, EXERCISE
	}

	private String mActivityName;
	/**
	 * The maps are handed out directly by the getters, so whoever fills a chapter adds its lists
	 * through them.
	 */
	private Map<String, List<CyteRaActivityContent>> mLessonContentMap = new LinkedHashMap<String, List<CyteRaActivityContent>>();
	private Map<String, List<CyteRaActivityContent>> mExericiseContentMap = new LinkedHashMap<String, List<CyteRaActivityContent>>();

	public CyteRaChapter(String activityName) {
		mActivityName = activityName;
	}

	public String getmActivityName() {
		return mActivityName;
	}

	public Map<String, List<CyteRaActivityContent>> getmLessonContentMap() {
		return mLessonContentMap;
	}

	public Map<String, List<CyteRaActivityContent>> getmExericiseContentMap() {
		return mExericiseContentMap;
	}
}
