/*
 * A mutable holder for one parsed response envelope plus the raw response text. now and code can
 * be set but have no getters.
 */
package com.melnetia.smallDvr.http.app;

/**
 * 项目名称：smallDvr
 * 类描述：http请求返回数据 {status, now, info, code, data}，jsonStr 为原始返回文本
 */
public class XfDvrHttpBean {

    private String status;
    private String now;
    private String info;
    private String code;
    private String jsonStr;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    /**
     * Shows status, info and jsonStr only; now and code are left out.
     */
    @Override
    public String toString() {
        return "XfDvrHttpBean{status='" + status + "', info='" + info + "', jsonStr='" + jsonStr + "'}";
    }
}
