package jp.co.daldaro.AnKShogi.DrawObject;

import android.graphics.Paint;

import jp.co.daldaro.AnKShogi.TextureManager;

/**
 * A text panel for debugging: where it sits (x, y, width, height, layer), the text and paint it
 * shows, and the texture (and its size) it would be drawn into.
 */
public class DebugDraw extends DrawObjectBase {
    public int x;
    public int y;
    public int width;
    public int height;
    public int layer;
    public String text;
    public TextureManager texture;
    public Paint paint;
    public int texWidth;
    public int texHeight;
}
