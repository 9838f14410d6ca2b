/*
 * Holds app-wide settings as static fields: where the video list XML comes from, distance and time
 * limits, a control ratio and animation timings.
 */
package com.renvolor.sStandard.global;

public class Conf {

	public static String XML_DIR = "xml";
	public static String XML_URL = "http://172.16.1.73:8080/sStandard/videos.xml";

	public static int LIMIT_GOTO_NEXT = 150;
	public static int LIMIT_UPDATE_VIEW = 20;
	public static float NEXT_CONTROL_RATIO = 0.5f;

	/**
	 * Only the two swipe thresholds are final; the other fields can be reassigned at run time.
	 */
	public static final int SWIPE_THRESHOLD = 100;
	public static final int SWIPE_VELOCITY_THRESHOLD = 100;

	public static int ANIMTIME_NEXT_WITH_SCROLL = 400;
	public static int ANIMTIME_NEXT_WITHOUT_SCROLL = 800;

	public static int CANCEL_TOTAL_TIME = 2000;
	public static int SWIPE_ANIM_TIME = 1000;

}
