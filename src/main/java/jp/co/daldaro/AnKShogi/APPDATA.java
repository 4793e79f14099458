/*
 * Application-wide holder of an authentication result coded as an int. It is 0 at start or after
 * reset, 1 after setAuthResult(true) and 2 after setAuthResult(false). Each change is logged
 * through ShogiUtils.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Application;

/**
 * アプリケーション・データ
 */
public class APPDATA extends Application {
	
	// 認証結果
	private int m_authResult = 0;

	/*
	 * 認証結果をリセット
	 */
	public void resetAuthResult() {
		m_authResult = 0;
		ShogiUtils.logDebug("m_authResult = " + m_authResult);
	}
	
	/*
	 * 認証結果をセット
	 */
	public void setAuthResult( boolean bRet ) {
		m_authResult = bRet ? 1 : 2;
		ShogiUtils.logDebug("m_authResult = " + m_authResult);
	}
	
	/*
	 * 認証結果を取得
	 */
	public int getAuthResult() {
		return m_authResult;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ShogiUtils.logDebug( "APPDATA onCreate()" );
		// 処理なし
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ShogiUtils.logDebug( "APPDATA onTerminate()" );
		// 処理なし
	}
}
