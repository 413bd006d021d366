/*
 * Fetches a thumbnail for a recorder file given as a backslash-separated path and caches it as a
 * PNG in the temp folder. The host is the saved socket IP or, failing that, the Wi-Fi IP. It
 * returns true only when it downloaded and saved a new image, and false both when a cached copy
 * exists and when anything throws.
 */
package com.melnetia.smallDvr.http.dvr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.socket.AppData;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloadDvrThumbnail {
	private static String TAG="HttpDownloadDvrThumbnail";
	public static boolean downloadThumbnail(String filePathName){
		// Drops everything up to and including the first backslash and splits the rest on
		// backslashes, so "\DCIM\MOVIE\a.mp4" gives ["DCIM","MOVIE","a.mp4"]. Input with no
		// backslash keeps the whole string, because indexOf returns -1.
		String[] filePathNames = filePathName.substring(filePathName.indexOf("\\")+1, filePathName.length()).split("\\\\");//去掉多余的第一个斜杠
		String name=null;
		// Both branches take the last segment, here "a.mp4".
		if(filePathNames.length==1){
			name=filePathNames[0];
		}else{
			name=filePathNames[filePathNames.length-1];
		}
		String netPath="";
		// Joins the segments with forward slashes to form the URL path, here "DCIM/MOVIE/a.mp4".
		for (int i = 0; i < filePathNames.length; i++) {
			if(i==0){
				netPath+=filePathNames[i];
			}else{
				netPath+="/"+filePathNames[i];
			}
		}
		// The cache key is the file name alone, so files with the same name in different folders
		// share one thumbnail.
		String path=FileHelper.TEMP_FOLDER_PATH+name+".png";
		if(new File(path).exists()){
			return false;
		}
		String ipAddress=SpUtils.getString(BaseApplication.getInstance(), "socket_ip");
		String url = "";
		if (!TextUtils.isEmpty(ipAddress)){
			url="http://"+ipAddress;
		}else{
			url="http://"+AppData.getWifiIp();
		}
		InputStream inputStream = null;
		try {
			HttpGet request = new HttpGet(url+"/"+netPath+"?custom=1&cmd=4001");
		    // The request blocks until the device answers, so it has to run off the UI thread.
		    HttpResponse response = new DefaultHttpClient().execute(request);
		    HttpEntity httpEntity=response.getEntity();
		    BufferedHttpEntity bufferedHttpEntity =new BufferedHttpEntity(httpEntity);
		    inputStream=bufferedHttpEntity.getContent();
			Bitmap bitmap=BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			FileHelper.saveBitmap(path,bitmap);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}  	
		return false;
	}
}
