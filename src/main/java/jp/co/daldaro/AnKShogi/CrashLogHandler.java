package jp.co.daldaro.AnKShogi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕捉例外を処理するクラス
 *
 */
class CrashLogHandler implements Thread.UncaughtExceptionHandler {
	final MainActivity mainActivity;
	// The handler in place before this one, which ends the process; a MainActivity made again
	// hands on the one its predecessor kept.
	final Thread.UncaughtExceptionHandler defaultHandler;
	CrashLogHandler(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		this.defaultHandler = previous instanceof CrashLogHandler ? ((CrashLogHandler) previous).defaultHandler : previous;
	}
	/**
	 * クラッシュログファイルを書き込みます
	 * 
	 * @param th 未捕捉例外オブジェクト
	 * @throws FileNotFoundException 
	 */
	private void writeCrashLog(Throwable th) throws FileNotFoundException {
		StackTraceElement[] stackTrace = th.getStackTrace();
		File file = MainActivity.bugLogFile;
		file.getParentFile().mkdirs();
		PrintWriter pw = new PrintWriter(new FileOutputStream(file, true));
		String version = new String();
		String pkgName = this.mainActivity.getPackageName();
		PackageManager packageManager = this.mainActivity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			version += packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ShogiUtils.logError("package can not be found");
		}
		pw.println("##### " + new Date().toString() + " (" + version + "(190702_1)) #################");
		pw.println(th.toString());
		pw.println("##### Stack Trace #################");
		for(StackTraceElement el : stackTrace) {
			pw.println(el.toString());
		}
		pw.println("###################################");
		pw.close();
	}
	@Override
	public void uncaughtException(Thread thread, Throwable th) {
		ShogiUtils.logError(th.toString());
		StackTraceElement[] stackTrace = th.getStackTrace();
		ShogiUtils.logError("##### Stack Trace #################");
		for (int i = 0; i < stackTrace.length; ++i) {
			ShogiUtils.logError(stackTrace[i].toString());
		}
		ShogiUtils.logError("###################################");
		try {
			this.writeCrashLog(th);
		} catch (FileNotFoundException e) {
			ShogiUtils.logError(e.toString());
			e.printStackTrace();
		}
		this.mainActivity.moveTaskToBack(true);
		if (this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(thread, th);
		}
	}
}
