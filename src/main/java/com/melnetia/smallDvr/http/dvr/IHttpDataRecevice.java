/*
 * Defines the callback contract for delivering an HTTP result: ReceiveMsgType is a status whose
 * short wire code converts both ways, and ResponseObj carries that status with the raw JSON text
 * and an info string. A caller fills a ResponseObj through its setters and passes it to
 * onMsgReceiver.
 */
package com.melnetia.smallDvr.http.dvr;

public interface IHttpDataRecevice{

    enum ReceiveMsgType {
        VERSIONLOW("version_low"),       // 版本不匹配
        OFFLINE("off_line"),          // 离线
        OK("ok"),                    // 成功
        FAILED("failed"),              // 失败
        TIMEOUT("timeout"),           // 超时
        NOT_FOUND("not_found"),     // 未找到
        SERVER_ERROR("server_error"),  // 服务器错误
        JSON_ERROR("json_error"),   // json 错误
        JSON_DATA("json_data");     // json 数据

        private String TypeCode;

        private ReceiveMsgType(String TCode) {
            TypeCode = TCode;
        }

        /**
         * Returns the wire code rather than the constant name, so concatenating a type into a
         * string gives e.g. "off_line" instead of OFFLINE.
         */
        public String toString() {
            return TypeCode;
        }

        /**
         * Scans every constant and compares stored codes, so "timeout" yields TIMEOUT, while an
         * unknown code or null yields null and callers must check for it.
         */
        public static ReceiveMsgType getMsgType(String mCode) {

            for (ReceiveMsgType t : ReceiveMsgType.values()) {
                if (t.TypeCode.equals(mCode))
                    return t;
            }
            return null;
        }
    }

    void onMsgReceiver(ResponseObj ros);

     class ResponseObj {
        private IHttpDataRecevice.ReceiveMsgType msgType;
        private String jsonStr;
        private String info;

        public IHttpDataRecevice.ReceiveMsgType getMsgType() {
            return msgType;
        }

        public void setMsgType(IHttpDataRecevice.ReceiveMsgType msgType) {
            this.msgType = msgType;
        }

        public String getJsonStr() {
            return jsonStr;
        }

        public void setJsonStr(String jsonStr) {
            this.jsonStr = jsonStr;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
