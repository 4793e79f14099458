package jp.co.daldaro.AnKShogi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

/**
 * GL helpers: textures from drawable resources (run on the GL thread), time interpolation and
 * angle conversion.
 */
public class GLTools {

    /** Generates one texture name. */
    public static int genTexture() {
        int[] names = new int[1];
        GLES10.glGenTextures(1, names, 0);
        return names[0];
    }

    /** Generates a texture name and loads the resource's image into it, unscaled. */
    public static TextureInfo loadTexture(Context context, int resId) {
        return reloadTexture(context, genTexture(), resId);
    }

    /**
     * Loads the resource's image, unscaled, into the existing texture textureId, with linear
     * filtering and edge clamping. A resource that does not decode leaves the texture's image as it
     * was.
     */
    public static TextureInfo reloadTexture(Context context, int textureId, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

        TextureInfo info = new TextureInfo();
        info.textureId = textureId;
        info.filterMode = GLES10.GL_LINEAR;
        info.wrapMode = GLES10.GL_CLAMP_TO_EDGE;

        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, info.filterMode);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, info.filterMode);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, info.wrapMode);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, info.wrapMode);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        return info;
    }

    /**
     * Value between from and to after elapsed of duration ms (clamped to the ends). curve 0 is
     * linear, 1 eases in, 2 eases out.
     */
    public static float interpolate(float from, float to, long duration, long elapsed, int curve) {
        float t = duration <= 0 ? 1.0f : Math.max(0.0f, Math.min(1.0f, (float) elapsed / duration));
        if (curve == 1) {
            t = t * t;
        } else if (curve == 2) {
            t = 1.0f - (1.0f - t) * (1.0f - t);
        }
        return from + (to - from) * t;
    }

    public static float radianToDegree(float radian) {
        return (float) (radian * 180.0 / Math.PI);
    }
}
