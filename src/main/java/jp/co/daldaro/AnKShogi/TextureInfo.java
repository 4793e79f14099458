/*
 * Plain holder of one texture ID with its filter and wrap mode values.
 */
package jp.co.daldaro.AnKShogi;

public class TextureInfo {
    // テクスチャID
    public int textureId;
    // フィルタリングモード
    public int filterMode;
    // ラップモード
    public int wrapMode;
}
