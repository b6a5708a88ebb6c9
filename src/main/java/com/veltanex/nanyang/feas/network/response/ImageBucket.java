/*
 * Groups image items under a name; count is set on its own and is never computed from the size of
 * imageList.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ImageBucket {
    public int count;
    public String bucketName;
    public List<ImageItem> imageList;

    public ImageBucket() {
        count = 0;
    }
}
