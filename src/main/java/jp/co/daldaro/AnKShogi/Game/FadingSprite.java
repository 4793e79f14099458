/*
 * Places one 72x72 UI sprite and fades its alpha. Its atlas frame and position depend on a side
 * index, on whether the board is flipped, and on whether komaochi is positive. show records the
 * side, builds the sprite and places it. onNotify advances any fade started by fadeIn or fadeOut,
 * and moveTo repositions the sprite from scaled screen coordinates. The view is held weakly, so
 * onNotify and moveTo do nothing once it is gone.
 */
package jp.co.daldaro.AnKShogi.Game;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.GLTools;
import jp.co.daldaro.AnKShogi.event.Observer;

public class FadingSprite extends Observer {
    private WeakReference<GameView> viewRef = null;
    /**
     * Atlas x,y of a 72x72 frame, indexed [r][s]. r is 1 when komaochi > 0. s is the side, flipped
     * when boardFlipped is set.
     */
    private static final int[][][] frameRects = new int[][][] {
        new int[][] { new int[]{ 641, 657 }, new int[]{ 714, 657 } },
        new int[][] { new int[]{ 714, 730 }, new int[]{ 641, 730 } }
    };

    /**
     * Position per effective side: side 0 sits at (568, 800) and side 1 at the origin.
     */
    private static final float[][] offsets = new float[][] {
        new float[] { 568, 800 },
        new float[] { 0, 0 }
    };

    private boolean active = false;
    private int spriteId = 0;
    /**
     * alpha starts at 0, so show leaves the sprite invisible until fadeIn runs.
     */
    private float alpha = 0;
    private float fadeFrom;
    private float fadeTo;
    private long fadeDuration;
    private long fadeStart;

    public FadingSprite() {
        super();
        fadeFrom = 1.0f;
        fadeTo = 1.0f;
        fadeDuration = 0;
        fadeStart = 0;
    }

    /** スプライトを生成して配置 */
    public void show(GameView view, int which) {
        // side is kept unflipped; show and moveTo each apply the boardFlipped flip.
        side = which;
        setView(view);
        int s = side;
        int r = 0;
        // A flipped board swaps the effective side for both frame and position, e.g. which = 0
        // uses s = 1.
        if (view.boardFlipped) {
            s ^= 1;
        }

        if (view.komaochi > 0) {
            r = 1;
        }

        spriteId = view.uiDraw.create(1);
        view.uiDraw.setLayer(spriteId, 0);
        view.uiDraw.setTexRect(spriteId, 0, 0, 72, 72, frameRects[r][s][0], frameRects[r][s][1], 72, 72);
        view.uiDraw.setTexture(spriteId, view.atlas.handle, 0);
        view.uiDraw.setPosition(spriteId, offsets[s][0], offsets[s][1]);
        view.uiDraw.setColor(spriteId, 1.0f, 1.0f, 1.0f, alpha);
        active = true;
    }

    int side = 0;

    public void setView(GameView view) {
        viewRef = new WeakReference<GameView>(view);
    }

    private GameView getView() {
        GameView view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }

        return view;
    }

    @Override
    public void onNotify() {
        if (!active)
            return;

        GameView view = getView();
        if (view == null) {
            return;
        }

        // A positive fadeDuration marks a running fade; once elapsed reaches it, the fade ends and
        // alpha snaps exactly to fadeTo.
        if (fadeDuration > 0) {
            long now = System.currentTimeMillis();
            long elapsed = now - fadeStart;
            alpha = GLTools.interpolate(fadeFrom, fadeTo, fadeDuration, elapsed, 0);
            if (elapsed >= fadeDuration) {
                fadeDuration = 0;
                alpha = fadeTo;
            }
        }

        view.uiDraw.setColor(spriteId, 1.0f, 1.0f, 1.0f, alpha);
    }

    public void moveTo(int x, int y, float fScale) {
        GameView view = getView();
        if (view == null) {
            return;
        }

        float ox = x / fScale - 72;
        float oy = y / fScale - 72;

        // Effective side 0 follows the scaled point shifted by 72, while side 1 stays at the
        // origin, e.g. (144, 144) at scale 1 puts side 0 at (72, 72).
        float[][] offsets = new float[][] {
            new float[] { ox, oy },
            new float[] { 0, 0 }
        };
        int s = side;
        if (view.boardFlipped) {
            s ^= 1;
        }
        view.uiDraw.setPosition(spriteId, offsets[s][0], offsets[s][1]);
    }

    private void startFade(float alpha_to, long duration) {
        fadeFrom = alpha;
        fadeTo = alpha_to;
        fadeDuration = duration;
        fadeStart = System.currentTimeMillis();
    }

    public void fadeOut() {
        startFade(0.0f, 200);
    }

    public void fadeIn() {
        startFade(1.0f, 200);
    }
}
