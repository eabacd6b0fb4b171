/*
 * Holds the string keys the app uses for car, alarm, history and video fields, gathered as public
 * static constants so every class spells each key the same way. Several values match the field
 * names of the container classes, such as "alarmtext", "date_sf", "sdirect" and "url_video".
 * TAG_DATE and TAG_ALARMDATE share the value "date". TAG_ALARM ("alarmtext") and TAG_dALARM
 * ("alarm") are different keys despite their similar names.
 */
package com.belteto.app;

public class globalVar extends App{

    public static final String TAG_SUCCESS          = "success";
    public static final String TAG_CAR              = "car";
    public static final String TAG_IMEI             = "imei";
    public static final String TAG_PLATE            = "plate";
    public static final String TAG_DATE             = "date";
    public static final String TAG_GPS              = "gps";
    public static final String TAG_ON               = "on";
    public static final String TAG_OFF              = "off";
    public static final String TAG_ENGINE           = "engine";
    public static final String TAG_LAT              = "latitude";
    public static final String TAG_LON              = "longitude";
    public static final String TAG_SPEED            = "speed";
    public static final String TAG_COLOR            = "color";
    public static final String TAG_TOTAL            = "total";
    public static final String TAG_CARID            = "carid";
    public static final String TAG_FUEL             = "fuel";
    public static final String TAG_TEAM             = "team";
    /**
     * Same spelling, "lastNew", as the column in the config_alert table that AlertRepo creates.
     */
    public static final String TAG_LASTNEW          = "lastNew";
    public static final String TAG_CARSTS           = "carsts";
    public static final String TAG_SIMNO            = "simno";
    public static final String TAG_RECEIVETIME      = "receivetime";
    public static final String TAG_dHISTORY         = "history";
    public static final String TAG_dALARM           = "alarm";
    public static final String TAG_SDIRECT          = "sdirect";
    public static final String TAG_ALARM            = "alarmtext";
    public static final String TAG_ALARMDATE        = "date";
    public static final String TAG_ALARMDATE_SF     = "date_sf";
    public static final String TAG_CARDATE          = "cardate";
    public static final String TAG_CARPLATE         = "carplate";
    public static final String TAG_ALARMALL         = "alarmAll";
    public static final String TAG_VIDEO            = "video";
    public static final String TAG_URL_VIDEO        = "url_video";
}
