/*
 * Avatar upload response carrying the new image URL.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

/**
 * 上传头像结果
 */
public class UpAvatarResult extends BaseResult {

	public String avatarUrl;
}
