/*
 * Samples CPU usage in the background and summarizes it on demand. A single shared instance starts
 * one scheduled thread that, at a fixed rate, asks AndroidUtile.getCpuRate for whole-device and
 * current-process rates and appends each valid pair to a list while adding them to running sums.
 * stop shuts the thread down, computes the mean and the sum of squared deviations for both series
 * under the list's lock, returns them as strings in a map, and clears the list and sums. start
 * must precede stop for a result, and a second start while running is ignored.
 */
package com.privotix.unityplugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CPUUsageChecker {

	//日志打印TAG
	private static final String TAG="CPUUsageChecker"; 

	//单例对象
	private static volatile CPUUsageChecker mInstance = null;
	
	//是否开启log打印
	private boolean mDebug = false;
	//CPU检测线程是否已开启
	private boolean mIsRunning = false;
	//检测线程的ID
	private long mCheckThreadId = 0;
	//检测的进程
	private long mCheckProcessId = 0;
	//检测某次占用率的时间间隔，单位毫秒，默认1000毫秒
	private long mIntervalTimeMillis = 1000;

	//CPU使用率的集合
	private List<CPUUsageInfo> mUsageInfos = null;
	//任务定时线程池对象
	private ScheduledExecutorService scheduledExecutorService;
	
	//当前进程的CPU占用率总和
	private float mCurrentProcessRateTotal = 0;
	//当所有进程的CPU占用率总和
	private float mTotalRateTotal = 0;

	//私有构造函数
	private CPUUsageChecker() {
		
	}
	/***
	 * 获取单例对象，此对象属于同步对象
	 * @return CPUUsageChecker 返回对象
	 */
	public static CPUUsageChecker getInstance() {  
        // Double-checked locking; the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (mInstance == null) {  
            synchronized (CPUUsageChecker.class) {  
                if (mInstance == null) {  
                	mInstance = new CPUUsageChecker();
                }  
            }  
        }  
        return mInstance;
    }
	
	/***
	 * 设置是否开启调试信息
	 * @param enable true 表示开启调试信息，否则关闭
	 */
	public void setDebug(boolean enable) {
		mDebug = enable;
	}
	
	/***
	 * 判断CPU检测线程是否已开启
	 * @return boolean true 表示CPU检测线程已开启，未开启返回false
	 */
	public boolean isRunning() {
		return mIsRunning;
	}
	
	/***
	 * 开启CPU使用率检测线程。
	 * @param intervalTimeMillis 检测某次占用率的时间间隔，单位毫秒
	 */
	public void start(long intervalTimeMillis) {
		//判断是否已启动
		if (mIsRunning) {
			if (mDebug) {
				Log.w(TAG, "start, threadId: " + mCheckThreadId + ", processId: " + mCheckProcessId + ", is running...");
			}
			
			return;
		}
		
		//更新启动状态
		mIsRunning = true;
		//记录时间间隔
		mIntervalTimeMillis = intervalTimeMillis;
		
		// A zero or negative interval falls back to 1000 ms, since a fixed-rate schedule rejects a
		// non-positive period.
		if (mIntervalTimeMillis <= 0) {
			mIntervalTimeMillis = 1000;
		}

		//记录进程ID
		mCheckProcessId = android.os.Process.myPid();
		//恢复CPU占用率总和为0
		mCurrentProcessRateTotal = 0;
		mTotalRateTotal = 0;
		
		//启动定时任务线程池，只启动一个线程
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		
		try {
			
			//初始化CPU使用率集合对象
			if (mUsageInfos == null)
			{
				// The list is reused across runs but emptied, so each run's averages cover only
				// its own samples.
				mUsageInfos = new ArrayList<CPUUsageInfo>();
			}
			else
			{
				mUsageInfos.clear();
			}
			
			//启动定时检测CPU
			scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

	            @Override
	            public void run() {
	            	
	            	//记录检测线程的ID
	            	if (mCheckThreadId == 0) {
	            		// Set by the first sample only and reported back by stop.
	            		mCheckThreadId = Thread.currentThread().getId();
	            	}
	            	
	            	//调用本地方法获取CPU使用率
	            	float[] fReals = AndroidUtile.getCpuRate();
	            	// Expects exactly two values, device total first and process second; any other
	            	// shape skips this sample without counting it.
	            	if (null == fReals ||  fReals.length != 2) {
	            		return;
	            	}
	            	float fTotal = fReals[0];
	             	float fReal = fReals[1];
	            	
	            	if (mUsageInfos != null){
	            		//加线程同步锁
		            	synchronized (mUsageInfos)
		            	{  
		            		// Checked again under the lock because stop sets the field to null.
		            		if (mUsageInfos == null) {
		            			return;
		            		}
		            		//判断参数
		            		if (fReal < 0 || fReal > Float.MAX_VALUE || fTotal < 0 || fTotal > Float.MAX_VALUE) {
		            			return;
		            		}
		            		
		            		// Sums and list grow together, so in stop each sum divided by the list
		            		// size is the mean.
		            		mCurrentProcessRateTotal += fReal;
		            		mTotalRateTotal += fTotal;
		            		
		            		CPUUsageInfo temp = new CPUUsageInfo();
		            		temp.mCurrentProcessCPURate = fReal;
		            		temp.mTotalCPURate = fTotal;
		        
		                	mUsageInfos.add(temp);
		            	}
	            	}  	            
	            	
	            } 
	        }, 0, mIntervalTimeMillis, TimeUnit.MILLISECONDS);

			if (mDebug) {
				Log.d(TAG, "start, threadId: " + mCheckThreadId + ", processId: " + mCheckProcessId + ", check stoped");
			}
		} catch (Throwable e) {
			// If scheduling throws, the running flag is reset so a later start can try again.
			if (mDebug) {
				Log.e(TAG, "start, Exception: " + e.toString());
			} 
			
			//启动循环检查任务失败，标记为已停止
			mIsRunning = false;
		}
	}
	
	/***
	 * 停止CPU使用率检测线程
	 */
	public Map<String, String> stop() {
		//关闭任务线程池
		if (scheduledExecutorService != null) {
			try {
				// shutdown schedules no further samples but does not wait for one already running.
				scheduledExecutorService.shutdown();
			} catch (Throwable e) {
				if (mDebug) {
					Log.e(TAG, "stop, Throwable 1: " + e.toString());
				}
			}
		}
		//更新CPU运行状态为停止
		mIsRunning = false;
		//结果map对象
		Map<String, String> rMap = null;
		try {
			
			// rMap stays null when start never ran or stop was already called, since the list is
			// then null.
			if (mUsageInfos != null){
				
				//加线程同步锁，
				synchronized (mUsageInfos){
				
					if (mUsageInfos != null) {
					
					//计算当前进程平均CPU
					float currentProcessRateAVG = mUsageInfos.isEmpty() ? 0 : mCurrentProcessRateTotal / mUsageInfos.size();
					//计算整机平均CPU
					float totalRateAVG = mUsageInfos.isEmpty() ? 0 : mTotalRateTotal / mUsageInfos.size();

					//存放计算结果
					float currentProcessRateVariance = 0;
					float totalRateVariance = 0;
					//计算差平方之和
					for (int i = 0; i < mUsageInfos.size(); i++) {
						CPUUsageInfo tempCPUUsageInfo = mUsageInfos.get(i);
						if (tempCPUUsageInfo == null) {
							if (mDebug) {
								Log.e(TAG, "stop, i: " + i + ", tempCPUUsageInfo is null");
							}
							continue;
						}

						currentProcessRateVariance += (tempCPUUsageInfo.mCurrentProcessCPURate - currentProcessRateAVG) * (tempCPUUsageInfo.mCurrentProcessCPURate - currentProcessRateAVG);
						totalRateVariance += (tempCPUUsageInfo.mTotalCPURate - totalRateAVG) * (tempCPUUsageInfo.mTotalCPURate - totalRateAVG);
					}

					if (mDebug) {
						Log.d(TAG, "stop, currentProcessRateAVG: " + currentProcessRateAVG + ", currentProcessRateVariance: " + currentProcessRateVariance + ", totalRateAVG: " + totalRateAVG
								+ ", totalRateVariance: " + totalRateVariance + ", count: " + mUsageInfos.size());
					}
					try {
						rMap = new HashMap<String, String>();
						rMap.put("currentProcessRateAVG", String.valueOf(currentProcessRateAVG));
						rMap.put("currentProcessRateVariance", String.valueOf(currentProcessRateVariance));
						rMap.put("totalRateAVG", String.valueOf(totalRateAVG));
						rMap.put("totalRateVariance", String.valueOf(totalRateVariance));
						rMap.put("count", String.valueOf(mUsageInfos.size()));
						// The thread ID is 0 if no sample ran before stop.
						rMap.put("threadId", String.valueOf(mCheckThreadId));
						rMap.put("processId", String.valueOf(mCheckProcessId));
					} catch (Throwable e) {
						if (mDebug) {
							Log.w(TAG, "stop, Throwable 2: " + e.toString());
						}
					}
					}
				}
			}
		} catch (Throwable e) {
			if (mDebug) {
				Log.w(TAG, "stop, Throwable: " + e.toString());
			}
		}
				
		//清除出集合
		if (mUsageInfos != null) {
			// With the list set to null, any sample that runs after this returns early, and a
			// later start builds a new list.
			mUsageInfos.clear();
			mUsageInfos = null;
		}
		
		//恢复CPU占用率总和为0
		mCurrentProcessRateTotal = 0;
		mTotalRateTotal = 0;
		
		//返回结果
		return rMap;
	}

	/***
	 * CPU使用率信息
	 */
	private class CPUUsageInfo
	{
		/**
		 * 当前进程CPU占用率
		 */
		public float mCurrentProcessCPURate = 0;

		/**
		 * 整机CPU占用率
		 */
		public float mTotalCPURate = 0;

		public CPUUsageInfo() {}
	}
}
