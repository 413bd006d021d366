/*
 * A serializable holder for the signed-in user's profile and login token, filled from the login
 * response data by getLoginUserInfo. Each field is read through JSONHelpUtil under a lowercase key
 * and stored through its setter.
 */
package com.melnetia.smallDvr.http.app;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 项目名称：smallDvr
 * 类描述：登录用户信息，序列化后保存在本地（BaseApplication.setLoginInfo）
 */
public class LoginInformation implements Serializable {

    /**
     * Fixed so that a locally stored object still deserializes after the class is recompiled;
     * changing it makes stored logins unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * userId is public while every other field is private, so it can be read or set without the
     * accessors.
     */
    public String userId;
    private String mobile;
    private String photo;
    private String nickName;
    private String loginToken;
    private String signature;
    private String sex;
    private String address;
    private String didiNumber;

    /**
     * 由登录返回的 data 解析用户信息
     */
    public static LoginInformation getLoginUserInfo(JSONObject data) {
        LoginInformation info = new LoginInformation();
        JSONHelpUtil json = new JSONHelpUtil(data);
        // The server keys are all lowercase while the setters are camel case. A key the response
        // lacks leaves that field with whatever JSONHelpUtil returns for a missing key.
        info.setUserId(json.getString("userid"));
        info.setMobile(json.getString("mobile"));
        info.setPhoto(json.getString("photo"));
        info.setNickName(json.getString("nickname"));
        info.setLoginToken(json.getString("logintoken"));
        info.setSignature(json.getString("signature"));
        info.setSex(json.getString("sex"));
        info.setAddress(json.getString("address"));
        info.setDidiNumber(json.getString("didinumber"));
        return info;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDidiNumber() {
        return didiNumber;
    }

    public void setDidiNumber(String didiNumber) {
        this.didiNumber = didiNumber;
    }

    @Override
    public String toString() {
        // Includes only userId, mobile, nickName and photo; loginToken, signature, sex, address
        // and didiNumber are left out.
        return "LoginInformation{userId='" + userId + "', mobile='" + mobile + "', nickName='" + nickName
                + "', photo='" + photo + "'}";
    }
}
