/*
 * Downloads the thumbnail of one recorder file from the device's /thumb path and caches it in the
 * temp folder as name plus ".png". It returns false when the cached file exists or any step
 * throws, and true once the bitmap has been saved.
 */
package com.melnetia.smallDvr.http.dvr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.socket.AppData;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpMstarThumbnail {
	private static String TAG="HttpMstarThumbnail";
	public static boolean downloadThumbnail(FileInfoBean info){
		String name=info.getName();
		String path=FileHelper.TEMP_FOLDER_PATH+name+".png";
		if(new File(path).exists()){
			return false;
		}
		String ipAddress=SpUtils.getString(BaseApplication.getInstance(), "socket_ip");
		String url = "";
		if (!TextUtils.isEmpty(ipAddress)){
			// Removes every "/SD" from the file path, so "/SD/Normal/a.mp4" becomes the URL path
			// "/thumb/Normal/a.mp4". The host is the saved socket IP if there is one, otherwise
			// the Wi-Fi IP.
			url="http://"+ipAddress+"/thumb"+info.getfPath().replace("/SD", "");
		}else{
			url="http://"+AppData.getWifiIp()+"/thumb"+info.getfPath().replace("/SD", "");
		}
		Log.e(TAG,"url = "+url);
		InputStream inputStream = null;
		try {
			HttpGet request = new HttpGet(url);
		    // A blocking request; any exception, including a failed decode or save, is caught and
		    // gives false.
		    HttpResponse response = new DefaultHttpClient().execute(request);
		    HttpEntity httpEntity=response.getEntity();
		    BufferedHttpEntity bufferedHttpEntity =new BufferedHttpEntity(httpEntity);
		    inputStream=bufferedHttpEntity.getContent();
			Bitmap bitmap= BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			FileHelper.saveBitmap(path,bitmap);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return false;
	}
}
