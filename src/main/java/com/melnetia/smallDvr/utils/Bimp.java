package com.melnetia.smallDvr.utils;

import java.util.ArrayList;

/**
 * State shared by the photo picker screens.
 */
public class Bimp {
    /** Paths picked in ImageGridActivity, returned as "pic_list". */
    public static ArrayList<String> drr = new ArrayList<String>();
    /** How many pictures may be picked when the caller gives no "pic_number". */
    public static int pic_number = 9;
    /** When false ImageGridActivity keeps the picks and returns no result. */
    public static boolean act_bool = true;
}
