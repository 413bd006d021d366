/*
 * Writes the stack trace of each uncaught exception to a log file, then passes the exception on to
 * the handler that was the default when this one was constructed. uncaughtException prints the
 * trace and each nested cause into a string, and saveLog writes it under
 * FileHelper.VIDEO_CASH_FILE_PATH. Because the earlier handler runs afterwards, normal crash
 * handling still follows the logging. Construct this before installing it, so it captures the
 * earlier handler rather than itself.
 */
package com.melnetia.smallDvr;

import android.content.Context;

import com.melnetia.smallDvr.file.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler{
  

      private Thread.UncaughtExceptionHandler mDefaultHandler; //系统默认的处理异常的类
    private Context mContext; 

    public MyCrashHandler(Context mContext) {
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();   //获取系统默认的UncaughtException处理器
        this.mContext = mContext;
    }  


    /**
     * 当UncaughtException发生时候会转入该重写方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging runs first; the saved handler then receives the same thread and throwable, and
        // is skipped when none was set.
        caughtException(ex);
        if(mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void caughtException(Throwable ex) {
        //获取捕获的异常信息
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        //循环打印异常信息
        while(cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        //在此就可以对result自定义处理了
        saveLog(result);
        printWriter.close();
    }

    /**
     * 保存异常日志
     * 
     */
    private void saveLog(String exceptionInfo) {
        // The name is the time as yyyy-MM-dd-HH-mm-ss, then the current millisecond remainder (0
        // to 999), then .log, so crashes within the same second usually get different files.
        String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "-" + (System.currentTimeMillis() % 1000) + ".log";
        String path = FileHelper.VIDEO_CASH_FILE_PATH;
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // Any write failure is caught and printed, so the crash path still reaches the saved
            // handler.
            fos = new FileOutputStream(path + File.separator + fileName);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
            StringBuffer sb = new StringBuffer();
            sb.append(exceptionInfo);
            writer.write(sb.toString());
            writer.close();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closes the stream when the writer wasn't reached or failed; after writer.close, this
            // second close has no effect.
            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }  

}
