package com.melnetia.smallDvr.bean;

/**
 * 固件版本检查返回（api4/public/version, appname=固件名）：data{url, version, intro}
 */
public class OtaInfo {

    public static class DataBean {
        private String url;
        private String version;
        private String intro;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
