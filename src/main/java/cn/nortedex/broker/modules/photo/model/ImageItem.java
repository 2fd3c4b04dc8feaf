/*
 * Describes one image by id, two paths and a mutable selection flag.
 */
package cn.nortedex.broker.modules.photo.model;

import java.io.Serializable;

public class ImageItem implements Serializable {

	public String imageId;

	public String thumbnailPath;

	public String imagePath;

	public boolean isSelected = false;

}
