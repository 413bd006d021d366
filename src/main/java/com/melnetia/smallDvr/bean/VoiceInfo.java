/*
 * Holds two strings, PathSize and Times, set together by the constructor and read or replaced one
 * at a time.
 */
package com.melnetia.smallDvr.bean;

public class VoiceInfo {

	private String PathSize;
    private String Times;

	public VoiceInfo(String PathSize, String Times)
	{
		this.PathSize = PathSize;
		this.Times = Times;
	}

	public String getPathSize() {
		return PathSize;
	}

	public void setPathSize(String pathSize) {
		PathSize = pathSize;
	}

	public String getTimes() {
		return Times;
	}

	public void setTimes(String times) {
		Times = times;
	}
}
