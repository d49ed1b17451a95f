/*
 * Downloads one upgrade package over HTTP into <localPath>/<apkName>.apk, resuming from the bytes
 * the file already holds. run calls perpare, which creates the directory when missing, takes the
 * existing file length as the resume offset and asks the server for the total size, retrying while
 * no length comes back. download then sends a Range request from that offset and writes the body
 * at the same position in the file. Progress and error codes go to the IDownloadListener, and the
 * static mIsDownloading flag set by ApkUpgradeImpl.update is cleared when run ends.
 */
package com.valdafen.utils.upgrade.impl;

import android.content.Context;
import android.util.Log;

import com.valdafen.utils.upgrade.ErrorCode;
import com.valdafen.utils.upgrade.IDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

public class UpgradeTask implements Runnable {

	
	/**
	 * 固定的log刷心标志
	 */
	private static final String TAG = "UpgradeTask";
	
	/**
	 * Built once here; both the size probe and the download connection open it.
	 */
	private URL mActionurl;
	
	/**
	 * 下载包的保存位置
	 */
	private String mSaveFilePath;
	
	/**
	 * 当前已下载文件大小
	 */
	private long mLocalDownloadSize=0;
	
	/**
	 * Assigned by getLocalDownloadSize whether or not the file exists yet; download writes into
	 * it, and perpare may delete it.
	 */
	private File mLocalSaveFile;
	
	
	/**
	 * 服务器上的文件总大小，在启动升级线程时更新，用于断点计算
	 */
	private long mTotalSize=0;
	
	/**
	 * 该变量标识下载是否停止
	 */
	private volatile boolean mIsStop=false;
	
	/**
	 *更新过程中，利用一个状态数字来交换下载百分比信息
	 */
	private int  mPercent;
	
	/**
	 * 是否处在更新过程中
	 */
	protected static volatile boolean mIsDownloading=false;
	
	/**
	 * Receives percent values from 0 to 100 and ErrorCode values on failure.
	 */
	private IDownloadListener mDPListener;
	
	/**
	 * Base name of the saved file; getLocalDownloadSize appends .apk.
	 */
	private String mApkName;
	
	/**
	 * 是否为Debug模式
	 */
	private boolean isDebug=false;

	/**
	 * 基于给定的服务器路径进行工程初始化
	 * @param upgradeURL
	 */
	public UpgradeTask(Context context,String upgradeURL,String localPath,IDownloadListener dpListener,String apkName){
		mDPListener=dpListener;
		mApkName=apkName;
		mSaveFilePath=localPath;
		try {	
			// A malformed address is rethrown unchecked, so it fails on the caller's thread at
			// construction rather than inside the worker thread.
			mActionurl=new URL(upgradeURL);
		} catch (MalformedURLException e) {
			throw new RuntimeException("upgradeURL error:"+upgradeURL);
		}
	}
	
	public void setDebug(boolean isDebug){
		this.isDebug=isDebug;
	}
	
	/**
	 * The finally clears the shared flag even when perpare fails or download throws, so a later
	 * update call can start a new task.
	 */
	@Override
	public void run() {
		try {
			if(perpare()){			
				download();
			}
		} finally {
			mIsDownloading=false;
		}
	}
	
	/**
	 * mIsStop is volatile, so a value set from another thread is seen by the loop in download at
	 * its next check.
	 */
	public void setIsStop(boolean stopDownloadTask){
		mIsStop=stopDownloadTask;
	}
	
