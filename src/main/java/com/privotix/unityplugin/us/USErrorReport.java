/*
 * Queues pipe-delimited report lines and sends each over its own short TCP connection from a
 * background thread. SendReport appends to mWaitSendList under mWaitSendLock and starts the sender
 * if none is running. The sender repeatedly moves waiting entries into mNewSendList and writes
 * them one per socket. After a fixed number of passes it clears its running flag and restarts
 * itself if entries arrived meanwhile. The sender takes mWaitSendLock before mNewSendLock.
 */
package com.privotix.unityplugin.us;

import android.os.SystemClock;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class USErrorReport {
    private static final String TAG = "USErrorReport";

    /**
     * Stops a second sender from starting; it is read and set only while mWaitSendLock is held.
     */
    private static final AtomicBoolean mThreadIsRunning = new AtomicBoolean(false);

    private static final List<ErrorReportInfo> mWaitSendList = new ArrayList<>();
    private static final ReentrantLock mWaitSendLock = new ReentrantLock();
    /**
     * mAddCount and mSendCount only feed the "sent/added" numbers in log messages.
     */
    private static final AtomicLong mAddCount = new AtomicLong(0);

    private static final List<ErrorReportInfo> mNewSendList = new ArrayList<>();
    private static final ReentrantLock mNewSendLock = new ReentrantLock();
    private static final AtomicLong mSendCount = new AtomicLong(0);

    /**
     * Built once on the first report: APK version code, client version and a literal 0, joined by
     * "|".
     */
    private static String sBasicInfo = null;

    public static void SendReport(int reportType, int errorType, int errorLevel, String contentText) {
        int iArea = AppInfo.getUSAreaInfo();
        // Reports are dropped entirely when the area info is 0.
        if (iArea == 0) {
            return;
        }

        mWaitSendLock.lock();
        try {
            // Wall-clock time minus the time since app begin, in seconds: with currentTimeMillis
            // 5,000,000, elapsedRealtime 80,000 and begin time 20,000 this is (5,000,000 - 60,000)
            // / 1000 = 4940.
            long reportTime = (System.currentTimeMillis() - (SystemClock.elapsedRealtime() - AppInfo.getAppBeginTime())) / 1000L;
            long sendTime = System.currentTimeMillis() / 1000L;

            // Content fields in order:
            // reportTime|sendTime|reportType|errorType|errorLevel|contentText|app UUID.
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(reportTime);
            strBuilder.append("|");
            strBuilder.append(sendTime);
            strBuilder.append("|");
            strBuilder.append(reportType);  // 3. 客户端定义的上报类型，整数
            strBuilder.append("|");
            strBuilder.append(errorType);  // 4. 错误的唯一标志，整数
            strBuilder.append("|");
            strBuilder.append(errorLevel);  // 5. 错误的级别，整数
            strBuilder.append("|");
            strBuilder.append(contentText);  // 6. 具体的内容，字符串
            strBuilder.append("|");
            strBuilder.append(AppInfo.getAppUUID(null));
            String content = strBuilder.toString();

            if (sBasicInfo == null) {
                sBasicInfo = AppInfo.getAPKVersionCode() + "|" +
                        AppInfo.getClientVersion() + "|0";
            }

            ErrorReportInfo reportInfo = new ErrorReportInfo();
            reportInfo.mBasicInfo = sBasicInfo;
            reportInfo.mReportName = "client_connectiondata_pseudonymization_us";
            reportInfo.mContent = content;
            // Milliseconds since app begin, written right after the basic info in the sent line.
            reportInfo.mCurrentTime = SystemClock.elapsedRealtime() - AppInfo.getAppBeginTime();
            mWaitSendList.add(reportInfo);
            mAddCount.addAndGet(1);

            // Called while mWaitSendLock is held, so a sender that has just started blocks on that
            // lock until this report is in the list.
            CheckSendReportThread();

        } catch (Throwable th) {
            th.printStackTrace();
        }
        mWaitSendLock.unlock();
    }

    private static void CheckSendReportThread() {
        // The flag is set only after start succeeds; if thread creation throws, the next report
        // tries again.
        if (!mThreadIsRunning.get()) {
            try {
                SendReportThread sendReportThread = new SendReportThread();
                sendReportThread.setPriority(Thread.MAX_PRIORITY);
                sendReportThread.start();

                mThreadIsRunning.set(true);
            } catch (Throwable th) {
                Log.e(TAG, "CheckSendReportThread, Throwable: " + th.toString());
            }
        }
    }

    private static class SendReportThread extends Thread {
        /**
         * Produces basicInfo|curTime|category|content, where basicInfo itself already holds three
         * "|" fields.
         */
        protected String WrapLog(String sBasicInfo, long curTime, String sCategory, String sLogContent) {
            StringBuilder sb = new StringBuilder();
            sb.append(sBasicInfo).append("|").append(curTime).append("|").append(sCategory).append("|");
            sb.append(sLogContent);
            return sb.toString();
        }

        /**
         * Frame layout: byte 0x02, the body length in decimal plus a comma, the body bytes, then
         * 10 zero bytes. For a 3-byte body the array is 3 + 1 + 2 + 10 = 16 bytes: 0x02, "3,",
         * body at 3..5 and zeros at 6..15. The body uses the platform default charset, and the
         * length counts bytes, not characters.
         */
        private byte[] WrapBuffer(String jsonContent) {
            byte[] body = jsonContent.getBytes();
            int total_len = body.length;

            // 把长度弄进去 eg. 121,
            byte[] header;
            header = (total_len + ",").getBytes();
            int header_len_len = header.length;

            byte[] total = new byte[total_len + 1 + header_len_len + 10];
            // fill SOT
            total[0] = 0x02;
            // fill header len
            System.arraycopy(header, 0, total, 1, header_len_len);
            // fill body
            System.arraycopy(body, 0, total, 1 + header_len_len, total_len);

            return total;
        }

        @Override
        public void run() {
            // Runs 31 passes, 0 to 30, each ending with a 50 ms pause, so one thread lives at
            // least about 1.5 seconds before it can stop.
            for (int iCount = 0; iCount <= 30; iCount++) {
                try {
                    // 队列
                    mWaitSendLock.lock();
                    mNewSendLock.lock();
                    mNewSendList.addAll(mWaitSendList);
                    mNewSendLock.unlock();

                    mWaitSendList.clear();

                    mWaitSendLock.unlock();

                    // 发送
                    mNewSendLock.lock();
                    for (int i = 0; i < mNewSendList.size(); i++) {
                        long sendNumber = mSendCount.addAndGet(1);
                        long addCount = mAddCount.get();

                        // 显式创建连接，并设置为长连接
                        int retry = 3;
                        Socket socket = null;

                        // Up to three connection attempts; an attempt that does not end connected
                        // closes and nulls its socket before the next.
                        while (retry-- > 0) {
                            try {
                                socket = new Socket(AppInfo.getReportIP(), AppInfo.getReportPort());

                                try {
                                    // 是否复用未完全关闭的地址端口
                                    socket.setReuseAddress(true);
                                } catch (Throwable th) {
                                }

                                try {
                                    // Keepalive
                                    socket.setKeepAlive(true);
                                } catch (Throwable th) {
                                }

                                try {
                                    // 将有数据内容及时传送，实时性要求高
                                    socket.setTcpNoDelay(true);
                                } catch (Throwable th) {
                                }

                                try {
                                    // 读超时
                                    socket.setSoTimeout(1000);
                                } catch (Throwable th) {
                                }

                                // Waits up to 11 sleeps of 50 ms for the socket to report
                                // connected.
                                for (int j = 0; !socket.isConnected() && j <= 10; j++) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (Throwable th) {

                                    }
                                }
                                if (socket.isConnected()) {
                                    break;
                                }
                                try {
                                    socket.close();
                                } catch (Throwable th) {

                                }
                                socket = null;
                            } catch (Throwable th) {
                                socket = null;
                                Log.e(TAG, sendNumber + "/" + addCount + ", create report socket Throwable: " + th.toString());
                            }
                        }
                        // After three failed attempts this entry is skipped, and since the list is
                        // cleared at the end of the pass it is not retried.
                        if (null == socket) {
                            Log.e(TAG, sendNumber + "/" + addCount + ", create report socket failed");
                            continue;
                        }

                        OutputStream os = null;
                        try {
                            ErrorReportInfo info = mNewSendList.get(i);

                            // 制作数据内容
                            String sReportLog = WrapLog(info.mBasicInfo, info.mCurrentTime, info.mReportName, info.mContent);

                            if (AppInfo.isDebugMode()) {
                                Log.d(TAG, sendNumber + "/" + addCount + ", " + sReportLog);
                            }

                            // 打包buffer
                            byte[] bufReportLog = WrapBuffer(sReportLog);

                            // 发送
                            os = socket.getOutputStream();
                            os.write(bufReportLog);

                            os.flush();
                            // Closing the socket's output stream also closes the socket; the later
                            // close calls cover the path where the write threw.
                            os.close();
                        } catch (Throwable th) {
                            Log.e(TAG, sendNumber + "/" + addCount + ", report socket write Throwable: " + th.toString());
                        }
                        try {
                            if (null != os) {
                                os.close();
                            }
                        } catch (Throwable th) {

                        }

                        // 结束连接
                        try {
                            if (null != socket) {
                                socket.close();
                            }
                        } catch (Throwable th) {

                        }
                    }

                    mNewSendList.clear();
                    mNewSendLock.unlock();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException interruptedException) {
                    }
                } catch (Throwable th) {
                    break;
                }
            }

            // Clearing the flag and checking the list under mWaitSendLock means a report added
            // after this starts a new thread, while one added before it is picked up by the
            // restart here.
            mWaitSendLock.lock();
            try {
                mThreadIsRunning.set(false);
                if (!mWaitSendList.isEmpty()) {
                    CheckSendReportThread();
                }
            } finally {
                mWaitSendLock.unlock();
            }
        }
    }
    /**
     * One queued report: basic info, report name, content line and milliseconds since app begin.
     */
    public static class ErrorReportInfo {
        public String mBasicInfo;
        public String mReportName;
        public String mContent;

        public long mCurrentTime;
    };
}
