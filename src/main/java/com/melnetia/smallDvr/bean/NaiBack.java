/*
 * Declares an empty class; an instance holds no data beyond its type.
 */
package com.melnetia.smallDvr.bean;

public class NaiBack {
}
