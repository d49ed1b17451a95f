/*
 * A two-level cache keyed by an MD5 hex of the caller's name: a soft-reference LRU map inherited
 * from `CacheBase`, backed by files of the same hashed name in a cache directory. `init` creates
 * the singleton and sets the static clean policies that every clean pass uses. `readCache` tries
 * memory, then disk, and reloads hits into memory. `writeCache` stores to memory, then to disk
 * (bitmaps as PNG, other `Serializable` objects through Java serialization). It counts the bytes
 * written and starts a background clean thread once enough data has been written. A clean pass
 * deletes files that the policies reject, then trims the oldest entries by total size.
 */
package com.valdafen.utils.cwac.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 基本缓存，为了优化内存使用而使用的软引用。
 * 
 */
public class AsyncCache extends CacheBase<String, Object> 
{
	private static String TAG = "AsyncCache";
	
	private static AsyncCache mCache;
	
	public static AsyncCache getInstance()
	{
		return mCache;
	}
	
	
	/**
	 * 初始化Cache单例实例
	 * @param cacheDir 缓存存放路径
	 * @param maxSizeInMb 最多缓存多少M的文件
	 * @param expireInSeconds 缓存过去多长时间过期
	 * @return 是否获取成功
	 */
	public static synchronized boolean init(String cacheDir , int maxSizeInMb , int expireInSeconds)
	{
		// A new instance is built only when none exists or its directory is gone; otherwise this
		// returns false and keeps the existing instance.
		if(mCache==null || mCache.getCacheRoot()==null || !mCache.getCacheRoot().exists()) 
		{
			File file = new File(cacheDir);
			// A size of zero or below gives a memory-only cache: the root is null, so reads and
			// writes skip the disk, and the policies are left as they were.
			if(maxSizeInMb<=0) 
			{
				 //do not use disk cache if maxSizeInMb <= 0
				 file=null;
			}
			else 
			{
				AsyncCache.maxSizeInMb = maxSizeInMb;
				spacePolicy = new SpacePolicy(maxSizeInMb,percent);
				// An expiry of zero or below adds no expiry policy, leaving space as the only
				// rule.
				if(expireInSeconds>0) expirePolicy = new ExpirePolicy(expireInSeconds);
				
				if(expirePolicy!=null) policies = new DiskCachePolicy[]{spacePolicy,expirePolicy};
				else 
					policies = new DiskCachePolicy[]{spacePolicy};
			}
			mCache = new AsyncCache(file);
			
			File f = mCache.getCacheRoot();
			// Returns true only when a disk directory exists, so a memory-only cache reports
			// false.
			if(f!=null && f.isDirectory()) return true;
			else return false ;
		}
		return false;
	}
	
	 @SuppressWarnings("unchecked")
	 public <T> T readCache(String name,Class<?> cls)
	 {
		 //从内存中读缓存
	     T object = (T) super.get(md5(name));
	     //内存中没有就试图从磁盘中读
	     if (object == null&&getCacheRoot()!=null) 
	     {
	    	 // `cls` only selects how the file is decoded; the result is cast unchecked to `T`.
	    	 object = (T) getFromDisk(name,cls);
	     }
	     mIsLastActionRead = true;
	     return object;
	 }
	 
