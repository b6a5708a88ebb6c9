/*
 * Describes one image by id, thumbnail path and full path, with a selection flag that the
 * constructor sets to false.
 */
package com.veltanex.nanyang.feas.network.response;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected;

    public ImageItem() {
        isSelected = false;
    }
}
