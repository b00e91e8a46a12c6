/*
 * Mutable static fields that one screen sets before it starts the next, and the next screen reads
 * them when it is created. Being static, they last only as long as the process does.
 */
package com.cytera.util;

import com.cytera.model.CyteRaActivityContent;
import com.cytera.model.CyteRaChapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * State that the screens hand on to each other: the parsed chapters, the chosen chapter and the
 * chosen lesson or exercise.
 */
public class CyteRaConstants {

	public enum AUDIO_MODE {
		ON, MUTE, CONTINUOUS
	}

	public static Map<String, CyteRaChapter> mActivityContentMap;
	public static CyteRaChapter selectedChapter;
	public static int selectChapterId;
	public static final List<Integer> LESSION_ICON_ID_LIST = new ArrayList<Integer>();
	public static int selectContentListId;
	public static List<CyteRaActivityContent> selectedContentList;
	public static String selectedContentListName;
}
