/*
 * Draws a title menu with OpenGL on a fixed 640 by 960 virtual canvas and turns touches on it into
 * menu actions. init picks English or Japanese button specs, builds one ButtonState and up to two
 * sprites per spec, and registers the view as renderer and touch target; onSurfaceCreated then
 * loads the matching texture set. onSurfaceChanged fits the virtual canvas into the view with one
 * uniform scale plus centering and keeps it in viewMatrix, which onDrawFrame applies to GL and
 * hitTest applies to button bounds. Touches arrive as TouchEventTask runs: down and move highlight
 * the button under the finger, and up fires it through selectButton, then clears the highlight.
 * inputEnabled gates every touch and is cleared while an action is under way.
 */
package jp.co.daldaro.AnKShogi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.daldaro.AnKShogi.DrawObject.GLDraw;

public class ShogiGLView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Maps virtual 640 by 960 coordinates to view pixels; it holds only a uniform scale and a
	 * translation.
	 */
	private Matrix viewMatrix = new Matrix(); 
	
	int viewWidth;
	int viewHeight;
	
	public GLDraw glDraw = null;
	public TextureManager textureManager = null;
	
	/**
	 * Entry ids are the texture ids that ButtonSpec refers to; the English set stops at 10.
	 */
	private TextureSpec[] titleTexturesEn =
	{
		new TextureSpec(0, R.drawable.title_bg),
		new TextureSpec(1, R.drawable.title_btnbg),
		new TextureSpec(2, R.drawable.title_btn_offlinegame_a),
		new TextureSpec(3, R.drawable.title_btn_offlinegame_b),
		new TextureSpec(4, R.drawable.title_btn_servergame_a),
		new TextureSpec(5, R.drawable.title_btn_servergame_b),
		new TextureSpec(6, R.drawable.title_btn_config_a),
		new TextureSpec(7, R.drawable.title_btn_config_b),
		new TextureSpec(8, R.drawable.title_btn_help_a),
		new TextureSpec(9, R.drawable.title_btn_help_b),
		new TextureSpec(10, R.drawable.kshogi2_320x40)
	};
	
	private TextureSpec[] titleTexturesJa =
	{
		new TextureSpec(0, R.drawable.title_bg),
		new TextureSpec(1, R.drawable.title_btnbg),
		new TextureSpec(2, R.drawable.title_btn_offlinegame_a),
		new TextureSpec(3, R.drawable.title_btn_offlinegame_b),
		new TextureSpec(4, R.drawable.title_btn_servergame_a),
		new TextureSpec(5, R.drawable.title_btn_servergame_b),
		new TextureSpec(6, R.drawable.title_btn_config_a),
		new TextureSpec(7, R.drawable.title_btn_config_b),
		new TextureSpec(8, R.drawable.title_btn_help_a),
		new TextureSpec(9, R.drawable.title_btn_help_b),
		new TextureSpec(10, R.drawable.img_title_btn_moreapps_1),
		new TextureSpec(11, R.drawable.img_title_btn_moreapps_2),
		new TextureSpec(12, R.drawable.img_title_morebtn_shogischool1_1),
		new TextureSpec(13, R.drawable.img_title_morebtn_shogischool1_2)
	};
	
	/**
	 * Filled by init in spec order. hitTest scans it from the end, so later entries win where
	 * bounds overlap.
	 */
	private ArrayList<ButtonState> buttons = new ArrayList<ButtonState>();
	
	/**
	 * Id -1 marks the non-clickable background and panel layers. Every other entry pairs a normal
	 * and a pressed texture with their source rectangles, and the last one uses texture 10 for
	 * both states.
	 */
	private ButtonSpec[] buttonSpecsEn =
	{
		new ButtonSpec(-1 , 0  , 0   , 0, 0, new Rect(0, 0, 640, 960), -1, null, false),
		new ButtonSpec(-1 , 100, 476 , 1, 1, new Rect(0, 0, 384, 306), -1, null, false),
		new ButtonSpec(0  , 100, 508 , 2, 2, new Rect(0, 0, 440, 60) , 3 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(1  , 100, 568 , 2, 4, new Rect(0, 0, 440, 60) , 5 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(2  , 100, 628 , 2, 6, new Rect(0, 0, 440, 60) , 7 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(3  , 100, 688 , 2, 8, new Rect(0, 0, 440, 60) , 9 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(4  , 0  , 880 , 2, 10, new Rect(0, 0, 640, 80), 10, new Rect(0, 0, 640, 80), true) };
	
	/**
	 * The Japanese layout uses texture ids 10 to 13, which exist only in titleTexturesJa. Id 4 is
	 * the store button and id 5 is the more-apps link.
	 */
	private ButtonSpec[] buttonSpecsJa =
	{
		new ButtonSpec(-1 , 0  , 0   , 0, 0, new Rect(0, 0, 640, 960), -1, null, false),
		new ButtonSpec(-1 , 100, 476 , 1, 1, new Rect(0, 0, 440, 290), -1, null, false),
		new ButtonSpec(0  , 100, 508 , 2, 2, new Rect(0, 0, 440, 60) , 3 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(1  , 100, 568 , 2, 4, new Rect(0, 0, 440, 60) , 5 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(2  , 100, 628 , 2, 6, new Rect(0, 0, 440, 60) , 7 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(3  , 100, 688 , 2, 8, new Rect(0, 0, 440, 60) , 9 , new Rect(0, 0, 440, 60), true),
		new ButtonSpec(4, 186, 800 , 2, 12, new Rect(0, 0, 268, 84), 13, new Rect(0, 0, 268, 84), true),
		new ButtonSpec(5, 544, 876, 2, 10, new Rect(0, 0, 96, 84), 11, new Rect(0, 0, 96, 84), true) };
	
	/**
	 * Id last passed to setSelect, or -1 when nothing is highlighted.
	 */
	private int selected = -1;
	
	/**
	 * Bound to the looper of the thread that constructs the view; selectButton posts the game and
	 * dialog tasks to it, so they run on a later turn of that loop.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Cleared by selectButton when an action starts; TouchEventTask ignores every event while it
	 * is false.
	 */
	public boolean inputEnabled = true;
	
	public ShogiGLView(Context context)
	{
		super(context);
	}

	/**
	 * Each candidate's virtual bounds are mapped through viewMatrix into view pixels before the
	 * test. For example, a 1080 by 1920 view gets scale 1.6875 and a 150 pixel vertical offset, so
	 * button 0 at (100, 508), sized 440 by 60, covers 168.75 to 911.25 across and 1007.25 to
	 * 1108.5 down. The result is -1 when no active, visible button contains the point.
	 */
	private int hitTest(float x, float y)
	{
		for( int i = buttons.size()-1; i >= 0; --i )
		{
			ShogiGLView.ButtonState button = buttons.get(i);
			if( !button.visible || !button.active )
			{
				continue;
			}
			
			RectF bounds = new RectF( button.bounds );
			viewMatrix.mapRect(bounds);
			if (bounds.contains(x, y))
			{
				return button.id;
			}
		}

		return -1;
	}

	/**
	 * buttonId is a button id, not a list position. State 0 shows texture slot 0 and state 1 shows
	 * slot 1. Slots left at 0 are skipped.
	 */
	private void setButtonState(int buttonId, int state)
	{
		// Only the first button with a matching id is changed.
		for (int i = 0; i < buttons.size(); i++)
		{
			ButtonState button = buttons.get(i);
			if (button.id == buttonId)
			{
				// show the image matching the state, hide the other one
				for( int j = 0; j < 2; ++j )
				{
					if( button.spriteIds[j] > 0 )
					{
						glDraw.setHidden( button.spriteIds[j], j != state );
					}
				}
				return;
			}
		}
	}

	/**
	 * Ids 0 and 1 are posted to handler rather than run inline; ids 2 to 5 act at once. Every
	 * recognised id leaves inputEnabled false, and dismissMenu sets it true again; only an
	 * unrecognised id restores it here. A negative id, from a release outside any button, returns
	 * early and leaves input enabled.
	 */
	private void selectButton(int buttonId)
	{
		ShogiUtils.logTrace(this.toString() + "::selectButton");
		
		if (buttonId < 0)
		{
			return;
		}

		inputEnabled = false;
		
		switch( buttonId )
		{
		case 1:
			handler.post( new StartGameTask(this) );
			break;
			
		case 0:
			handler.post( new ShowDialogTask(this) );
			break;
			
		case 2:
			this.getMainActivity().showSettings();
			break;
			
		case 3:
			this.getMainActivity().showHelp();
			break;
			
		case 5:
			{
				Uri uri = Uri.parse("https://apps.example/sp/app/listF/?from=kanas100&lang=ja");
				
				Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				getMainActivity().startActivity(intent);
				break;
			}

			case 4:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if( MainActivity.isJapanese() )
				{
					intent.setData(Uri.parse("market://details?id=com.example.shogischool1"));
				}
				else
				{
					intent.setData(Uri.parse("market://details?id=com.example.android.KanaShogi2"));
				}
				
				getMainActivity().startActivity(intent);
				break;
			}

		default:
			inputEnabled = true;
			break;
		}
	}

	/**
	 * Puts the matching visible, active button in state 1 and every other button in state 0. For
	 * example, setSelect(2) shows texture 7 on button 2 and normal images on the rest, while
	 * setSelect(-1) resets them all.
	 */
	private void setSelect(int buttonId)
	{
		selected = buttonId;
		
		for (int i = 0; i < buttons.size(); i++)
		{
			ButtonState button = buttons.get(i);
			if (button.id == selected && button.visible && button.active )
			{
				setButtonState(button.id, 1);
			}
			else
			{
				setButtonState(button.id, 0);
			}
		}
	}

	/**
	 * glDraw and textureManager are created first because setupButton reads both, and setRenderer
	 * must come before any surface use. Afterwards ids 0 to 5 start in state 0; an id with no
	 * button, such as 5 in the English layout, is ignored.
	 */
	public void init()
	{
		ShogiUtils.logTrace(this.toString() + "::init");
		
		// 14 matches the number of textures in titleTexturesJa, the larger of the two texture
		// sets.
		glDraw = new GLDraw( 3 );
		textureManager = new TextureManager(this, 14);

		setDebugFlags(DEBUG_CHECK_GL_ERROR);

		setRenderer(this);
		setClickable(true);
		
		setOnTouchListener(new TitleTouchListener(this)); 

		ButtonSpec[] buttonSpecs;
		// Must give the same answer as the test in onSurfaceCreated, so that every texture id a
		// spec names is actually loaded.
		if (MainActivity.isJapanese())
		{
			buttonSpecs = buttonSpecsJa;
		}
		else
		{
			buttonSpecs = buttonSpecsEn;
		}
		for (int index = 0; index < buttonSpecs.length; index++)
		{
			ButtonSpec spec = buttonSpecs[index];
			ButtonState buttonState = new ButtonState();
			setupButton(buttonState, spec);
			buttons.add(buttonState);
		}

		for (int i = 0; i < 6; i++)
		{
			setButtonState(i, 0);
		}
	}

	
	/**
	 * Items 1 and 3 start a new game and items 2 and 4 open a file, passing 0 for the first of
	 * each pair and 1 for the second. Item 6 opens the store details page for this app's own
	 * package. Any other id only re-enables input.
	 */
	public void dismissMenu( int itemID )
	{
		ShogiUtils.logTrace(this.toString() + "::dismissMenu");
		
		this.inputEnabled = true;
		switch( itemID )
		{
		case 1:
			this.getMainActivity().startNewGame( 0 );
			break;
			
		case 2:
			this.getMainActivity().startFileOpen( 0 );
			break;
			
		case 3:
			this.getMainActivity().startNewGame( 1 );
			break;
			
		case 4:
			this.getMainActivity().startFileOpen( 1 );
			break;
			
		case 6:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + this.getMainActivity().getPackageName()));
			this.getMainActivity().startActivity(intent);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * setPosition runs while bounds still has zero size, so it only places the top-left corner,
	 * and the size is then taken from the first source rectangle. A second slot may have texture
	 * -1 and a null rectangle, and the skip below happens before that rectangle is read. Always
	 * returns true.
	 */
	public boolean setupButton(ButtonState buttonState, ButtonSpec spec)
	{
		buttonState.id = spec.id;
		buttonState.setPosition(spec.position.x, spec.position.y);
		// Non-clickable specs are neither visible nor active as hit targets, so hitTest skips them
		// and setSelect never puts them in state 1.
		buttonState.active = buttonState.visible = spec.clickable;
		for (int i = 0; i < 2; i++)
		{
			int id = spec.textureIds[i];
			Log.d( "ks", "texID=" + id );
			// A texture id of -1 means the slot has no image, and its sprite id stays 0.
			if (id < 0)
			{
				continue;
			}
			
			int spriteId = glDraw.create( 1 );
			glDraw.setLayer( spriteId, 0 );
			glDraw.setTexRect( spriteId, -spec.position.x, -spec.position.y, spec.sourceRects[i].width(), spec.sourceRects[i].height(),
															spec.sourceRects[i].left, spec.sourceRects[i].top, spec.sourceRects[i].width(), spec.sourceRects[i].height() );
			glDraw.setTexture( spriteId, textureManager.handle, id );
			buttonState.spriteIds[i] = spriteId;
		}

		buttonState.bounds.right = buttonState.bounds.left + spec.sourceRects[0].width();
		buttonState.bounds.bottom = buttonState.bounds.top + spec.sourceRects[0].height();
		return true;
	}

	/**
	 * Requires the view to be created with a MainActivity as its context; any other context makes
	 * the cast fail.
	 */
	public MainActivity getMainActivity()
	{
		return (MainActivity)getContext();
	}

	/**
	 * Only the translation and the scale are read from viewMatrix, which is enough because
	 * onSurfaceChanged builds it from postScale and postTranslate alone.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		gl.glPushMatrix();

		Matrix m = new Matrix();
		m.postConcat(viewMatrix);

		float v[] = new float[9];
		m.getValues(v);
		float transX = v[Matrix.MTRANS_X];
		float transY = v[Matrix.MTRANS_Y];
		float scaleX = v[Matrix.MSCALE_X];
		float scaleY = v[Matrix.MSCALE_Y];
		
		gl.glTranslatef(transX, transY, 0);
		gl.glScalef(scaleX, scaleY, 1.0f);
		
		gl.glPushMatrix();
		glDraw.draw();
		gl.glPopMatrix();
		
		gl.glPopMatrix();
	}

	/**
	 * Picks the smaller axis scale so the whole 640 by 960 canvas fits, then centres it along the
	 * other axis. For example, a 1920 by 1080 view gives scaleX 3 and scaleY 1.125, so the scale
	 * is 1.125 and the horizontal offset is (1920 - 720) / 2 = 600.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		ShogiUtils.logTrace(this.toString() + "::onSurfaceChanged");

		viewWidth = width;
		viewHeight = height;

		float scaleX = width / 640.0f;
		float scaleY = height / 960.0f;
		
		ShogiUtils.logDebug("width = " + width + " height = " + height);
		ShogiUtils.logDebug("VIRTUAL_WIDTH = 640 VIRTUAL_HEIGHT = 960");
		ShogiUtils.logDebug("scaleX = " + scaleX + " scaleY = " + scaleY);

		viewMatrix.reset();
		
		if( scaleY < scaleX )
		{
			float scale = scaleY;
			// fit the height, center horizontally
			viewMatrix.postScale(scale, scale);
			viewMatrix.postTranslate((width - scale * 640.0f) / 2, 0);
		}
		else
		{
			float scale = scaleX;
			// fit the width, center vertically
			viewMatrix.postScale(scale, scale);
			viewMatrix.postTranslate(0, (height - scale * 960.0f) / 2 );
		}
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// origin at the top left, y pointing down
		gl.glOrthof(0f, width, height, 0f, 0.5f, -0.5f);
	}

	/**
	 * Runs each time GLSurfaceView creates a surface, so the textures are loaded again into every
	 * new GL context.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		ShogiUtils.logTrace(this.toString() + "::onSurfaceCreated");

		TextureSpec[] textures;
		
		if (MainActivity.isJapanese())
		{
			textures = titleTexturesJa;
		}
		else
		{
			textures = titleTexturesEn;
		}

		for (int i = 0; i < textures.length; i++)
		{
			TextureSpec spec = textures[i];
			textureManager.loadTexture(spec.id, spec.resourceId);
		}
	}

	/**
	 * Copies the action and coordinates out of the MotionEvent when built, so run works from its
	 * own values rather than the event.
	 */
	class TouchEventTask implements Runnable
	{
		public int action = 0;
		public PointF position = null;
		public ArrayList<PointF> pointers = new ArrayList<PointF>();
		
		public TouchEventTask(MotionEvent event)
		{
			action = event.getAction();
			position = new PointF(event.getX(), event.getY());
			
			int count = event.getPointerCount();
			for( int i = 0; i < count; ++i )
			{
				pointers.add( new PointF(event.getX(i), event.getY(i)) );
			}
		}

		@Override
		public void run()
		{
			if( !inputEnabled )
			{
				return;
			}
			
			int buttonId;
			// Masking drops the pointer-index bits, leaving only the kind of action for the
			// switch.
			switch( this.action & MotionEvent.ACTION_MASK )
			{
			
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				buttonId = hitTest( position.x, position.y );
				setSelect(buttonId);
				break;
				
			// The action fires before the highlight is cleared; even when selectButton disables
			// input, setSelect(-1) still runs within this call.
			case MotionEvent.ACTION_UP:
				buttonId = hitTest( position.x, position.y );
				selectButton(buttonId);
				setSelect(-1);
				break;
				
			default:
				// NOP
				break;
			}
		}
	}

	/**
	 * Index 0 of textureIds and sourceRects holds the normal image and index 1 the pressed one,
	 * matching states 0 and 1 in setButtonState.
	 */
	private class ButtonSpec
	{
		public int id;
		public Point position = new Point();
		public int textureIds[] = new int[2];
		public Rect sourceRects[] = new Rect[2];
		public boolean clickable = false;
		public int group = 0;

		ButtonSpec(int id, int x, int y, int group, int disableID, Rect disableRect, int enableID, Rect enableRect, boolean clickable)
		{
			this.id = id;
			this.position.set(x, y);
			this.group = group;

			textureIds[0] = disableID;
			textureIds[1] = enableID;

			this.sourceRects[0] = disableRect;
			this.sourceRects[1] = enableRect;

			this.clickable = clickable;
		}
	}

	private class TextureSpec
	{
		public int id;
		public int resourceId;

		TextureSpec(int index, int resourceID)
		{
			id = index;
			resourceId = resourceID;
		}
	}

	/**
	 * Per-button runtime state: bounds in virtual coordinates and one sprite id per slot, where 0
	 * means no sprite.
	 */
	private class ButtonState
	{
		public int id = 0;
		public RectF bounds = new RectF();
		public boolean visible = false;
		public boolean active = false;
		public int spriteIds[] = new int[2];
		public int extra = 0;
		
		/**
		 * Moves the rectangle to (x, y) while keeping its current width and height.
		 */
		public void setPosition(int x, int y)
		{
			float width = bounds.right - bounds.left;
			float height = bounds.bottom - bounds.top;
			bounds.left = x;
			bounds.top = y;
			bounds.right = bounds.left + width;
			bounds.bottom = bounds.top + height;
		}
	}
}
