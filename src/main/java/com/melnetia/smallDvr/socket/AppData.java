/*
 * Process-wide holder that creates each helper (file data, file search, dialogs, command sender,
 * socket objects) on first request and then returns that same one. startDvrSocket starts a
 * DvrSocketManager listening on port 15678 and installs the static mHandler. When the manager sees
 * the cam it posts message 15678, and the handler asks the manager for the cam's address and opens
 * a GPDvrSocket connection to it. startWifiSocket skips the listening step and connects
 * GPDvrSocket straight to getWifiIp().
 */
package com.melnetia.smallDvr.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.file.AppDataFile;
import com.melnetia.smallDvr.file.SearchDvrFile;
import com.melnetia.smallDvr.file.SearchLocalFile;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.order.GPDvrGeneralAlertDialog;
import com.melnetia.smallDvr.order.GPDvrSearchDvrDeviceFileAlertDialog;
import com.melnetia.smallDvr.order.mstar.MstarSameOrder;

public class AppData {
    /**
     * The single instance, created on the first getInstanse call and kept for the life of the
     * process.
     */
    private static AppData mInstanse;
    private static String TAG = AppData.class.getSimpleName();
    private Context mContext;
    private AppDataFile mAppDataFile;
    private SearchLocalFile mSearchLocalFile;
    private SearchDvrFile mSearchDvrFile;
    private GPDvrSocket mGPDvrSocket;
    /**
     * The cam's own address on its Wi-Fi; the Java property smalldvr.device replaces it.
     */
    public static String getWifiIp() {
        return System.getProperty("smalldvr.device", "192.168.1.254");
    }
    private GPDvrSearchDvrDeviceFileAlertDialog mGPSearchDvrDeviceFileAlertDialog;
    private MstarSameOrder mMstarSameOrder;
    private GPDvrGeneralAlertDialog mGPDvrGeneralAlertDialog;

    /**
     * Equals both the port DvrSocketManager listens on and the message code it posts, so
     * handleMessage uses it to recognise the "cam found" message.
     */
    private static final int socketPort=15678;

    private AppData() {
        mContext = BaseApplication.getInstance();
    }


    public static AppData getInstanse() {
        if (mInstanse == null) {
            mInstanse = new AppData();
        }
        return mInstanse;
    }

    /**
     * DvrSocketManager reads this static field from its own background thread when a client
     * arrives, so it must be assigned before that first arrival.
     */
    public static Handler mHandler;
    private DvrSocketManager dvrSocketManager;
    private String clientIp;
    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
     * thread, and handleMessage then runs on that same thread.
     */
    @SuppressLint("HandlerLeak")
    public void startDvrSocket(String ssid) {
        if (mGPDvrSocket == null) {
            mGPDvrSocket = new GPDvrSocket(mContext);
        }
        if(dvrSocketManager==null){
            dvrSocketManager=new DvrSocketManager();
        }
        // Returns at once; the listening happens on a thread that initSocket starts.
        dvrSocketManager.initSocket(ssid);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == socketPort){
                    // Passing the same ssid makes getClientIp read the field that the chosen
                    // transport filled: the UDP sender's address or the peer of the last accepted
                    // TCP socket.
                    clientIp = dvrSocketManager.getClientIp(ssid);
                    Debug.e("debeuger002获取的IP=",clientIp);
                    mGPDvrSocket.conncetOld(clientIp,ssid);
                }
            }
        };
    }
    public void startWifiSocket(String ssid){
        if (mGPDvrSocket == null) {
            mGPDvrSocket = new GPDvrSocket(mContext);
        }
        // No discovery here: the connection goes straight to the fixed or property-supplied
        // address.
        mGPDvrSocket.conncetOld(getWifiIp(),ssid);
    }

    public AppDataFile getAppDataFile(Context context) {
        if (mAppDataFile == null) {
            // Holds the application context rather than the caller's, so the cached object does
            // not keep an Activity alive.
            mAppDataFile = new AppDataFile(context.getApplicationContext());
        }
        return mAppDataFile;
    }

    public GPDvrGeneralAlertDialog getGPDvrGeneralAlertDialog(Context context) {
        if (null == mGPDvrGeneralAlertDialog) {
            mGPDvrGeneralAlertDialog = new GPDvrGeneralAlertDialog(context.getApplicationContext());
        }

        return mGPDvrGeneralAlertDialog;
    }

    public MstarSameOrder getMstarSameOrder(Context context) {
        if (null == mMstarSameOrder) {
            mMstarSameOrder = new MstarSameOrder(context.getApplicationContext());
        }

        return mMstarSameOrder;
    }

    public SearchLocalFile getSearchLocalFile() {
        if (mSearchLocalFile == null) {
            mSearchLocalFile = new SearchLocalFile();
        }

        return mSearchLocalFile;
    }

    public SearchDvrFile getSearchDvrFile() {
        if (mSearchDvrFile == null) {
            mSearchDvrFile = new SearchDvrFile();
        }

        return mSearchDvrFile;
    }

    /**
     * The dialog is built with the first caller's context and reused, but each call gives it the
     * new handler. The shared file list is emptied first, so every search starts from an empty
     * list.
     */
    public void searchDvrFile(Context context, Handler handler) {
        if (mGPSearchDvrDeviceFileAlertDialog == null) {
            mGPSearchDvrDeviceFileAlertDialog = new GPDvrSearchDvrDeviceFileAlertDialog(context);
        }
        mGPSearchDvrDeviceFileAlertDialog.setHandler(handler);
        AppData.getInstanse().getAppDataFile(context).getFileInfoBeanList().clrAllFileData();
        mGPSearchDvrDeviceFileAlertDialog.searchDvrDeviceFile();
    }


}
