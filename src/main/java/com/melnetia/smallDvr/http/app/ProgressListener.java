package com.melnetia.smallDvr.http.app;

/**
 * Description:进度监听
 */
public interface ProgressListener {
	/**
	 * @param read_length 已经读了的大小
	 * @param file_length 文件总大小
	 * @param done        是否结束
	 */
	public void onProgress(long read_length, long file_length, boolean done);
}
