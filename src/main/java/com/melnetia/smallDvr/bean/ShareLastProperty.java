/*
 * Persists Serializable objects in a private SharedPreferences file by Java-serializing them and
 * storing the bytes as Base64 text, and reads them back the same way. Typed put/get pairs wrap
 * writeObject and readObject under fixed keys, mostly for lists of city, state and province names
 * and ids; a separate int status is stored directly. Every instance shares one static
 * SharedPreferences handle that the constructor assigns, so an instance must be created before the
 * static status methods are called.
 */
package com.melnetia.smallDvr.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 用SharedPreferences保存数据，对象经序列化后以base64编码的String形式存储
 */
public class ShareLastProperty {

    /**
     * Shared by every instance and by the static methods. It is null until the first construction,
     * and each later construction reassigns it to the same file.
     */
    static SharedPreferences sharedPreferences;

    public static final String LOCATION = "location";

    /**
     * Keys under which values are stored. Changing a key's text leaves data saved under the old
     * text unreachable.
     */
    public static final String DIDI_A_CARINFO = "didi_a_carinfo_key";
    public static final String DIDI_A_TIME = "didi_a_time_key";
    public static final String DIDI_STARTLOACTION = "didi_express_startlocation_key";
    public static final String DIDI_ENDLOCATION = "didi_express_endlocation_key";
    public static final String DIDI_A_BAOXIANDETAIL = "didi_a_baoxiandetail_key";
    public static final String DIDI_A_BAOXIANDETAIL_JSON = "didi_a_baoxiandetail_json";
    public static final String DIDI_A_BAOXIANCHOOSE = "didi_a_baoxianchoose_key";
    public static final String DIDI_A_BAOXIANCOMPLANY = "didi_a_baoxiancomplany_key";
    public static final String DIDI_S_CITY = "didi_s_city_key";
    public static final String DIDI_S_CARINFO = "didi_s_carinfo_key";
    public static final String DIDI_S_TIME = "didi_s_time_key";
    public static final String DIDI_R_LOCTION = "didi_r_key";
    public static final String DIDI_R_SELECTCARINFO = "didi_r_selectcarinfo_key";
    public static final String DIDI_E_LOCTION = "didi_e_key";
    public static final String DIDI_E_SELECTCARINFO = "didi_e_selectcarinfo_key";
    public static final String DIDI_I_COLLECTCITY = "didi_i_collectcity_key";
    public static final String DIDI_I_TRUCKTYPE = "didi_i_trucktype_key";
    public static final String DIDI_I_SENDGOODSLOCTION = "didi_i_sendgoods_key";
    public static final String DIDI_T_TRUCKTYPE = "didi_t_trucktype_key";
    public static final String DIDI_G_SENDGOODSLOCTION = "didi_g_sendgoods_key";
    public static final String DIDI_G_GETGOODSLOCTION = "didi_g_getgoods_key";
    public static final String DIDI_D_CITY = "didi_d_city_key";
    public static final String DIDI_C_CARINFO = "didi_c_carinfo_key";
    public static final String DIDI_C_BUDGET = "didi_c_budget_key";
    public static final String DIDI_C_CARUSE = "didi_c_caruse_key";
    public static final String DIDI_C_CARFUKUAN = "didi_c_carfukuan_key";
    public static final String DIDI_B_DEPARTURE = "didi_b_departure_key";
    public static final String DIDI_B_DESTNATION = "didi_b_destnation_key";
    public static final String DIDI_B_CARTYPE = "didi_b_cartype_key";

    //城市选择
    public static final String DIDI_CITYSELECT = "didi_cityselect";
    public static final String DIDI_CITYSELE = "didi_cityselectzhi";
    public static final String DIDI_STATESELE = "didi_stateselectzhi";
    public static final String DIDI_PROVINCENAME = "didi_provincename";
    public static final String DIDI_PROVINCEID = "didi_provincenid";
    public static final String DIDI_CITYSELE_HAS_CAR = "didi_cityselectzhi_has_goods";
    public static final String DIDI_CITYSELE_HAS_CAR_ID = "didi_cityselectzhi_id_has_car";
    public static final String DIDI_CITYSELE_ID = "didi_cityselectzhi_id";
    public static final String DIDI_STATESELE_ID = "didi_stateselectzhi_id";
    public static final String DIDI_EXPRESS_OFTENADDR = "didi_e_oftenaddr";

    /**
     * Opens the app-private file "sharelastproperty" and puts the handle in the static field
     * rather than in a per-instance one.
     */
    public ShareLastProperty(Context context) {
        sharedPreferences = context.getSharedPreferences("sharelastproperty", Context.MODE_PRIVATE);
    }

    /**
     * 将任何对象保存到SharedPrefrences中
     * 该方法会直接将Object保存到SharedPreferences中
     *
     * @param key
     * @param obj
     */
    public void putObject(String key, Object obj) {
        // A null object is ignored rather than stored, so any previous value under the key
        // remains; removeObject is the way to clear it.
        if (obj == null) {
            return;
        }
        writeObject(key, obj);
    }

    /**
     * 从SharedPreferences中获取读取的对象
     *
     * @param key
     * @return
     */
    public Object getObject(String key) {
        return readObject(key);
    }

