package jp.co.daldaro.AnKShogi;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * メダル情報クラス
 */
public class MedalData {
	private byte[] medals;

	public MedalData() {
		this.medals = new byte[300];
		Arrays.fill(this.medals, (byte)0);
	}

	private boolean writeToStream(OutputStream stream) {
		ShogiUtils.logTrace(this.toString()+"::writeStream");
		DataOutputStream outputStream = new DataOutputStream(stream);
		try {
			outputStream.writeUTF( "AnkShogiM3000100" );
			// write medal data
			outputStream.writeInt(this.medals.length);
			for (int i = 0; i < this.medals.length; ++i) {
				outputStream.writeByte(this.medals[i]);
			}
			outputStream.flush();
			outputStream.close();
		}
		catch (IOException e) {
			ShogiUtils.logError(e.toString());
			return false;
		}
		return true;
	}

	public byte getMedal(int level) {
		return this.medals[level-1];
	}

	public void clearMedals() {
		Arrays.fill(this.medals, (byte)0);
	}

	public void setMedal(int level, byte medal) {
		this.medals[ level - 1] = medal;
	}

	/**
	 * ファイルからメダル情報を読み込みます
	 *
	 * @see #saveToFile(Context)
	 */
	public boolean loadFromFile(Context context) {
		ShogiUtils.logTrace(this.toString()+"::readFile");
		try {
			return this.readFromStream(context.openFileInput("medal300.dat"));
		} catch (FileNotFoundException e) {
			ShogiUtils.logError(e.toString());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * ストリームからメダル情報を読み込みます
	 * @param stream
	 * @return ロードに成功した場合はtrue, 失敗した場合はfalseを返す
	 */
	public boolean readFromStream(InputStream stream) {
		ShogiUtils.logTrace(this.toString()+"::readStream");
		DataInputStream inputStream = new DataInputStream(stream);
		try {
			String header = inputStream.readUTF();
			if (!header.equals("AnkShogiM3000100")) {
				ShogiUtils.logError("error: ファイル形式が不正です");
				return false;
			}
			// read medal data
			int len = inputStream.readInt();
			if (len > 300) {
				len = 300;
			}
			for (int i = 0; i < len; ++i) {
				this.medals[i] = inputStream.readByte();
			}
			String medalArray = new String();
			medalArray += "medalArray = { ";
			for (int i = 0; i < this.medals.length; ++i) {
				if (i%10 == 0) {
					medalArray += "\n";
				}
				medalArray += String.format("0x%02X, ", this.medals[i]);
			}
			medalArray += "};";
			ShogiUtils.logDebug(medalArray);
		}
		catch (IOException e) {
			ShogiUtils.logError(e.toString());
			return false;
		}
		finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				ShogiUtils.logError(e.toString());
			}
		}
		return true;
	}

	/**
	 * ファイルにメダル情報を保存します
	 *
	 * @see #loadFromFile(Context)
	 */
	public boolean saveToFile(Context context) {
		ShogiUtils.logTrace(this.toString()+"::writeFile");
		try {
			return this.writeToStream(context.openFileOutput("medal300.dat", Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			ShogiUtils.logError(e.toString());
			e.printStackTrace();
		}
		return false;
	}
}
