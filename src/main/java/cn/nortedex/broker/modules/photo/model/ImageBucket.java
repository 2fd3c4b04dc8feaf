/*
 * Groups image items under a named bucket, with a separately stored count.
 */
package cn.nortedex.broker.modules.photo.model;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {

	public int count = 0;

	public String bucketName;

	public List<ImageItem> imageList;

}