	/**
	 * 服务器到本地的传输处理
	 */
	private boolean download(){
		// The result is false only when an exception reaches the outer catches. An IOException
		// while reading or writing is reported to the listener but still yields true.
		boolean downloadResultBoolean=true;
		try {
			HttpURLConnection httpConnection=null;
			InputStream serverSocketInputStream=null;
			// Asks only for bytes from the current local size onward, so the server sends just the
			// missing tail.
			httpConnection=buildDownloadConnection(mLocalDownloadSize);
			serverSocketInputStream=httpConnection.getInputStream();
			// Mode rwd creates the file if perpare deleted it or it never existed, and writes
			// content synchronously to the device.
			RandomAccessFile threadfile=new RandomAccessFile(this.mLocalSaveFile, "rwd");
			threadfile.seek(mLocalDownloadSize);//不能采用尾加
			final byte[] buffer=new byte[1024];
			int offset=0;
			int eachConnCount=0;
			
			//1%更新一次进度值
			int perUnit=((int)mTotalSize)/1024/100;
			try {
				// mIsStop is tested before each read, so a stop request ends the loop and leaves
				// the partial file for a later resume.
				while((!this.mIsStop)&&(offset = serverSocketInputStream.read(buffer, 0, buffer.length)) != -1){
					mIsDownloading=true;
					threadfile.write(buffer, 0, offset);
					eachConnCount++;
					// The percent uses the size before this read is added, so it lags by one
					// buffer. The mLocalDownloadSize<mTotalSize test keeps it below 100 here; 100
					// is sent after the loop.
					if((eachConnCount>=perUnit)&&(mLocalDownloadSize<mTotalSize)){
						//更新进度
						mPercent=(int) (mLocalDownloadSize*100/mTotalSize);
						if(this.isDebug){
							Log.d(TAG, "Downloaded Percent:::::::::::::::::"+mPercent);
						}						
						if(mDPListener!=null){							
							mDPListener.onDownloadSizeChange(mPercent);
						}
						eachConnCount=0;
					}
					mLocalDownloadSize+=offset;					
				}   
			} catch (IOException e) {
				Log.d(TAG, "Downloaded error::::::::::::::::::"+mPercent);
				if(this.isDebug){
					e.printStackTrace();
				}		
				if(mDPListener!=null){
					mDPListener.onDownloadException(ErrorCode.IO_EXCEPTION);
				}
			}
			finally{
				// Runs whether the loop ended by completion, by stop or by a read error.
				threadfile.close();
				serverSocketInputStream.close();
				httpConnection.disconnect();
				mIsDownloading=false;
			}
			
			// Only an exact byte match counts as complete; a stopped or failed transfer ends here
			// with no final callback.
			if((mLocalDownloadSize==mTotalSize)&&(mDPListener!=null)){
				mDPListener.onDownloadSizeChange(100);//更新进度条
				if(this.isDebug){
					Log.d(TAG, "download finished.");
				}
				mIsDownloading=false;
			}
		} catch (MalformedURLException e) {
			downloadResultBoolean=false;
			if(this.isDebug){
				e.printStackTrace();
			}		
		}catch (SocketException e){
			downloadResultBoolean=false;
			if(this.isDebug){
				e.printStackTrace();
			}
			mDPListener.onDownloadException(ErrorCode.NET_EXCEPTION);
		} catch (IOException e) {
			downloadResultBoolean=false;
			if(this.isDebug){
				e.printStackTrace();
			}
			mDPListener.onDownloadException(ErrorCode.IO_EXCEPTION);
		}
		catch (Throwable t) {
			downloadResultBoolean=false;
			if(this.isDebug){
				t.printStackTrace();
			}
		}
		
		return downloadResultBoolean;	
	}
	
	
	/**
	 * 做完整性判断，这是断点下载的主要判断处，同时，这里也是自建路径判断的地方
	 * @return
	 */
	private boolean perpare(){
		
		// Returns true only when a transfer should start. That requires a non-negative server size
		// and a local file that is shorter, or was longer and has been deleted. A matching size
		// reports 100 and returns false, so run skips download.
		boolean isPerpareSuccess=false;
		//对准备地址进行判断，是文件还是目录还是不存在
		File mSaveDownLoadPathDir=new File(this.mSaveFilePath);
		// mkdir creates just the last path element, so a missing parent leaves the path unwritable
		// and ends preparation. A path that already exists is not checked for write access.
		if((!mSaveDownLoadPathDir.exists())
			&&(!mSaveDownLoadPathDir.isDirectory())){ //目录不存在
			//建立目录
			mSaveDownLoadPathDir.mkdir();
			if(!mSaveDownLoadPathDir.canWrite()){
				return isPerpareSuccess;
			}		
		}	
				
		// The length of an existing <apkName>.apk becomes the resume offset; for example, a
		// 300,000-byte leftover leads download to request bytes=300000-.
		mLocalDownloadSize=getLocalDownloadSize(mSaveDownLoadPathDir);
		
		// An IOException from the size probe fails preparation without notifying the listener.
		try {
			//获取完整包大小
			mTotalSize=getFileSizeFromServer();
			
		} catch (IOException e1) {
			return isPerpareSuccess;
		}
		
		if(this.isDebug){
			Log.d(TAG, "totalSize ++ "+mTotalSize);
		}
		
		// getContentLength gives -1 when no length is sent, which after the retries ends up here.
		if(mTotalSize<0){
			mDPListener.onDownloadException(ErrorCode.DOWNLOAD_EXCEPTION);
		}else if((mLocalDownloadSize==mTotalSize)&&(mDPListener!=null)){
			//已经下载完毕
			mDPListener.onDownloadSizeChange(100);
		}else{
			// A local file longer than the server package cannot be a prefix of it, so it is
			// removed and the download restarts at 0.
			if(mLocalDownloadSize>mTotalSize){
				if (!mLocalSaveFile.delete()) {
					//本地临时文件出错
					mDPListener.onDownloadException(ErrorCode.DOWNLOAD_EXCEPTION);
					return isPerpareSuccess;
				}
				//旧文件已删除，从头开始下载
				mLocalDownloadSize=0;
			}else {				
				// For a partial file, for example 300,000 of 1,200,000 bytes, the listener hears
				// 25 before any new data arrives.
				mPercent=getPercent();
				mDPListener.onDownloadSizeChange(mPercent);
			}	
			isPerpareSuccess=true;
		}
		
		return isPerpareSuccess;
	}
	
	
	/**
	 * 根据Range断点，生成下载联接
	 * @param start
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection buildDownloadConnection(long start) throws IOException {
		// Only configures the request; it is sent when a caller asks for the length or the input
		// stream.
		HttpURLConnection httpConnection=(HttpURLConnection)mActionurl.openConnection();
		httpConnection.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		httpConnection.setRequestProperty("Accept-Language", "zh-CN");
		httpConnection.setRequestProperty("Referer", mActionurl.toString());
		httpConnection.setRequestProperty("Charset", "UTF-8");
		// The open-ended range asks for everything from start to the end. getFileSizeFromServer
		// passes 0, so the reported length is the full size.
		httpConnection.setRequestProperty("Range", "bytes="+start+"-");
		return httpConnection;
	}
	
	/**
	 * 获取本地需要下载文件包的大小，便于断点计算
	 * @param downFile
	 * @return
	 */
	private long getLocalDownloadSize(File downFile) {
		// Returns 0 when no file exists yet. Either way mLocalSaveFile points at the target file
		// for later writes or deletion.
		long downloadedSize=0;
		File tmpFile=new File(mSaveFilePath,mApkName +".apk");				
		if (tmpFile.exists()) {
			downloadedSize =tmpFile.length();
			mLocalSaveFile=tmpFile;
		}else{
			mLocalSaveFile=tmpFile;
		}
		return downloadedSize;
	}
	
