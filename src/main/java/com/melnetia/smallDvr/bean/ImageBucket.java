/*
 * Groups images under a bucket name; count starts at 0, and the name and list start null.
 */
package com.melnetia.smallDvr.bean;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
