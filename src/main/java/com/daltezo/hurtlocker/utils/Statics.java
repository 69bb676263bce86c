/*
 * Holds app-wide static values: two mutable fields shared by any caller, and a set of integer
 * language codes.
 */
package com.daltezo.hurtlocker.utils;

import java.util.Calendar;

public class Statics {

    /**
     * Starts at 0; as a plain static it goes back to 0 whenever the process restarts.
     */
    public static long ourTimeIntrusionEmail1 = 0;

    public static Calendar sCurrentCalendar = null;

    /**
     * Codes run consecutively from 0 to 20 with no gaps, one per language name.
     */
    public static final int ENGLISH = 0;
    public static final int FRENCH = 1;
    public static final int VIETNAME = 2;
    public static final int GERMAN = 3;
    public static final int CROATIAN = 4;
    public static final int GREEK = 5;
    public static final int MACEDONIAN = 6;
    public static final int BRAZIALIAN = 7;
    public static final int ITALIAN = 8;
    public static final int INDONESIA = 9;
    public static final int SLOVAK = 10;
    public static final int RUSSIAN = 11;
    public static final int SPANISH = 12;
    public static final int LATVIAN = 13;
    public static final int CHINESE_TRADITIONAL = 14;
    public static final int CHINESE_SIMPLIFIED = 15;
    public static final int UKRAINIAN = 16;
    public static final int THAI = 17;
    public static final int ROMANIAN = 18;
    public static final int JAPANESE = 19;
    public static final int AFRIKAANS = 20;

}
