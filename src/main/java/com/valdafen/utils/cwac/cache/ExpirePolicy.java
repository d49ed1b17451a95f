/*
 * Ejects a cache file once more time has passed since its last modification than the configured
 * number of seconds.
 */
package com.valdafen.utils.cwac.cache;

import java.io.File;

/**
 * 对超时文件的清理策略
 */
public class ExpirePolicy extends DiskCachePolicy {
	private long mEpireTime;

	/**
	 * @param expireTimeInSeconds
	 *            过期时间 （s）
	 */
	public ExpirePolicy(int expireTimeInSeconds) {
		// The long factor keeps large second counts from overflowing int.
		mEpireTime = expireTimeInSeconds * 1000L;
	}

	@Override
	public boolean eject(File file) {
		long lastTime = file.lastModified();
		long now = System.currentTimeMillis();
		if (now - lastTime > mEpireTime) {
			return true;
		}
		return false;
	}

}
