/*
 * Declares one callback, mSetText, that hands a text string to its implementer.
 */
package com.melnetia.smallDvr.qiniu;

public interface UploadSetText {
	/**
	 * 更改tv的状态接口
	 * 
	 * **/
	public void mSetText(String text);

}
