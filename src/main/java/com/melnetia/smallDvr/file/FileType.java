/*
 * Lists the sources a played file can come from; each constant holds a fixed string that getValue
 * returns.
 */
package com.melnetia.smallDvr.file;

/**
 * 播放文件的来源：TYPE 为 Intent 里的键，DVR 为记录仪文件，LOCAL 为本地文件
 */
public enum FileType {

    TYPE("file_type"),
    DVR("dvr"),
    LOCAL("local");

    private final String value;

    FileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
