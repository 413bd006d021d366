package com.melnetia.smallDvr.utils;

import com.melnetia.smallDvr.R;

/**
 * The chat emoticons (tag text such as "[微笑]" and its picture) and the default live titles.
 */
public class PhotoImg {

    /**
     * Titles picked at random when a live is started without one.
     */
    public static String[] random = {
            "一起看看路上的风景",
            "行车记录直播中",
            "带你看看我这边的路况",
            "在路上，欢迎围观",
            "今天的路况怎么样",
            "开车的日常"
    };

    private static final String[] IMG_NAMES = {
            "[微笑]", "[大笑]", "[害羞]", "[调皮]", "[酷]", "[惊讶]",
            "[流泪]", "[生气]", "[晕]", "[再见]", "[赞]", "[爱心]"
    };

    private static final int[] IMGS = {
            R.drawable.utils_face_01, R.drawable.utils_face_02, R.drawable.utils_face_03,
            R.drawable.utils_face_04, R.drawable.utils_face_05, R.drawable.utils_face_06,
            R.drawable.utils_face_07, R.drawable.utils_face_08, R.drawable.utils_face_09,
            R.drawable.utils_face_10, R.drawable.utils_face_11, R.drawable.utils_face_12
    };

    /**
     * Emoticon pictures, in the order of getImgs().
     */
    public static int[] getImg() {
        return IMGS;
    }

    /**
     * Emoticon tags as typed into a message, in the order of getImg().
     */
    public static String[] getImgs() {
        return IMG_NAMES;
    }

    /**
     * Picture of an emoticon tag, or 0 for an unknown tag.
     */
    public static int getIdAsName(String name) {
        for (int i = 0; i < IMG_NAMES.length; i++) {
            if (IMG_NAMES[i].equals(name)) {
                return IMGS[i];
            }
        }
        return 0;
    }
}
