/*
 * Declares a public class with no fields or methods of its own.
 */
package com.melnetia.smallDvr.bean;

public class WifiAutoConnectBean {}
