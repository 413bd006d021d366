/*
 * Drives a native MP4 editing task built from a source and destination path and start and end
 * times. create makes a native editor for one task, destroying any earlier one first; cancel and
 * pause forward to it and return false when none exists, and release frees it. Native code holds a
 * weak reference and reports through postEventFromNative, which hands the code to an EventHandler
 * on the constructing thread's looper, or the main looper, for the NotifyCallback.
 */
package com.melnetia.smallDvr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class mp4edit {

    static {
        System.loadLibrary("mp4edit");
    }
    //节点指针
    private long editor = 0;
    //消息回调
    private NotifyCallback mNotifyCallback = null;
    //事件回调
    private EventHandler mEventHandler = null;


    /**
     * No native object is made here; until create succeeds, cancel and pause return false.
     */
    public mp4edit() {

        Looper looper;

        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

    }

    public void release() {
        if (editor != 0) {
            editorDestroy(editor);
            editor = 0;
        }
    }

    public boolean create(String srcUrl,String dstUrl,int startTime,int endTime) {
        if (editor != 0) {
            editorDestroy(editor);
            editor = 0;
        }
        editor = editorCreate(new WeakReference<Object>(this),srcUrl,dstUrl,startTime,endTime);
        // A handle of 0 means the native editor could not be made; any earlier editor is already
        // gone, so the object is left empty.
        if (editor == 0)
        {
            return false;
        }
        return true;
    }

    public final void setNotifyCallback(NotifyCallback l) {
        mNotifyCallback = l;
    }


    public boolean cancel() {
        if (editor != 0) {
            return editorCancel(editor);
        }

        return false;
    }


    public boolean pause(boolean enable) {
        if (editor != 0) {
            // enable is passed through as editorPause's pause argument.
            return editorPause(editor,enable);
        }

        return false;
    }


    public class MessageType {
        /**
         * Codes delivered as what: 0 success, 1 failure, 2 cancelled, 3 a one-percent progress
         * step.
         */
        public static final int TASK_SUCCESS            = 0;
        public static final int TASK_FAILED             = 1;
        public static final int TASK_CANCELLED          = 2;
        public static final int TASK_STEP_ONE_PERCENT   = 3;
    }



    // 创建编辑器
    private static native long editorCreate(Object weak_thiz,String srcUrl,String dstUrl,int startTime,int endTime);

    // 编辑器销毁
    private static native boolean editorDestroy(long mEditor);

    private static native boolean editorCancel(long mEditor);

    private static native boolean editorPause(long mEditor, boolean pause);

    // 事件回调
    private static void postEventFromNative(Object weak_thiz, int what, int arg1, int arg2, Object obj) {
        mp4edit editor = (mp4edit) ((WeakReference) weak_thiz).get();
        if (editor == null) {
            return;
        }

        if (editor.mEventHandler != null) {
            Message msg = editor.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            editor.mEventHandler.sendMessage(msg);
        }
    }



    /**
     * 事件处理器
     */
    private class EventHandler extends Handler {
        private mp4edit editor = null;

        public EventHandler(mp4edit obj, Looper looper) {
            super(looper);
            editor = obj;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mNotifyCallback != null) {
                // Only what and this editor reach the callback; the arg1, arg2 and obj sent by
                // native code are not passed on.
                mNotifyCallback.onNotify(msg.what, editor);
            }
        }
    }

    public interface NotifyCallback {
        //原生层事件通过此接口通知
        public void onNotify(int what, mp4edit editor);
    }
}
