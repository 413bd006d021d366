/*
 * Carries the brand, model and detail chosen in the car picker back to the caller as a
 * Serializable extra. The id and name of each level are set separately. The logo can be set but
 * has no getter here.
 */
package com.melnetia.smallDvr.bean;

import java.io.Serializable;

/**
 * The car picked in CarSelectList (brand, model and detail ids and names, and the brand logo),
 * handed back to the caller as an Intent extra.
 */
public class SelectCarInfo implements Serializable {
    /**
     * Every field starts as an empty string rather than null, so a level that was never picked
     * still reads back as text.
     */
    private String BrandId = "";
    private String BrandName = "";
    private String ModelId = "";
    private String ModelName = "";
    private String DetailId = "";
    private String DetailName = "";
    private String Logo = "";

    public String getBrandId() {
        return BrandId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getModelId() {
        return ModelId;
    }

    public void setModelId(String modelId) {
        ModelId = modelId;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public String getDetailId() {
        return DetailId;
    }

    public void setDetailId(String detailId) {
        DetailId = detailId;
    }

    public String getDetailName() {
        return DetailName;
    }

    public void setDetailName(String detailName) {
        DetailName = detailName;
    }

    /**
     * There is no matching getter, so the logo is stored but not exposed by this class.
     */
    public void setLogo(String logo) {
        Logo = logo;
    }
}
