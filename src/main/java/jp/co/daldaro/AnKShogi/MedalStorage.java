/*
 * Keeps 100 medal bytes indexed by level and a growable list of ban-type bytes, and saves both in
 * the private app file medal.dat. readFile and writeFile open that file and pass it to readStream
 * and writeStream. Those two share one layout: a header string, a count and that many ban-type
 * bytes, then a count and that many medal bytes. After loading, any missing default ban types are
 * appended after the types from the file, so the file's order is kept.
 */
package jp.co.daldaro.AnKShogi;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MedalStorage {
    /**
     * Ban types that every loaded list is made to contain.
     */
    public static final byte[] defaultBanTypes = 
        { 0, 1, 8, 9, 10 };
    private byte[] banTypes = 
            { 0, 1, 8, 9, 10 };
      /**
       * Indexed by level minus one, so levels 1 to 100 map to entries 0 to 99.
       */
      private byte[] medals = new byte[100];
      
    public MedalStorage() {
        java.util.Arrays.fill(medals, (byte)0);
        // When isJapanese is false, the same five types are kept but 8 moves to the front.
        if (!MainActivity.isJapanese()) {
            banTypes = new byte[]
                    { 8, 0, 1, 9, 10 };
        }
    }
    public byte getMedal(int level)
    {
        // Level 1 reads entry 0; level 0 or any level above 100 throws
        // ArrayIndexOutOfBoundsException.
        return medals[level-1];
    }
    public void clearMedals()
    {
        java.util.Arrays.fill(medals, (byte)0);
    }
    public void setMedal(int level, byte medal)
    {
        medals[level-1] = medal;
    }
    /**
     * Appends the type only if it is absent and reports whether it did. For example, {0, 1, 8, 9,
     * 10} plus 3 becomes {0, 1, 8, 9, 10, 3}, while adding 8 returns false and changes nothing.
     */
    public boolean addBanType(byte newBanType)
    {
        for (int i = 0; i < banTypes.length; i++) {
            if (banTypes[i] == newBanType) return false;
        }
        byte[] newbanTypes = new byte[banTypes.length + 1];
        System.arraycopy(banTypes, 0, newbanTypes, 0, banTypes.length);
        newbanTypes[banTypes.length] = newBanType;
        banTypes = newbanTypes;
        ShogiUtils.logDebug(banTypes.toString());
        return true;
    }
    public byte[] getBanTypes()
    {
        // Returns the live array rather than a copy, and addBanType later swaps in a new array, so
        // a held reference stops tracking additions.
        return banTypes;
    }

    public boolean readFile(Context context)
    {
        ShogiUtils.logTrace(this.toString() + "::readFile");
        try {
            // A missing file is logged and yields false, leaving the current lists as they were.
            return readStream(context.openFileInput("medal.dat"));
        } catch (FileNotFoundException e) {
            ShogiUtils.logError(e.toString());
            e.printStackTrace();
        }
        return false;
    }
    public boolean writeFile(Context context)
    {
        ShogiUtils.logTrace(this.toString() + "::writeFile");
        try {
            // MODE_PRIVATE replaces any existing medal.dat instead of appending to it.
            return writeStream(context.openFileOutput("medal.dat",Context.MODE_PRIVATE));            
        } catch (FileNotFoundException e) {
            ShogiUtils.logError(e.toString());
            e.printStackTrace();
        }
        return false;
    }
    
    public boolean readStream(InputStream inputStream)
    {
        ShogiUtils.logTrace(this.toString() + "::readStream");
        DataInputStream in = new DataInputStream(inputStream);
        String header;
        try {
            header = in.readUTF();
            // Must equal the string writeStream writes; any other header rejects the file before
            // any field changes.
            if (!header.equals("AnkShogiMedal0100"))
            {
                ShogiUtils.logError("error: \u30d5\u30a1\u30a4\u30eb\u5f62\u5f0f\u304c\u4e0d\u6b63\u3067\u3059");
                return false;
            }
            int banTypeCount = in.readInt();
            banTypes = new byte[banTypeCount];
            for (int i = 0; i < banTypeCount; i++) {
                banTypes[i] = in.readByte();
            }
            
            int medalCount = in.readInt();
            // Only the first 100 stored medals are read; if there are fewer, the remaining entries
            // keep their current values.
            if (medalCount > 100) {
                medalCount = 100;
            }
            for (int i = 0; i < medalCount; i++) {
                medals[i] = in.readByte();
            }
            
            // Make sure the default board types are always present
            for (int i = 0; i < defaultBanTypes.length; i++) {
                addBanType(defaultBanTypes[i]);
            }

            String s2 = new String();
            
            s2 = "bantypeArray = { ";
            for (int i = 0; i < banTypes.length; i++) {
                s2 += String.format("%d, ", banTypes[i]);
            }
            s2 += "};";
            ShogiUtils.logDebug(s2);

            s2 = "medalArray = { ";
            for (int i = 0; i < medals.length; i++) {
                if (i%10==0) { s2 += "\n"; }
                s2 += String.format("0x%02X, ", medals[i]);
            }
            s2 += "};";
            ShogiUtils.logDebug(s2);
        } catch (IOException e) {
            ShogiUtils.logError(e.toString());
            return false;
        } finally {
            // This close runs on success, on a header mismatch and on an I/O error alike.
            try {
                in.close();
            } catch (IOException e) {
                ShogiUtils.logError(e.toString());
            }
        }
        return true;
    }
    private boolean writeStream(OutputStream outputStream)
    {
        ShogiUtils.logTrace(this.toString() + "::writeStream");
        DataOutputStream out = new DataOutputStream(outputStream);
        try {
            out.writeUTF("AnkShogiMedal" + "0100");
            out.writeInt(banTypes.length);
            for (int i = 0; i < banTypes.length; i++) {
                out.writeByte(banTypes[i]);
            }

            // Writes all 100 entries, so a file saved here always reloads in full.
            out.writeInt(medals.length);
            for (int i = 0; i < medals.length; i++) {
                out.writeByte(medals[i]);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            ShogiUtils.logError(e.toString());
            return false;
        }
        return true;
    }
}
