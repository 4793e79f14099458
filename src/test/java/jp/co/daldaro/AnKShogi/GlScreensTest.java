package jp.co.daldaro.AnKShogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.daldaro.AnKShogi.DrawObject.GLDraw;
import jp.co.daldaro.AnKShogi.Game.GameActivity;
import jp.co.daldaro.AnKShogi.Game.GameView;
import jp.co.daldaro.AnKShogi.LevelSelect.LevelSelectActivity;
import jp.co.daldaro.AnKShogi.LevelSelect.LevelSelectView;

/** Each GL screen builds its sprites and gets a texture in every slot they use, with no GL device. */
@RunWith(RobolectricTestRunner.class)
public class GlScreensTest {

	/** Runs the renderer callbacks as the GL thread would, then checks the sprites' texture slots. */
	private static int render(GLSurfaceView.Renderer view, int handle, GLDraw... draws) {
		GL10 gl = GlStub.create();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 640, 960);
		view.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
		int textured = 0;
		for (GLDraw draw : draws) {
			for (GLDraw.Sprite s : draw.sprites) {
				if (s != null && s.textureHandle == handle) {
					int[] param = GLDraw.TextureMgrGetTextureParam(handle, s.textureSlot);
					assertNotNull("no texture in slot " + s.textureSlot, param);
					assertEquals(GLES10.GL_LINEAR, param[1]);
					textured++;
				}
			}
		}
		return textured;
	}

	@Test
	public void titleLevelSelectAndGameScreensTextureTheirSprites() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShogiGLView title = (ShogiGLView) main.findViewById(1001);
		// background, button frame, four buttons and the banner, each in two states
		assertEquals(12, render(title, title.textureManager.handle, title.glDraw));

		LevelSelectView levels = Robolectric.buildActivity(LevelSelectActivity.class).setup().get().levelView;
		assertTrue(render(levels, levels.textures.handle, levels.drawer) > 20);

		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		GameView game = Robolectric.buildActivity(GameActivity.class).setup().get().gameView;
		assertTrue(render(game, game.atlas.handle, game.mainDraw, game.uiDraw) > 40);
	}
}
