/*
 * A serializable image record with id and two paths; isSelected starts false.
 */
package com.melnetia.smallDvr.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected =false;
}
