// Stand-in for the native sprite renderer (GLDraw and its texture manager). It keeps every
// sprite's layer, rects, texture, position, colour, visibility, scale and rotation in memory so
// the game's code runs without a GL device; draw() draws nothing.
package jp.co.daldaro.AnKShogi.DrawObject;

import java.util.ArrayList;
import java.util.HashMap;

public class GLDraw {

	public static class Sprite {
		public int layer;
		public float originX, originY, width, height;
		public int texX, texY, texWidth, texHeight;
		public int textureHandle, textureSlot;
		public float x, y;
		public float red = 1, green = 1, blue = 1, alpha = 1;
		public boolean hidden;
		public float scaleX = 1, scaleY = 1, rotation;
	}

	// テクスチャマネージャ: handle -> slot -> {textureId, filterMode, wrapMode}
	private static final HashMap<Integer, int[][]> textureTables = new HashMap<Integer, int[][]>();
	private static int nextHandle = 1;

	public static synchronized int TextureMgrInit(int num) {
		int handle = nextHandle++;
		textureTables.put(handle, new int[num][]);
		return handle;
	}

	public static synchronized void TextureMgrDelete(int handle) {
		textureTables.remove(handle);
	}

	public static synchronized void TextureMgrSetTextureParam(int handle, int slot, int textureId, int filterMode, int wrapMode) {
		int[][] table = textureTables.get(handle);
		if (table != null) {
			table[slot] = new int[] { textureId, filterMode, wrapMode };
		}
	}

	/** For tests: {textureId, filterMode, wrapMode} registered for the slot, or null if none was. */
	public static synchronized int[] TextureMgrGetTextureParam(int handle, int slot) {
		int[][] table = textureTables.get(handle);
		return table == null ? null : table[slot];
	}

	public final int layerCount;
	public final ArrayList<Sprite> sprites = new ArrayList<Sprite>();

	public GLDraw(int layerCount) {
		this.layerCount = layerCount;
	}

	/** Creates count sprites and returns the id of the first. */
	public synchronized int create(int count) {
		int id = sprites.size();
		for (int i = 0; i < count; i++) {
			sprites.add(new Sprite());
		}
		return id;
	}

	public synchronized void remove(int id) {
		if (id >= 0 && id < sprites.size()) {
			sprites.set(id, null);
		}
	}

	public synchronized void setLayer(int id, int layer) {
		sprites.get(id).layer = layer;
	}

	/** Origin (offset from the position), size on screen and the source rect on the texture. */
	public synchronized void setTexRect(int id, float originX, float originY, float width, float height,
			int texX, int texY, int texWidth, int texHeight) {
		Sprite s = sprites.get(id);
		setRect(id, originX, originY, width, height);
		s.texX = texX;
		s.texY = texY;
		s.texWidth = texWidth;
		s.texHeight = texHeight;
	}

	/** An untextured rect: origin and size only. */
	public synchronized void setRect(int id, float originX, float originY, float width, float height) {
		Sprite s = sprites.get(id);
		s.originX = originX;
		s.originY = originY;
		s.width = width;
		s.height = height;
	}

	public synchronized void setTexture(int id, int textureHandle, int textureSlot) {
		Sprite s = sprites.get(id);
		s.textureHandle = textureHandle;
		s.textureSlot = textureSlot;
	}

	public synchronized void setPosition(int id, float x, float y) {
		Sprite s = sprites.get(id);
		s.x = x;
		s.y = y;
	}

	public synchronized void setColor(int id, float red, float green, float blue, float alpha) {
		Sprite s = sprites.get(id);
		s.red = red;
		s.green = green;
		s.blue = blue;
		s.alpha = alpha;
	}

	public synchronized void setHidden(int id, boolean hidden) {
		sprites.get(id).hidden = hidden;
	}

	public synchronized void setScale(int id, float scaleX, float scaleY) {
		Sprite s = sprites.get(id);
		s.scaleX = scaleX;
		s.scaleY = scaleY;
	}

	public synchronized void setRotation(int id, float degrees) {
		sprites.get(id).rotation = degrees;
	}

	public void draw() {
	}

	public synchronized void release() {
		sprites.clear();
	}
}
