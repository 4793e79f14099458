/*
 * Drives one 72x72 UI sprite that cycles through twelve atlas frames and fades its alpha in or
 * out. show creates the sprite and starts the frame clock. Each onNotify then applies any running
 * fade and picks the current frame from wall-clock time. fadeIn and fadeOut only set the fade
 * fields that onNotify reads. The view is held weakly, so onNotify and moveTo do nothing once it
 * is gone.
 */
package jp.co.daldaro.AnKShogi.Game;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.GLTools;
import jp.co.daldaro.AnKShogi.event.Observer;

public class BlinkingSprite extends Observer {
    private WeakReference<GameView> viewRef = null;

    boolean active = false;
    public int spriteId = 0;
    private long frameStart = 0;
    /**
     * alpha starts at 0, so the sprite stays invisible after show until fadeIn runs.
     */
    private float alpha = 0;
    float fadeFrom;
    float fadeTo;
    long fadeDuration;
    long fadeStart;

    public BlinkingSprite() {
        super();
        fadeFrom = 1.0f;
        fadeTo = 1.0f;
        fadeDuration = 0;
        fadeStart = 0;
    }

    // アニメーションのコマのX座標
    private int frameX(int frame) {
        // Frames sit 73 pixels apart in one atlas row, e.g. frame 3 starts at x = 219.
        return frame * 73 + 0;
    }

    /** 点滅動作を開始 */
    public void show(GameView view) {
        setView(view);

        spriteId = view.uiDraw.create(1);
        view.uiDraw.setLayer(spriteId, 0);
        view.uiDraw.setTexRect(spriteId, 0, 0, 72, 72, frameX(0), 923, 72, 72);
        view.uiDraw.setTexture(spriteId, view.atlas.handle, 0);
        view.uiDraw.setPosition(spriteId, 100, 100);
        view.uiDraw.setColor(spriteId, 1.0f, 1.0f, 1.0f, alpha);
        frameStart = System.currentTimeMillis();
        active = true;
    }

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

        // A positive fadeDuration marks a fade in progress. On the first update at or past its
        // end, the fade is cleared and alpha snaps exactly to fadeTo.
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

        if (alpha > 0) {
            if (frameStart > 0) {
                long n = System.currentTimeMillis();
                // Each frame lasts 100 ms in a 1200 ms cycle counted from frameStart, e.g. 1350 ms
                // elapsed gives t = 150 and frame 1.
                int t = (int)((n - frameStart) % 1200);
                int i = t / 100;
                if (i >= 12) {
                    i = 0;
                    frameStart = n;
                }
                view.uiDraw.setTexRect(spriteId, 0, 0, 72, 72, frameX(i), 923, 72, 72);
            }
        }
    }

    public void moveTo(int x, int y, float fScale) {
        GameView view = getView();
        if (view == null) {
            return;
        }
        // The point is divided by fScale and then shifted up-left by 72, e.g. (300, 300) at scale
        // 1.5 gives (128, 128).
        view.uiDraw.setPosition(spriteId, x / fScale - 72, y / fScale - 72);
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
