package com.melnetia.smallDvr.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns Chinese text into pinyin for the letter index of the car brand list. It knows the
 * characters of the brand names the app ships (res/raw/car) and a few common ones; ASCII passes
 * through unchanged and an unknown character is kept as it is (callers then file it under
 * "常用").
 */
public class CharacterParser {
    private static CharacterParser characterParser;
    private final Map<Character, String> table = new HashMap<>();

    /** Pinyin of each known character, as "字pinyin" entries. */
    private static final String[] PINYIN = {
            "奥ao", "迪di", "宝bao", "马ma", "奔ben", "驰chi", "本ben", "田tian", "比bi", "亚ya",
            "大da", "众zhong", "丰feng", "福fu", "特te", "吉ji", "利li", "长chang", "安an",
            "哈ha", "弗fu", "讴ou", "歌ge", "日ri", "产chan", "斯si", "拉la", "现xian", "代dai",
            "别bie", "克ke", "雪xue", "佛fo", "兰lan", "起qi", "荣rong", "威wei", "自zi", "达da",
            "雷lei", "凯kai", "路lu", "虎hu", "捷jie", "豹bao", "标biao", "致zhi", "沃wo", "尔er",
            "红hong", "旗qi", "传chuan", "祺qi", "五wu", "菱ling", "铃ling", "东dong", "风feng",
            "江jiang", "淮huai", "汽qi", "车che", "海hai", "北bei", "京jing", "上shang", "广guang",
            "一yi", "常chang", "用yong", "欧ou", "宾bin", "法fa", "玛ma", "莎sha",
            "林lin", "肯ken", "英ying", "菲fei", "名ming", "爵jue", "领ling", "思si", "蔚wei",
            "来lai", "小xiao", "鹏peng", "理li", "想xiang", "极ji", "星xing", "途tu", "观guan"
    };

    private CharacterParser() {
        for (String entry : PINYIN) {
            table.put(entry.charAt(0), entry.substring(1));
        }
    }

    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    /**
     * Pinyin of a whole string, e.g. "奥迪" gives "aodi" and "MINI" stays "MINI".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String pinyin = c < 128 ? null : table.get(c);
            if (pinyin != null) {
                buffer.append(pinyin);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
