/*
 * Ejects files once the running size total of one clean pass exceeds a fraction of the limit,
 * sparing files whose names are memory keys.
 */
package com.valdafen.utils.cwac.cache;

import java.io.File;

/**
 * 对所占空间大小的策略
 */

public class SpacePolicy extends DiskCachePolicy {
	private int maxSizeInMb;

	/** 已用空间占比 */
	private float currentPercent;

	/** 已用空间大小 */
	private long currentSizeInByte;

	/** 磁盘已用空间最大占比 */
	private float percent;

	public SpacePolicy(int maxSizeInMb, float maxPercent) {
		this.maxSizeInMb = maxSizeInMb;
		percent = maxPercent;
	}

	@Override
	public boolean eject(File file) {
		long size = file.length();
		currentSizeInByte += size;
		// Every file adds its size, even spared ones. With a 10 MB limit and 0.75, each file not
		// in memory is ejected after 7.5 MB has been counted.
		boolean contains = getCache().cache.containsKey(file.getName());
		// 在内存中不需要检查磁盘用量
		if (!contains) {
			// 不在内存需要检查磁盘用量
			// 算一下至目前为止的磁盘用量
			float current_MB = convertToMb(currentSizeInByte);
			currentPercent = current_MB / maxSizeInMb;
			if (currentPercent > percent) {
				return true;
			}

		}
		return false;
	}

	private float convertToMb(long byteNum) {
		return (byteNum / 1024f) / 1024;
	}

	@Override
	protected void reset() {
		currentPercent = 0;
		currentSizeInByte = 0;
	}

}
