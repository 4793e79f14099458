package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ShogiUtils {

	/**
	 * デバッグログ (何もしない)
	 * @param message ログメッセージ
	 */
	public static void logDebug(String message) {
	}

	/**
	 * トレースログ (何もしない)
	 * @param message ログメッセージ
	 */
	public static void logTrace(String message) {
	}

	/**
	 * エラーログ (何もしない)
	 * @param message ログメッセージ
	 */
	public static void logError(String message) {
	}

	/**
	 * ビルダーにメッセージViewをセットします。
	 * @param builder カスタムダイアログ生成ビルダー
	 * @param activity アクティビティ
	 * @param messageId メッセージID
	 */
	public static void showMessageDialog(AlertDialog.Builder builder, Activity activity, int messageId) {
		String messageText = activity.getApplicationContext().getString(messageId);
		showMessageDialog(builder, activity, messageText);
	}

	/**
	 * ビルダーにメッセージViewをセットします。
	 * @param builder カスタムダイアログ生成ビルダー
	 * @param activity アクティビティ
	 * @param messageText メッセージ文字列
	 */
	public static void showMessageDialog(AlertDialog.Builder builder, Activity activity, String messageText) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View messageView = inflater.inflate(R.layout.alertdialogtext, null);
		TextView textView = (TextView)messageView.findViewById(R.id.textView_text);
		textView.setText(messageText);
		textView.setTextColor(Color.WHITE); // 文字色をセット
		builder.setView(messageView); // ダイアログにメッセージViewをセット
	}

	public static abstract class WorkItem implements Runnable {
		// work
		public Object data = null;
		public ArrayList<String> array = null;
		public int requestNumber = 0;
		public int responseNumber = 0;
		public byte request = 0;
	}

	/**
	 * URLからデータを取得します。writeBufferがnullでなければPOSTで送信します。
	 * @param url 接続先URL
	 * @param writeBuffer 送信データ (nullの場合はGET)
	 * @return 受信データ
	 * @throws IOException
	 */
	public static byte[] fetchUrl(final String url, final byte[] writeBuffer) throws IOException {
		byte[] result = null;
		logDebug("url = " + url);
		HttpURLConnection urlConnection = null;
		BufferedInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		BufferedOutputStream outputStream = null;
		try {
			URL url_ = new URL(url);
			urlConnection = (HttpURLConnection)url_.openConnection();
			int timeout = 60*1000;
			urlConnection.setReadTimeout(timeout);
			urlConnection.setConnectTimeout(timeout);
			// write data
			String requestMethod = "GET";
			if (writeBuffer != null) {
				requestMethod = "POST";
				urlConnection.setRequestMethod(requestMethod);
				urlConnection.setRequestProperty("Content-type", "application/octet-stream");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.connect();
				outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
				outputStream.write(writeBuffer);
				outputStream.flush();
			}
			else {
				urlConnection.setRequestMethod(requestMethod);
				urlConnection.connect();
			}
			// read data
			inputStream = new BufferedInputStream(urlConnection.getInputStream());
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			while (true) {
				int byteCount = inputStream.read(buffer);
				if (byteCount == -1)
					break;
				byteArrayOutputStream.write(buffer, 0, byteCount);
			}
			result = byteArrayOutputStream.toByteArray();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			ShogiUtils.logError(e.toString());
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			ShogiUtils.logError(e.toString());
			throw e;
		} 
		finally {
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				}
				catch (IOException e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				}
				catch (IOException e) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * 2バイト整数値をリトルエンディアンで読み込みます
	 * @param inputStream 読み込むストリーム
	 * @return 読み込んだ値
	 * @throws Exception
	 */
	public static short readLittleEndianShort(DataInputStream inputStream) throws Exception {
		short result;
		try {
			result = (short)(inputStream.readByte() & 0xFF);
			result |= (inputStream.readByte() & 0xFF) << 8;
		}
		catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * 4バイト整数値をリトルエンディアンで読み込みます
	 * @param inputStream 読み込むストリーム
	 * @return 読み込んだ値
	 * @throws Exception
	 */
	public static int readLittleEndianInt(DataInputStream inputStream) throws Exception {
		int result;
		try {
			result = inputStream.readByte() & 0xFF;
			result |= (inputStream.readByte() & 0xFF) << 8;
			result |= (inputStream.readByte() & 0xFF) << 16;
			result |= (inputStream.readByte() & 0xFF) << 24;
		}
		catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * 2バイト整数値をリトルエンディアンで書き込みます
	 * @param outputStream 書き込み先ストリーム
	 * @param value 書き込む値
	 * @throws Exception
	 */
	public static void writeLittleEndianShort(DataOutputStream outputStream, short value) throws Exception {
		try {
			outputStream.writeByte((value & 0xFF));
			outputStream.writeByte((int)((short)0xFF00 & value) >> 8);
		}
		catch (Exception e) {
			throw e;
		}
	}

}
