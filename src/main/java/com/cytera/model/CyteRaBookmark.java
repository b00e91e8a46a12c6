/*
 * Maps a bookmark onto a row of the bookmark table through ORMLite annotations. Each field is
 * stored under its own column name, and the id is assigned by the database when the row is
 * inserted.
 */
package com.cytera.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved bookmark. An empty lesson name marks the whole chapter.
 */
@DatabaseTable(tableName = "bookmark")
public class CyteRaBookmark {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = "bookmark_activity_name")
	private String mActivityName;
	@DatabaseField(columnName = "bookmark_activity_id")
	private int mActivityId;
	@DatabaseField(columnName = "bookmark_activity_lesson_name")
	private String mLessonName;
	@DatabaseField(columnName = "bookmark_activity_lesson_id")
	private int mLessonId;

	// ORMLite builds rows through the no-argument constructor.
	CyteRaBookmark() {
	}

	/**
	 * chapterId is stored as the activity id and counts from 0. The bookmark list adds one when it
	 * shows it, so chapter 0 appears as Chapter 1.
	 */
	public CyteRaBookmark(String activityName, int chapterId, String lessonName, int lessonId) {
		mActivityName = activityName;
		mActivityId = chapterId;
		mLessonName = lessonName;
		mLessonId = lessonId;
	}

	public String getmActivityName() {
		return mActivityName;
	}

	public int getmActivityId() {
		return mActivityId;
	}
}
