package com.daldato.sync.utils;

import java.text.SimpleDateFormat;

/**
 * This class provides several useful {@link SimpleDateFormat}. (the thread
 * safety issue is ignored)
 */
public class DateFormats {

    /**
     * Shared static instances, so calls from more than one thread can corrupt output.
     */
    public final static SimpleDateFormat amPmTimeFormat = new SimpleDateFormat("a HH:mm");

    public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

}