	 public boolean writeCache(String name,Object object)
	 {
		 // The memory copy is kept even when the disk write below fails.
		 super.put(md5(name),object);
		 
		 boolean ok = false;
		 //写Cache的环境不合适的话，直接返回false
		 if(getCacheRoot()==null)return ok;
		 
		 File file = buildCachedPath(name);
		 try
		 {
			 if(object instanceof Bitmap)
			 {
				 Bitmap bmp = (Bitmap)object;
				 writeBitmap(bmp,file);
			 }
			 else if(object instanceof android.graphics.drawable.Drawable)
			 {
				 // A Drawable is written through its bitmap, so the cast requires a
				 // `BitmapDrawable`; any other Drawable throws, and the catch turns that into
				 // false.
				 BitmapDrawable bd = (BitmapDrawable)object;
				 Bitmap bmp = bd.getBitmap();
				 writeBitmap(bmp,file);
			 }
			 else if(object instanceof Serializable)
			 {
				 FileOutputStream fos = new FileOutputStream(file);
				 try
				 {
					 ObjectOutputStream oos = new ObjectOutputStream(fos);
					 oos.writeObject(object);
					 oos.flush();
					 oos.close();
				 }
				 finally
				 {
					 fos.close();
				 }
			 }
			 ok = true;
		 }
		 catch (Throwable e) 
		 {
			 Log.i(TAG, "缓存写入失败", e);
			 // A partly written file is deleted so a later read cannot decode it.
			 if(file.exists()) file.delete();
			 return false;
		 }
		 
		 //文件超过了缓存最大尺寸的一半，不保留
		 if(file!=null && file.length()>maxSizeInMb*0.5f*1024*1024)
		 {
			 removeCache(md5(name));
			 ok = false;
		 }
		 else
		 {
			 bytesWrittenSinceLastClean += file.length();
			 // `runCleanFactor` is 0.2, so with a 10 MB limit a clean starts once more than 2 MB
			 // has been written since the last clean.
			 float usedFactor = (bytesWrittenSinceLastClean/1024f/1024)/maxSizeInMb ;
			 if(usedFactor > runCleanFactor)
			 {	
				 runClean(policies);
				 bytesWrittenSinceLastClean = 0;
			 }
			 mIsLastActionRead = false;
		 }
		 return ok;
	 }
	 
	 /**
	  * `name` must already be the hashed key, because it is used directly as both the memory key
	  * and the file name.
	  */
	 public void removeCache(String name)
	 {
		 super.remove(name);
		 File f = new File(getCacheRoot(), name);
		 if(f.exists()) f.delete();
	 }
	 
	 public void clearCache()
	 {
		 super.clear();
		 // Files are deleted recursively, but the directories themselves are kept.
		 clearDirectory(getCacheRoot());
	 }

     //用于在从缓存读取不出来，然后手动缓存内存溢出后，为快速恢复正常缓存参数，手动释放内存缓存

     public void clearMemeryCache()
     {
         super.clear();
     }
	 
	 /**上一次操作是否为读缓存。 请和readcache 和writecache 串联。*/
	 public boolean isLastActionRead(){
		 return mIsLastActionRead ;
	 }
	 
	 private boolean mIsLastActionRead = false;
	 
	 
	 
	
	
	// --------------------------------------------------------------------------------------------------------------------------
	
	/************* 清理单元相关 *******************/
	
	private static DiskCachePolicy spacePolicy = null ;
	
	private static DiskCachePolicy expirePolicy = null ;
	
	private static int maxSizeInMb;
	
	/** 设定 策略 为了在清除的时候遍历 */
	private static DiskCachePolicy[] policies;
	
	/** 每次超过这个比例之后清理掉缓存文件 */
	private static float percent = 0.75f ;
	
	/**控制每次写完文件之后调用runclean的频率。*/
	private static float runCleanFactor = 1-percent-0.05f;
	
	/** 每次写入之后用来计数用的。*/
	private static long bytesWrittenSinceLastClean = 0 ;
	
	/**
	 * Static, so it is shared by every instance; the clean thread sets it when it starts and
	 * clears it when it finishes.
	 */
	private static boolean isInCleaning = false ; 

	
	private AsyncCache(File cacheRoot)
	{
		// The memory map holds at most 100 entries.
		super(cacheRoot,100);
		
		if(cacheRoot!=null)
		{
			if(policies!=null && policies.length>0)	
				runClean(policies);
		}
	}