	private int getPercent(){
		int percent = 0;
		// Truncated integer percent; it stays 0 while either size is 0, which also avoids dividing
		// by zero. For example, 999 of 1000 bytes gives 99.
		if((mLocalDownloadSize!=0)&&(mTotalSize!=0)){
			percent=(int) (mLocalDownloadSize*100/mTotalSize);
		}
		return percent;
	}
	
	/**
	 * 获得服务器上的文件包大小
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private long getFileSizeFromServer() throws MalformedURLException,IOException{
		// The first probe carries the headers and a Range from 0; retries open bare connections.
		// If all ten retries get no length, it returns -1 or 0 after about 20 seconds of sleeps.
		HttpURLConnection httpConnection=buildDownloadConnection(0);
		int _tmptotalSize=httpConnection.getContentLength();	
		httpConnection.disconnect();	
		int  reObtainCounter=0;
		//如果取不到大小，则再次尝试生成连接，10次尝试
		while((_tmptotalSize<=0)&&(reObtainCounter<10)){
			++reObtainCounter;
			httpConnection=(HttpURLConnection) mActionurl.openConnection();
			_tmptotalSize=httpConnection.getContentLength();	
			httpConnection.disconnect();
			try {
				// An interrupt is swallowed, so the retry loop keeps going.
				Thread.sleep(2000); //等待2秒钟
			} catch (InterruptedException e) {
			}
			if(this.isDebug==true){
				Log.d(TAG, "try to obtain total size of file,repeate counter:::::"+reObtainCounter);
			}
		}
		return _tmptotalSize;
	}

}
