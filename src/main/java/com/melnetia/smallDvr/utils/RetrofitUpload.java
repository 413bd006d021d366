/*
 * Builds the part map for a multipart upload from a list of items, keeping the list's order. An
 * item with a file becomes a binary part (the file wins when both are set), an item with only a
 * text value becomes a UTF-8 text part, and an item with neither is left out.
 */
package com.melnetia.smallDvr.utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Retrofit 多文件上传：把 UploadBean 列表转成 @PartMap 用的 Map。
 * 文件部分的键写成 key"; filename="文件名，使 Retrofit 生成带 filename 的 Content-Disposition。
 */
public class RetrofitUpload {

    public static Map<String, RequestBody> getRequestBodyMap(List<UploadBean> list) {
        Map<String, RequestBody> map = new LinkedHashMap<>();
        if (list == null) {
            return map;
        }
        for (UploadBean bean : list) {
            if (bean.file != null) {
                // With key "photo" and file a.jpg the map key is photo"; filename="a.jpg. A later
                // item with the same key and file name replaces the earlier part but keeps its
                // place in the order.
                map.put(bean.key + "\"; filename=\"" + bean.file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), bean.file));
            } else if (bean.value != null) {
                map.put(bean.key, RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), bean.value));
            }
        }
        return map;
    }

    /**
     * 上传项：文件（file 不为空）或文本值
     */
    public static class UploadBean {
        private final String key;
        private final File file;
        private final String value;

        public UploadBean(String key, File file, String value) {
            this.key = key;
            this.file = file;
            this.value = value;
        }
    }
}
