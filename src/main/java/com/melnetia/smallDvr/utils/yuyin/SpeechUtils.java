/*
 * Keeps one speech recognizer running continuously and turns recognized phrases into device
 * actions. The constructor creates the asr EventManager, registers a listener and loads the
 * offline grammar. start() then sends asr.start with cached offline parameters. The listener logs
 * each engine event, passes every asr.partial result to reStart, and calls start() again on
 * asr.exit. reStart matches the text against groups of phrases and either calls the registered
 * SpeechResult, sends a DVR command through AppData, or posts an IsLzBean on EventBus, cancelling
 * and restarting recognition around the action. While the isIng flag is true, set by setZhiboing
 * or releaseSpeech, start() does not launch recognition.
 */
package com.melnetia.smallDvr.utils.yuyin;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.bean.IsLzBean;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.socket.AppData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechUtils {
    private static final String TAG = SpeechUtils.class.getSimpleName();
    /**
     * Engine handle used by every send call. It is created in initListener, so it must exist
     * before loadOfflineEngine or start runs.
     */
    private EventManager asr;
    private long startSpeakTime;
    private long stopSpeakTime;
    private JSONObject offlineParams;
    /**
     * When true, start() returns without sending asr.start, which also stops the restart after
     * asr.exit and after each matched command.
     */
    private boolean isIng;
    private SpeechResult mSpeechResult;
    private static SpeechUtils instance;

    public static SpeechUtils getInstance(){
        if (instance==null){
            // Built on first call; releaseSpeech clears this field so the next call creates a new
            // engine and listener.
            instance = new SpeechUtils();
        }
        return instance;
    }

    private SpeechUtils() {
        // Order matters: initListener creates asr, which loadOfflineEngine uses to send
        // asr.kws.load.
        initListener();
        loadOfflineEngine();
    }

    // 加载离线资源
    private void loadOfflineEngine() {
        Map<String, Object> offlineParams = new LinkedHashMap<String, Object>();
        offlineParams.put("decoder", 2);
        offlineParams.put("grammar", "assets://baidu_speech_grammar.bsg"); // 设置离线文法规则文件
        String json = null;
        json = new JSONObject(offlineParams).toString();
        asr.send("asr.kws.load", json, null, 0, 0);
    }

    public void start() {
        if (isIng) {
            return;
        }
        String json = getOfflineParams().toString();
        asr.send("asr.start", json, null, 0, 0);
        Debug.e(TAG,"启动识别，输入参数：" + json);
    }

    // 注册输出事件
    private void initListener() {
        // 初始化EventManager对象
        asr = EventManagerFactory.create(BaseApplication.getInstance(), "asr");
        // 注册回调事件
        EventListener eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                String logTxt = "";
                if (name.equals("asr.ready")) {
                    // 引擎准备就绪，可以开始说话
                    logTxt += "引擎准备就绪，可以开始说话";
                } else if (name.equals("asr.begin")) {
                    // 检测到用户的已经开始说话
                    logTxt += "检测到用户的已经开始说话";
                    startSpeakTime = System.currentTimeMillis();
                } else if (name.equals("asr.end")) {
                    // 检测到用户的已经停止说话
                    logTxt += "检测到用户的已经停止说话" + params;
                    // The duration is taken before stopSpeakTime is updated; stopSpeakTime is read
                    // later to time how long the final result took after speech ended.
                    logTxt = logTxt + ", during:" + getDuring();
                    stopSpeakTime = System.currentTimeMillis();
                } else if (name.equals("asr.partial")) {
                    logTxt = null;
                    try {
                        JSONObject  param= new JSONObject(params);
                        String results_type = param.getString("result_type");
                        // For final results reStart receives the whole log line, so the phrase
                        // matching runs over best_result and also over the raw JSON appended after
                        // it.
                        if ("final_result".equals(results_type)) {
                            String best_result = param.getString("best_result");

                            logTxt = "最终识别结果：" + best_result;

                            logTxt += ", json:" + params; // 识别结果的完整json串
                            logTxt += ", during:" + getDuring();

                            reStart(logTxt);

                            long stopSpeakTime = System.currentTimeMillis();
                            Debug.e(TAG,"解析结果：" + best_result + "\n录音结束到解析，耗时：" + (stopSpeakTime - SpeechUtils.this.stopSpeakTime));
                        } else if ("nlu_result".equals(results_type)) { //语义解析
                            // Semantic results are read from the data payload bytes at offset and
                            // length, not from params.
                            logTxt = "语义解析结果：" + new String(data, offset, length);
                            logTxt += ", during:" + getDuring();

                            reStart(logTxt);


                        } else {
                            // Interim results are matched too, with the raw params JSON as text,
                            // so a command can fire before the speaker stops.
                            logTxt = "临时识别结果：" + params;
                            logTxt += ", during:" + getDuring();
                            reStart(logTxt);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("asr.finish")) {
                    // 识别结束
                    logTxt += "识别结束" + params;
                    logTxt += ", during:" + getDuring();
                } else {
                    logTxt += "onEvent: " + name;
                    if ("asr.exit".equals(name)) {// 引擎退出后重新启动识别
                        // Restart after the engine exits; skipped while isIng is true.
                        start();
                    }
                }
                Debug.e(TAG,logTxt);
            }
        };
        asr.registerListener(eventListener);
    }

    /**
     * The checks form an else-if chain, so only the first matching group acts: text containing
     * both 拍照 and 静音 only triggers the photo callback. Each group cancels the running session,
     * performs its action and calls start() again; text matching no group leaves the session
     * running.
     */
    private void reStart(String bestResult) {
        if (bestResult.contains( "拍照")
                || bestResult.contains("抓拍")
                || bestResult.contains( "牌照")
                || bestResult.contains("还早")
                || bestResult.contains("海藻")
                || bestResult.contains("拍一个")
                || bestResult.contains( "拍个"))
        {
            cancel();
            if (mSpeechResult != null) {
                mSpeechResult.isPz();
            }
            start();

        }else if (bestResult.contains( "静音")
                || bestResult.contains("静姨")
                || bestResult.contains( "金鹰"))
        {
            cancel();
            if (mSpeechResult != null) {
                mSpeechResult.isJy();
            }
            start();
        }else if (bestResult.contains( "西平")
                || bestResult.contains("息屏")
                || bestResult.contains("关闭屏")
                || bestResult.contains("关闭平")
                || bestResult.contains( "关平")
                || bestResult.contains("关屏")
                || bestResult.contains( "视频")
                || bestResult.contains( "西坪")
                || bestResult.contains( "关屏")
                || bestResult.contains( "黑屏")
                || bestResult.contains( "黑平")
                || bestResult.contains( "极品"))
        {
            cancel();
            // Screen-off phrases send DVR command 8015 with argument 0; the screen-on group below
            // sends the same command with 1.
            AppData.getInstanse().getGPDvrGeneralAlertDialog(BaseApplication.getInstance()).sendDvrCmd(8015, 0);
            start();
        }else if (bestResult.contains( "开平")
                || bestResult.contains("开屏")
                || bestResult.contains("开瓶")
                || bestResult.contains( "开苹")
                || bestResult.contains( "梁平")
                || bestResult.contains( "开瓶")
                || bestResult.contains( "打开平")
                || bestResult.contains( "开坪")
                || bestResult.contains( "两瓶")
                || bestResult.contains( "亮屏")
                || bestResult.contains( "亮平")
                || bestResult.contains( "凉皮")
                || bestResult.contains( "梁平")
                || bestResult.contains( "两瓶"))
        {
            cancel();
            AppData.getInstanse().getGPDvrGeneralAlertDialog(BaseApplication.getInstance()).sendDvrCmd(8015, 1);
            start();
        }else if (bestResult.contains( "打开录制")
                || bestResult.contains("开始录制")
                || bestResult.contains("开启root")
                || bestResult.contains( "开启录制")) {
            cancel();
            // Recording phrases post IsLzBean(1) on the default EventBus; the stop-recording group
            // posts IsLzBean(0).
            EventBus.getDefault().post(new IsLzBean(1));
            start();
        }else if (bestResult.contains( "关闭root")
                || bestResult.contains("停止录制")
                || bestResult.contains("关闭录制")) {
            cancel();
            EventBus.getDefault().post(new IsLzBean(0));
            start();
        }
    }

    private long getDuring() {
        // Milliseconds since the last asr.begin; before any asr.begin has arrived, startSpeakTime
        // is 0, so this returns the current epoch time.
        return System.currentTimeMillis() - startSpeakTime;
    }


    // 离线识别参数
    private JSONObject getOfflineParams() {
        // Built once and cached; later start() calls reuse the same object.
        if (offlineParams == null) {
            try {
                offlineParams = new JSONObject();
                offlineParams.put("decoder", 2);
                offlineParams.put("grammar","assets:///baidu_speech_grammar.bsg"); // 设置离线文法规则文件
                offlineParams.put("accept-audio-volume",false);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return offlineParams;
    }

    private void stop() {
        asr.send("asr.stop", null, null, 0, 0);
    }

    public  void cancel() {
        asr.send("asr.cancel", "{}", null, 0, 0);
    }

    public interface SpeechResult {
        void isJy();    //静音

        void isPz();    //拍照
    }

    public void releaseSpeech() {
        // Setting isIng first keeps the asr.exit handler and later start() calls from restarting
        // recognition on this instance after it is released.
        isIng = true;
        cancel();
        asr.send("asr.kws.unload",null,null,0,0);
        instance = null;
    }
    public void setZhiboing(boolean isZhiboing){
        this.isIng = isZhiboing;
        // true cancels the current session and blocks start(); false clears the block and starts
        // recognition again.
        if (isZhiboing){
            cancel();
        }else {
            start();
        }
    }
    public void setSpeech(SpeechResult speechResult) {
        mSpeechResult = speechResult;
    }
}
