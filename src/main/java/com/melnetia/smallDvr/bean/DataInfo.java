/*
 * Declares only the nested DataBean, whose three string fields url, version and intro are filled
 * from keys of the same names and exposed through getter/setter pairs.
 */
package com.melnetia.smallDvr.bean;

/**
 * App 版本检查返回（api4/public/version）：data{url, version, intro}
 */
public class DataInfo {

    /**
     * The version stays a string; nothing here compares versions.
     */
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