    /**
     * 移除key中存储的数据
     *
     * @param key
     */
    public void removeObject(String key) {
        // Null or empty keys are ignored and nothing is removed.
        if (key == null || "".equals(key)) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // commit writes synchronously and blocks until the change is saved.
        editor.commit();
    }


    //保存城市名称列表
    public void putpropertyforCityzengshilist(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        // getCityzengshilist reads this back under the same key. The other list setters pair with
        // their getters in the same way, and each ignores a null list.
        writeObject(DIDI_CITYSELE, propertylist);
    }

    //保存省份名称
    public void putpropertyforProvincename(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject(DIDI_PROVINCENAME, propertylist);
    }

    //保存省份ID
    public void putpropertyforProvinceid(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject(DIDI_PROVINCEID, propertylist);
    }

    //保存有车城市列表
    public void putpropertyforCityzengshilistforHascar(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject(DIDI_CITYSELE_HAS_CAR, propertylist);
    }

    //保存州列表
    public void putpropertyforStatezengshilist(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject(DIDI_STATESELE, propertylist);
    }


    /**
     * Uses a literal key rather than a constant, so getLastCarTypeNameList must use identical
     * text.
     */
    public void putPropertyForLastCarTypeNameList(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject("car_type_name_last_selected", propertylist);
    }

    public void putPropertyOrderIdAndTimeList(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject("orderid_and_time", propertylist);
    }

    public List<String> getOrderIdAndTimeList() {
        // The cast is unchecked. The element type is not verified, but a stored object that is not
        // a List fails here with an uncaught ClassCastException. An absent or unreadable value
        // comes back as null.
        return (List<String>) readObject("orderid_and_time");
    }


    public List<String> getLastCarTypeNameList() {
        return (List<String>) readObject("car_type_name_last_selected");
    }

    public void putPropertyForLastCarTypeIdList(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject("car_type_id_last_selected", propertylist);
    }

    public List<String> getLastCarTypeIdList() {
        return (List<String>) readObject("car_type_id_last_selected");
    }


    //获取城市名称集合
    public List<String> getCityzengshilist() {
        return (List<String>) readObject(DIDI_CITYSELE);
    }

    //获取省份名称
    public List<String> getProvincenamelist() {
        return (List<String>) readObject(DIDI_PROVINCENAME);
    }

    //获取省份ID
    public List<String> getProvinceidlist() {
        return (List<String>) readObject(DIDI_PROVINCEID);
    }

    //获取有车城市名集合
    public List<String> getCityzengshilistforhascar() {
        return (List<String>) readObject(DIDI_CITYSELE_HAS_CAR);
    }

    //获取州列表
    public List<String> getStatezengshilist() {
        return (List<String>) readObject(DIDI_STATESELE);
    }

    //存城市ID
    public void putpropertyforCityzengshiIdList(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject(DIDI_CITYSELE_ID, propertylist);
    }

    //存有车城市ID
    public void putpropertyforCityzengshiIdListforHascar(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject(DIDI_CITYSELE_HAS_CAR_ID, propertylist);
    }

    //存州ID
    public void putpropertyforStatezengshiIdList(List<String> propertylist) {
        if (propertylist == null) {
            return;
        }
        writeObject(DIDI_STATESELE_ID, propertylist);
    }

    //取出城市ID
    public List<String> getCityzengshiIdList() {
        return (List<String>) readObject(DIDI_CITYSELE_ID);
    }

    //取出有车城市ID
    public List<String> getCityzengshiIdListforHascar() {
        return (List<String>) readObject(DIDI_CITYSELE_HAS_CAR_ID);
    }


    //取出州ID
    public List<String> getStatezengshiIdList() {
        return (List<String>) readObject(DIDI_STATESELE_ID);
    }


    /**
     * 将Object对象序列化后保存到sharePreferense的一个String里面
     *
     * @param key
     * @param obj
     */
    private void writeObject(String key, Object obj) {
        // Serialization needs obj and everything it references to be Serializable. Otherwise a
        // NotSerializableException, which is an IOException, is printed and nothing is stored.
        try {
            // 创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(obj);
            // 将字节流编码成base64的字符串
            String objectVal = new String(Base64.encodeBase64(baos.toByteArray()));
            // Base64 text is used because SharedPreferences stores strings, not raw bytes. The new
            // string replaces any earlier value under the key.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, objectVal);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将String值的sharePreferense 转换成obj
     *
     * @param key
     * @return 返回对象，失败时为null
     */
    private Object readObject(String key) {
        // Reverses writeObject: Base64 text to bytes to an object. Any failure, including an
        // absent key or a stored class that no longer matches, is caught and gives null.
        try {
            String objectVal = sharedPreferences.getString(key, "");
            byte[] buffer = Base64.decodeBase64(objectVal.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            // Reading from a fresh stream over the decoded bytes means each call deserializes a
            // new object graph rather than returning a shared cached instance.
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存状态值
     *
     * @param status
     */
    public static void setStatus(int status) {
        // Stored as a plain int under "status", outside the serialization path; this uses the
        // static handle, so an instance must exist first.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("status", status);
        editor.commit();
    }

    /**
     * 获取状态值，默认为0
     */
    public static int getStatus() {
        // Returns 0 when no status has been saved.
        return sharedPreferences.getInt("status", 0);
    }


}