	/**
	 * Returns 32 lowercase hex characters, one pair per digest byte; if MD5 is unavailable, the
	 * raw name is used as the key. The bytes come from the platform default charset.
	 */
	private static String md5(String url) 
	{
		MessageDigest digest;
		try 
		{
			digest = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return url;
		}
		digest.update( url.getBytes() );
		byte[] mid = digest.digest();

		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < mid.length; i++) 
		{
			// The mask stops negative bytes from sign-extending, so byte -1 becomes "ff" rather
			// than a long hex run.
			ret.append(String.format("%02x", 0xff & mid[i]));
		}
		return ret.toString();
	}

	private File buildCachedPath(String URL) 
	{
		return buildCachedPath(getCacheRoot(), URL);
	}
	
	private static File buildCachedPath(File dir, String URL) 
	{
		return new File(dir, md5(URL));
	}
	
	private Runnable cleanTask = new Runnable()
	{
		public void run()
		{
			setCleaning();
			
			if(getCacheRoot()!=null)
			{
				/**遍历执行清除策略 */
				for(DiskCachePolicy p : policies) 
				{
					// Each pass resets the policies, because `SpacePolicy` accumulates sizes
					// across its `eject` calls.
					p.setCache(AsyncCache.this);
					p.reset();
				}
				
				File[] files = getCacheRoot().listFiles();
				if(files!=null)
				{
					/**遍历后，若命中执行的策略中就删除文件*/
					for(File f:files) check(f,policies);
					
					
					/** 如果文件数目与缓存的file个数相同，则使用清理策略 */
					files = getCacheRoot().listFiles();
					// Size trimming runs only when the file count equals the memory map size. Keys
					// are in access order, oldest first, and the loop adds file sizes from the
					// newest end. With a 10 MB limit and newest files of 3, 3 and 2 MB, the
					// running totals reach 8 MB (0.8 ≥ 0.75) at the third file, so that entry and
					// every older one are removed. If 75% is never reached, `flag` stays -1 and
					// nothing is removed.
					if(files!=null && files.length==cache.size())
					{
						long currentSize = 0 ;
						long maxSize = maxSizeInMb*1024L*1024;
						int size = cache.size() ;
						String[] keys = new String[size];
						cache.keySet().toArray(keys) ;
						
						/**记录累计尺寸达到限制比例的文件位置*/
						int flag = -1 ;
						
						for(int i=size-1;i>=0;i--) 
						{
							String key = keys[i];
							File f = new File( getCacheRoot() , key );
							if(f.exists())
							{
								//如果不存在则不记录
								currentSize += f.length();
								float per = (float)currentSize/maxSize;
								if(per >= percent)
								{
									flag = i;
									break;
								}
							}

						}
						
						for(int i=flag;i>=0;i--)
						{
							removeCache(keys[i]);
						}
					}
					resetCleaning();
				}
				
			}
	
			
		}
		
		private void check(File f,DiskCachePolicy...policies)
		{
			for(DiskCachePolicy p:policies) 
			{
				boolean eject = p.eject(f);
				if(eject) 
				{
					f.delete(); 
					break;
				}
			}
		}
	};
	
	protected synchronized void resetCleaning()
	{
		isInCleaning = false ;
	}
	
	/**
	 * Ignored while a pass is running; otherwise it starts a thread running `cleanTask`, which
	 * reads the static `policies`.
	 */
	protected void runClean(DiskCachePolicy...policies)
	{
		//如果在清除中，则忽略本命令	
		if(isInCleaning) return ;
		else 
		{
			new Thread(cleanTask).start();
		}
	}
		
	protected synchronized void setCleaning()
	{
		isInCleaning = true ;
	}
	
	private void clearDirectory(File root)
	{
		if(root!=null && root.exists() && root.canWrite() && root.isDirectory())
		{
			File[] files = root.listFiles();
			for(File f:files)
			{
				if(f.isDirectory()) clearDirectory(f);
				else f.delete();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getFromDisk(String name,Class<?> cls)
	{
		
		Object obj=null;
		File file = buildCachedPath(name);
		if (!file.exists()) return null;

		try 
		{
			if(isSubClass(cls,Bitmap.class))
			{
				obj = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
			else if(isSubClass(cls,Drawable.class))
			{
				obj = Drawable.createFromPath(file.getAbsolutePath());
			}
			else
			{
				FileInputStream fis = new FileInputStream(file);
				try
				{
					ObjectInputStream in = new ObjectInputStream(fis);
					obj = in.readObject();
					in.close();
				}
				finally
				{
					fis.close();
				}
			}
			// A disk hit is put back into memory under the hashed key.
			super.put(md5(name),obj);
		} 
		catch (Exception e) 
		{	
			Log.i(TAG, "缓存读取失败", e);
			obj = null;
		}
		catch (OutOfMemoryError e)
		{
			Log.i(TAG, "读取缓存失败:OutOfMemoryError", e);
            //OOM时释放内存缓存，以便恢复正常
            clearMemeryCache();
			obj = null;
		}
		return (T)obj;
	}
	
	 private boolean isSubClass(Class<?> cl,Class<?> superclass)
	 {
		return superclass.isAssignableFrom(cl);
	 }
	 
	 private void writeBitmap(Bitmap bmp,File file) throws Exception
	 {
		 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file),8096);
		 // PNG is lossless, so the quality value of 100 has no effect on the image.
		 bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		 out.flush();
		 out.close();
	 }
}
