/*
 * Builds the device command URL from the saved socket IP and the saved Wi-Fi name and passes it,
 * with the command parameters, to the inherited request method, which sends the results to the
 * receiver set in the constructor.
 */
package com.melnetia.smallDvr.http.dvr;

import android.text.TextUtils;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.socket.AppData;

import java.util.HashMap;

/**
 * httpRequest 请求接口
 * */
public class HttpRequestInterface extends BaseHttpRequestInterface {

	/**
	 * Overwritten by each httpRequest call; the Wi-Fi-IP value set here is only the starting
	 * value.
	 */
	private String nt96655Address = "http://" + AppData.getWifiIp() + "/";

	public HttpRequestInterface(IHttpDataRecevice httpDataReceiver) {
		setReceiveData(httpDataReceiver);
	}

	public void httpRequest(HashMap<String, String> paramsMap) {
		String ipAddress = SpUtils.getString(BaseApplication.getInstance(),"socket_ip");
		String wifiName=SpUtils.getString(BaseApplication.getInstance(),"wifi_name");
		// Without a saved socket IP no request is sent and the receiver gets nothing.
		if (TextUtils.isEmpty(ipAddress)) {
			return;
		}else{
			// The name is lowercased first, so the match ignores case; matching names use the
			// Config.cgi endpoint and all others use the server root.
			if(wifiName.toLowerCase().contains("xiaofangq")) {
				nt96655Address =  "http://"+ipAddress+"/cgi-bin/Config.cgi";
			}else{
				nt96655Address =  "http://"+ipAddress+"/";
			}
		}
		request(nt96655Address, paramsMap,false);
		Debug.e("指令=", nt96655Address + paramsMap.toString());
	}
	public void httpRequest( ) {
		String ipAddress = SpUtils.getString(BaseApplication.getInstance(),"socket_ip");
		// The firmware-flash URL is built without the empty-IP check used by the other overload.
		nt96655Address = "http://"+ipAddress+"/cgi-bin/FWupload.cgi?action=flash";
		request(nt96655Address, null,false);
		Debug.e("指令=", nt96655Address );
	}

}
