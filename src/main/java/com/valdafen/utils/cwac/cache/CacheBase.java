/*
 * Holds the memory level of a cache: a synchronized map of soft references, plus an optional disk
 * root that is created when missing. Values can be garbage-collected at any time, so `get` may
 * return null even for a key that is present.
 */
package com.valdafen.utils.cwac.cache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public  abstract class CacheBase<K,V>
{
	private File cacheRoot=null;
	protected Map<K,SoftReference<V>> cache = null;
	private int maxSize=0;
	public CacheBase(File cacheRoot,int maxSize)
	{
		this.cacheRoot = cacheRoot ;
		this.maxSize = maxSize;
		
		// Access ordering moves an entry to the end on each get. Once size exceeds `maxSize`, the
		// least recently used entry is evicted, so with 100 the 101st new key drops the oldest.
		cache = Collections.synchronizedMap(new LinkedHashMap<K,SoftReference<V>>(50, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest)
			{
				if(size()>CacheBase.this.maxSize)
				{
					return true;
				}
				return false;
			}
			
		});
		if(cacheRoot!=null && !cacheRoot.exists()) cacheRoot.mkdirs();
	}
	
	protected V get(K key)
	{
		SoftReference<V> ref= null;
		return (ref = cache.get(key))==null ? null : ref.get();
	}
	
	protected void put(K key,V v)
	{
		if(cache!=null) cache.put(key, new SoftReference<V>(v));
	}
	
	protected void remove(K key)
	{
		if(cache!=null) cache.remove(key);
	}
	
	protected void clear()
	{
		if(cache!=null) cache.clear();
	}
	
	protected File getCacheRoot()
	{
		return cacheRoot;
	}
}
