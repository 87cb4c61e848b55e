/*
 * Sends named report lines to a report server over TCP from a background thread, and first hands
 * each line to an optional ILogReporter that can keep it from being queued. SendReport stamps a
 * record and queues it under a shared ReentrantLock, starting a sender thread if none is running.
 * The thread takes the whole queue under the same lock, then sends each record on its own new
 * socket to the address and port from AppInfo, as one framed write. The queue, the running flag
 * and the thread handle are static and shared between callers and the thread.
 */
package com.privotix.unityplugin;

import android.os.Process;

import com.privotix.unityplugin.report.ILogReporter;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SDKCommonReport
{
	private static final String TAG = "SDKCommonReport";

	private static ReentrantLock mThreadLock = new ReentrantLock();
	/**
	 * Guarded by mThreadLock. SendReport sets it when it starts a thread, and only that thread
	 * clears it as it exits, so no second sender starts while one is still draining.
	 */
	private static boolean mThreadIsRunging = false;
	private static List<SDKCommonReportInfo> mWaitSendList = new ArrayList<SDKCommonReportInfo>();
	private static SendReportThread mSendReportThread = null;

	private static volatile ILogReporter mLogReporter = null;

	public static void setLogReporter(ILogReporter reporter)
	{
		mLogReporter = reporter;
	}

	public static void SendReport(String basicInfo, String reportName, String content)
	{
		// The log reporter gets each report as the line the report server would get.
		ILogReporter reporter = mLogReporter;
		if (reporter != null)
		{
			// For example, basicInfo "dev1", reportName "login" and content "ok" give
			// "dev1|0|login|ok".
			reporter.report(reportName, basicInfo + "|0|" + reportName + "|" + content);
			// When this returns true, the report stops here: it is neither queued nor sent over a
			// socket.
			if (reporter.isBreakOldReport())
			{
				return;
			}
		}

		mThreadLock.lock();

		try
		{
			SDKCommonReportInfo info = new SDKCommonReportInfo();
			info.mBasicInfo = basicInfo;
			info.mReportName = reportName;
			info.mContent = content;
			// Milliseconds elapsed since AppInfo.mCurrentStartTime.
			info.mCurrentTime = System.currentTimeMillis() - AppInfo.mCurrentStartTime;

			mWaitSendList.add(info);
			// Only a report queued while no sender is running starts a thread. Later reports just
			// join the queue that thread drains.
			if(!mThreadIsRunging)
			{
				mThreadIsRunging = true;

				mSendReportThread = new SendReportThread();
				mSendReportThread.start();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		mThreadLock.unlock();
	}

	/** True while the sender thread still has passes to make. */
	public static boolean IsRunging()
	{
		return mThreadIsRunging;
	}

	public static class SDKCommonReportInfo
	{
		public String mBasicInfo;
		public long mCurrentTime;
		public String mReportName;
		public String mContent;
	}

	private static class SendReportThread extends Thread 
	{
		protected String WrapLog(String basicInfo, long currentTime, String reportName, String content)
		{
			String wrapString = basicInfo + "|0|" + reportName + "|" + content;
			return wrapString;
		}

		/**
		 * Frames the text as one 0x02 byte, then its byte length in decimal and a comma, then the
		 * bytes themselves, then ten zero bytes. For example, "abc" becomes 3 + 2 + 1 + 10 = 16
		 * bytes: 0x02, '3', ',', 'a', 'b', 'c' and ten zeros.
		 */
		private byte[] WrapBuffer(String content)
		{
			byte[] contentBuffer = content.getBytes();
			int contentBufferLength = contentBuffer.length;

			byte[] lenBuffer = (contentBufferLength + ",").getBytes();
			int lenBufferLength = lenBuffer.length;
			int totalBufferLength = 1;

			byte[] wholeBuffer = new byte[contentBufferLength + lenBufferLength + totalBufferLength + 10];
			wholeBuffer[0] = 0x02;
			System.arraycopy(lenBuffer, 0, wholeBuffer, 1, lenBufferLength);
			System.arraycopy(contentBuffer, 0, wholeBuffer, 1 + lenBufferLength, contentBufferLength);

			return wholeBuffer;
		}

		@Override
		public void run() 
		{
			try
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			}
			catch (Throwable e)
			{
			}

			// The thread makes at least four passes, each draining the queue and then sleeping
			// 500 ms. After the fourth it ends only when the queue is empty, clearing its flag under
			// the lock, so a report queued later starts a new thread; else it makes another pass.
			for(int i = 0; ; i++)
			{
				mThreadLock.lock();
				if (i > 3 && mWaitSendList.isEmpty())
				{
					mThreadIsRunging = false;
					mThreadLock.unlock();
					return;
				}

				// The queue is copied and cleared while the lock is held, then sent after the lock
				// is released, so SendReport can keep queueing during slow socket work.
				List<SDKCommonReportInfo> tempList = new ArrayList<SDKCommonReportInfo>();
				for(int j = 0; j < mWaitSendList.size(); j++)
				{
					tempList.add(mWaitSendList.get(j));
				}
				mWaitSendList.clear();
				mThreadLock.unlock();

				for(int j = 0; j < tempList.size(); j++)
				{
					Socket socket = null;
					try
					{
						// Opens a new connection for each report. If connecting throws, the outer
						// catch logs it and that report is dropped, not requeued.
						socket = new Socket(AppInfo.getReportIP(), AppInfo.getReportPort());
						try
						{
							socket.setKeepAlive(true);
						}
						catch(Throwable e)
						{
						}

						try
						{
							socket.setTcpNoDelay(true);
						}
						catch(Throwable e)
						{
						}

						try
						{
							socket.setSoTimeout(1000);
						}
						catch(Throwable e)
						{
						}

						// Sleeps one second at a time, up to eleven times, while the socket reads
						// as unconnected. If it never connects, the report is skipped and the
						// outer finally closes the socket.
						for(int k = 0; !socket.isConnected() && k <= 10; k++)
						{
							try
							{
								Thread.sleep(1000);
							}
							catch(Throwable e)
							{
							}
						}

						if(!socket.isConnected())
						{
							continue;
						}

						try
						{
							SDKCommonReportInfo info = tempList.get(j);

							byte[] clientReqBuffer = WrapBuffer(WrapLog(info.mBasicInfo, info.mCurrentTime, info.mReportName, info.mContent));

							OutputStream outputStream = socket.getOutputStream();
							outputStream.write(clientReqBuffer);

							outputStream.flush();
							outputStream.close();
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
						finally
						{
							try
							{
								socket.close();
							}
							catch (Throwable e)
							{
								e.printStackTrace();
							}
						}
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (socket != null)
						{
							try
							{
								socket.close();
							} 
							catch (Throwable e) 
							{
							}
						}
					}
				}

				try
				{
					// Pause between passes. Because a thread makes at least four passes, it stays
					// alive for about two seconds or more after it starts.
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
