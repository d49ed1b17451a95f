package com.valdafen.utils.cwac.cache;

import java.io.File;

/**
 * 用于控制缓存文件的过期与否的清理策略
 */
public abstract class DiskCachePolicy
{
	private CacheBase mCache;
	
	/**外部调用获得关联的缓存实例，内部链式操作时使用 */
	protected CacheBase getCache()
	{
		return mCache;			
	}
	
	/**外部调用为Policy关联内部的缓存实例类（AsyncCache） */
	protected void setCache(CacheBase cache)
	{
		// The clean task sets this before each run. getCache returns null until then.
		mCache=cache;
	}
	
	/**
	 * 判定某个缓存是否可用
	 * @param cachedFile 缓存文件
	 * @return true-缓存不可用 / false-缓存可用
	 */
	public abstract boolean eject(File cachedFile);
	
	/**重置*/
	protected  void reset(){}
}
