/*
 * Keeps a fixed-size table of TextureInfo slots next to a native handle from GLDraw, and reaches
 * resources through a weakly held GLSurfaceView. createTexture and loadTexture fill slot id and
 * then pass that slot's values to GLDraw under the same handle. Both do nothing once the view has
 * been collected. release() deletes the handle and sets it to 0 but leaves the Java table as it
 * is.
 */
package jp.co.daldaro.AnKShogi;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.DrawObject.GLDraw;

public class TextureManager {

    // テクスチャマネージャ
    public int handle = 0;

    // テクスチャ情報
    private TextureInfo[] textures = null;

    // GLSurfaceView
    private WeakReference<GLSurfaceView> viewRef = null;

    /**
     * コンストラクタ
     *
     * @param view
     *      GLSurfaceView
     * @param num
     *      テクスチャの数
     */
    public TextureManager(final GLSurfaceView view, final int num) {
        // 動的配列の生成
        textures = new TextureInfo[num];

        // GLSurfaceViewの設定
        viewRef = new WeakReference<GLSurfaceView>(view);

        // テクスチャの数で初期化
        handle = GLDraw.TextureMgrInit( num );
    }

    /**
     * テクスチャ情報の破棄
     */
    public void release() {
        // The handle is zeroed right after deletion, so it is not passed to TextureMgrDelete
        // twice.
        GLDraw.TextureMgrDelete( handle );
        handle = 0;
    }

    /**
     * テクスチャの作成
     *
     * @param id
     *            テクスチャID
     * @param resId
     *            リソースID
     */
    public void createTexture(final int id, final int resId) {
        ShogiUtils.logTrace( toString() + "::createTexture" );
        // The view is held weakly; if it has been collected, no texture is made and the slot keeps
        // its old value.
        final GLSurfaceView view = viewRef.get();
        if ( view != null ) {
            Context context = view.getContext();
            // resId 0 means there is no image, so only a texture ID is generated, with filter and
            // wrap modes 0.
            if ( resId != 0 ) {
                // テクスチャをロード
                textures[id] = GLTools.loadTexture(context, resId);
            } else {
                // テクスチャーのみ作成
                textures[id] = new TextureInfo();
                textures[id].textureId = GLTools.genTexture();
                textures[id].filterMode = 0;
                textures[id].wrapMode = 0;
            }
            // id must lie in 0..num-1 from the constructor; the same id indexes both this table
            // and the native one.
            GLDraw.TextureMgrSetTextureParam(
                handle,
                id,
                textures[id].textureId,
                textures[id].filterMode,
                textures[id].wrapMode);

            ShogiUtils.logDebug( "Texture load: id = " + id + " texture = " + textures[id].textureId + " resId = " + resId );
        }
    }

    /**
     * テクスチャをロード
     *
     * @param id
     *            テクスチャID
     * @param resId
     *            リソースID
     */
    public void loadTexture(final int id, final int resId) {
        ShogiUtils.logTrace( toString() + "::loadTexture" );
        final GLSurfaceView view = viewRef.get();
        if ( view != null ) {
            Context context = view.getContext();
            // An empty slot is loaded fresh. A filled slot hands its existing texture ID to
            // reloadTexture, and the slot is replaced by the returned info.
            if ( textures[id] == null ) {
                textures[id] = GLTools.loadTexture( context, resId );
            } else {
                textures[id] = GLTools.reloadTexture(
                    context,
                    textures[id].textureId,
                    resId );
            }
            GLDraw.TextureMgrSetTextureParam( handle, id, textures[id].textureId, textures[id].filterMode, textures[id].wrapMode );
            ShogiUtils.logDebug( "Texture load: id = " + id + " texture = " + textures[id].textureId + " resId = " + resId );
        }
    }

}
