/*
 * Installs a process-wide uncaught-exception handler. On a crash it shows a toast, writes the
 * stack trace as a Properties file under a log folder and reports it to BehaviorCollector. It then
 * bumps a restart counter kept in a small file in the app cache and schedules CrashReportActivity
 * through AlarmManager before killing the process. init must run before any crash reaches the
 * handler, since it sets the context, log path and counter file that the crash path uses.
 * CrashReportActivity resets the counter to zero when it is destroyed.
 */
package com.gardebex.bfc.component.behavior.exception;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.gardebex.bfc.component.behavior.BehaviorCollector;
import com.gardebex.bfc.component.behavior.share.DataAttr;
import com.gardebex.bfc.component.behavior.share.EventAttr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	public static final String TAG = CrashHandler.class.getSimpleName();
	public static final boolean DEBUG = true;

	/**
	 * Evaluated once at class load; the default log folder below is built from it.
	 */
	private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
	
	//********默认配置******//
	// crash log文件或文件夹, 绝对路径
	private static final String DEFAULT_CRASH_LOG_PATH = 
			SDCARD_PATH + File.separator + ".crash" + File.separator;
	// crash log cache大小
	private static final long DEFAULT_CRASH_CACHE_SIZE = 1 * 1024 * 1024;	// 1 MB
	// 连续重启判定次数，达到该次数将不重启
	private static final int RESTART_COUNT = 3;
	
	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String PRODUCT = "PRODUCT";
	private static final String STACK_TRACE = "STACK_TRACE";

	// 报告文件的扩展名
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	
	/**
	 * Created lazily by getInstance; it lives only as long as the process, so after a restart its
	 * fields hold their defaults until init runs again.
	 */
	private static CrashHandler mInstance;
	private Context mContext = null;

	//********配置项******//
	// crash log 保存参数
	private String mLogPath = DEFAULT_CRASH_LOG_PATH;// 应用崩溃日志存放路径
	/**
	 * Stays null until init; while null the restart counter reads as 0 and writes are skipped.
	 */
	private String mCountFilePath = null;	// 重启计数文件存放路径
	/**
	 * Threshold in bytes that checkCacheSize compares against before each report is written; the
	 * default 1 MB is 1,048,576 bytes.
	 */
	private long mCrashCacheSize = DEFAULT_CRASH_CACHE_SIZE;	// crash log最大缓存
	
	/**
	 * Gates only autoRestart; the toast is shown either way.
	 */
	private boolean needUIReport = true;	// 是否需要弹出错误提示界面
	
	/**
	 * The handler installed before registerCrashHandler; uncaughtException delegates to it only
	 * when handleException returns false, which happens for a null throwable.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private int    mVersionCode = 0;
	/**
	 * Reused across crashes: saveCrashInfoToFile overwrites its STACK_TRACE entry and stores the
	 * whole set as the report file.
	 */
	private Properties mDeviceCrashInfo = new Properties();

	public static interface CrashReportCallBack
	{
		public void reports(File mFile);
	}

	private CrashHandler()
	{}

	public static CrashHandler getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context)
	{
		// The one-argument form stores reports in a per-package subfolder of the default folder,
		// with a trailing separator.
		String defLogPath = DEFAULT_CRASH_LOG_PATH + context.getPackageName() + File.separator;
		init(context, defLogPath, DEFAULT_CRASH_CACHE_SIZE);
	}

	/**
	 * 初始化Crash捕获
	 * 
	 * @param context
	 * @param logPath
	 *            log存储文件路径 为NULL，则采用应用包下的cache路径
	 * @param crashCacheSize
	 *            log存储文件夹最大缓存大小，单位为byte
	 */
	public void init(Context context, String logPath, long crashCacheSize)
	{
		this.mContext = context;
		this.mLogPath = logPath;
		this.mCrashCacheSize = crashCacheSize;
		// The restart counter file lives in the app's cache directory, independent of the log
		// path.
		this.mCountFilePath = context.getCacheDir().toString() + File.separator
				+ "CrashLaunchCount.sav";
	}

	public void registerCrashHandler()
	{
		// get default handler
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// handleException returns false only for a null throwable; if no earlier handler exists,
		// that case also falls through to the kill below.
		if (!handleException(ex) && mDefaultHandler != null)
		{
			// 未处理，交给默认处理器
			mDefaultHandler.uncaughtException(thread, ex);

		} else
		{
			// 已处理，稍后结束进程
			try
			{
				// The pause gives the toast thread a moment to display before the process ends.
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				Log.e(TAG, "error : ", e);
			}

			// Both calls end the process; if autoRestart set an alarm, the system later starts
			// CrashReportActivity in a new process.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	public void setCrashNeedUIReport(boolean flag)
	{
		needUIReport = flag;
	}

	public void setCrashLogPath(String path)
	{
		mLogPath = path;
	}

	public void setCrashCacheSize(long cacheSize)
	{
		// This setter ignores zero or negative sizes and keeps the previous threshold; init does
		// no such check.
		if (cacheSize <= 0)
			return;
		mCrashCacheSize = cacheSize;
	}

	/**
	 * Returns an empty string when no report file is found. Otherwise it returns the file path
	 * followed by " -----", one key=value line per stored property and two blank lines. Read
	 * errors are printed and whatever was written so far is returned.
	 */
	public String loadLastCrashReport()
	{
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		Properties properties = new Properties();
		String crFile = getLastCrashReportFile();
		if (crFile != null)
		{
			File cr = new File(crFile);

			try
			{
				FileInputStream is = new FileInputStream(cr);

				properties.load(is);
				printWriter.println(crFile + " -----");
				printProperties(properties, printWriter);
				properties.clear();
				printWriter.println();
				printWriter.println();

				is.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return stringWriter.toString();
	}

	/**
	 * If the log path is itself a file, that file is returned. Otherwise every non-directory entry
	 * is compared by lastModified, whatever its extension. Returns null when the folder can't be
	 * listed or holds no files.
	 */
	public String getLastCrashReportFile()
	{
		String logPath = resolveLogPath();
		if (logPath == null)
		{
			return null;
		}

		File file = new File(logPath);
		File[] files = null;
		if (file.isFile())
		{
			return file.getAbsolutePath();
		}

		files = file.listFiles();
		if (files == null)
		{
			return null;
		}

		String lastFile = null;
		long lastFileModifed = 0;
		for (int i = 0; i < files.length; ++i)
		{
			if (!files[i].isDirectory())
			{
				// With >=, among entries with equal timestamps the one listed last wins; starting
				// from 0 also admits files whose lastModified is 0.
				if (files[i].lastModified() >= lastFileModifed)
				{
					lastFile = files[i].getAbsolutePath();
					lastFileModifed = files[i].lastModified();
				}
			}
		}

		return lastFile;
	}

	/**
	 * Read, increment, write; saving also refreshes the timestamp stored next to the count.
	 */
	private void recordReStartCount()
	{
		int count = readReStartCount();
		LogUtils.d(TAG, "read re-start count: " + count);

		++count;

		saveReStartCount(count);
	}

	public void cleanReStartCount()
	{
		LogUtils.d(TAG, "clean re-start count !!");

		saveReStartCount(0);
	}

	/**
	 * True once the stored count reaches 3. handleException increments before autoRestart checks,
	 * so a count of 2 before a crash becomes 3 and the restart is skipped.
	 */
	public boolean isReStartTooMany()
	{
		int count = readReStartCount();

		if (count >= RESTART_COUNT)
		{
			return true;
		} else
			return false;
	}
	
	public boolean needUIReport()
	{
		return needUIReport;
	}

	/**
	 * log becomes the trigger value and the throwable's class name the module detail of an
	 * EXCEPTION event.
	 */
	public void saveCrashReportToBC(Throwable ex, String log)
	{
		LogUtils.d(TAG, "log: " + log);

		BehaviorCollector
				.getInstance()
				// 设置触发值
				.exceptionEvent(
						new EventAttr(EventAttr.EType.EXCEPTION)
								.setTrigValue(log)
								// 设置功能名称
								.setFunctionName("应用异常")
								// 模块详情
								.setModuleDetail(ex.getClass().getName()),
						new DataAttr());
	}

	/**
	 * Steps run in this order: toast, report file, BehaviorCollector, counter, then the optional
	 * restart. The counter therefore already includes this crash when autoRestart checks it.
	 */
	private boolean handleException(Throwable ex)
	{
		if (ex == null)
		{
			return false;
		}

		// 使用Toast提示程序即将退出
		(new Thread()
		{
			public void run()
			{
				// Toast needs a Looper on its thread; loop() keeps this thread alive to show it
				// until the process is killed.
				Looper.prepare();
				Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出.",
						Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}).start();

		String log = saveCrashInfoToFile(ex);
		// 上传错误报告到行为采集
		saveCrashReportToBC(ex, log);

		// 记录重启次数
		recordReStartCount();

		if (needUIReport())
		{
			autoRestart();
		}

		return true;
	}

	/**
	 * Writes the count as an int, then the current time in ms as a long, through object
	 * serialization; both readers read in that same order. Skipped when init has not run or
	 * StoreUtils.checkFileDirExisted returns false.
	 */
	private void saveReStartCount(int count)
	{
		if (mCountFilePath == null)
		{
			return;
		}

		try
		{
			if (!StoreUtils.checkFileDirExisted(mCountFilePath))
			{
				LogUtils.e(TAG, "save count file: create count file dir error !");

				return;
			}

			FileOutputStream os = new FileOutputStream(mCountFilePath);
			ObjectOutputStream oout = new ObjectOutputStream(os);

			oout.writeInt(count);
			oout.writeLong(System.currentTimeMillis());

			oout.flush();
			os.flush();

			oout.close();
			os.close();
		} catch (Exception e)
		{
			LogUtils.e(TAG, "an error occured while writing count file ...", e);
		}
	}

	/**
	 * A missing file, an unset path or any read failure yields 0, which lets restarts proceed.
	 */
	private int readReStartCount()
	{
		if (mCountFilePath == null)
		{
			return 0;
		}
		
		File file = new File(mCountFilePath);
		if (!file.exists())
		{
			return 0;
		}

		int count = 0;

		FileInputStream is = null;
		try
		{
			is = new FileInputStream(file);
			ObjectInputStream oin = new ObjectInputStream(is);

			count = oin.readInt();

			oin.close();
			is.close();
		} catch (Exception e)
		{
			LogUtils.e(TAG, "an error occured while writing count file ...", e);
		} finally
		{
			try
			{
				if (is != null) is.close();
			} catch (Exception e)
			{
			}
		}

		return count;
	}

	/**
	 * Reads past the int count to the saved timestamp; returns 0 in the same failure cases as the
	 * count.
	 */
	public long readRestartTime()
	{
		if (mCountFilePath == null)
		{
			return 0;
		}

		File file = new File(mCountFilePath);
		if (!file.exists())
		{
			return 0;
		}

		long time = 0;

		FileInputStream is = null;
		try
		{
			is = new FileInputStream(file);
			ObjectInputStream oin = new ObjectInputStream(is);

			oin.readInt();
			time = oin.readLong();

			oin.close();
			is.close();
		} catch (Exception e)
		{
			LogUtils.e(TAG, "an error occured while writing count file ...", e);
		} finally
		{
			try
			{
				if (is != null) is.close();
			} catch (Exception e)
			{
			}
		}

		return time;
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回错误堆栈信息
	 */
	private String saveCrashInfoToFile(Throwable ex)
	{
		// 收集stack trace
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
        // printStackTrace already lists the cause chain; the loop then appends each cause's own
        // full trace after it.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = formatStackTrace(info.toString());
        printWriter.close();

        // Stored in the shared properties so the file written below holds the trace under
        // STACK_TRACE.
        mDeviceCrashInfo.put(STACK_TRACE, result);
        
		try
		{
			// 日志存放路径
			String logPath = resolveLogPath();
			// Even when no file can be written the trace is returned, so it still reaches
			// BehaviorCollector.
			if (logPath == null)
			{
				LogUtils.e(TAG, "log path invalid, can't save crash log file !!");
				
				return result;
			}
			
			// 输出的文件名
			String fileName = resolveLogFileName();
			if (fileName == null)
			{
				LogUtils.e(TAG, "log file name invalid, can't save crash log file !!");
				
				return result;
			}
			
			String filePath = logPath + File.separator + fileName;

			if (StoreUtils.checkFileDirExisted(filePath))
			{
				// Runs before writing so the new report survives. If the folder has reached the
				// threshold, it is deleted as a whole, older reports included.
				checkCacheSize();

				FileOutputStream trace = new FileOutputStream(filePath);
				// Properties.store escapes the multi-line trace into one key=value entry and adds
				// a comment line with a timestamp; loadLastCrashReport reads it back with
				// Properties.load.
				mDeviceCrashInfo.store(trace, "");
				trace.flush();
				trace.close();

				LogUtils.e(TAG, "save a crash file: " + logPath + fileName);
			} else
			{
				LogUtils.e(TAG, "save crash info: create crash file dir error !");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			LogUtils.e(TAG, "an error occured while writing report file...", e);
		}

		return result;
	}

	private String formatStackTrace(String info)
	{
		return info;
	}

	/**
	 * mLogPath is null only when set so through init or setCrashLogPath. Then the app cache dir is
	 * used, and null is returned if the context can't supply it.
	 */
	private String resolveLogPath()
	{
		if (mLogPath == null)
		{
			try
			{
				return mContext.getCacheDir().toString();
			} catch (Exception e)
			{
				return null;
			}
		} else
		{
			return mLogPath;
		}
	}

	private String resolveLogFileName()
	{
		try
		{
			Calendar now = Calendar.getInstance();

			// Month gets +1 because Calendar months start at 0. Fields are not zero-padded, and
			// two crashes in the same second get one name, so the later file replaces the earlier.
			String fileName = String.format("crash--%d-%d-%d-%d.%d.%d%s",
					now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DAY_OF_MONTH),

					now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE),
					now.get(Calendar.SECOND), CRASH_REPORTER_EXTENSION);

			return fileName;
		} catch (Exception e)
		{
			return null;
		}
	}
	
	private void checkCacheSize()
	{
		String cachePath = resolveLogPath();
		if (cachePath == null)
		{
			return;
		}
		
		long cacheSize = StoreUtils.getFileSize(cachePath);
		if (cacheSize >= mCrashCacheSize)
		{
			boolean ret = StoreUtils.deleteFolder(cachePath);
			LogUtils.d(TAG, "the cache size is rearch max size, we will clear it, clear: " + ret);
		}
	}
	
	/**
	 * get ignores default tables, so a key reached only through the defaults that propertyNames
	 * includes prints as unknow.
	 */
	private void printProperties(Properties properties, PrintWriter writer)
	{
		Enumeration<?> keys = properties.propertyNames();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			writer.print(key);
			writer.print('=');

			String property = (String) properties.get(key);
			if (property == null)
			{
				property = "unknow.";
			}

			writer.println(property);
		}
	}

	/**
	 * 尝试自动重启程序，启动崩溃报告界面。
	 */
	private void autoRestart()
	{
		// Started as a new task that clears the existing stack, since it is launched from an alarm
		// rather than from an activity.
		Intent intent = new Intent(mContext, CrashReportActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		// When restarts are used up, any alarm still pending for this same intent is cancelled
		// instead of a new one being set.
		if (isReStartTooMany())
		{
			mgr.cancel(contentIntent);
			return;
		}
		
		// Wall-clock alarm about 300 ms ahead; uncaughtException kills the process meanwhile, and
		// the system starts the activity in a new one.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, contentIntent);

		LogUtils.d(TAG, "we restart the app");
	}

}
