/*
 * Hosts the game on the engine. The constructor sets the logging level, a font and the Renderer
 * with its sounds, then publishes the object through getInstance. Each update loads resources and
 * the menu while no screen is set, runs a pause/resume cycle after a gap of more than three
 * seconds, then advances the current screen; paint draws either a centred loading message or that
 * screen. Pointer and key events go to private handlers, and pointer input is passed on to the
 * static screen. The bPaused flag, shared by stop, resume and reset, makes update and paint return
 * early and keeps stop from saving twice.
 */
package sk.minotra.game2;

import engine.input.KeyEvent;
import engine.input.KeyEvents;
import engine.input.PointerEvent;
import engine.input.PointerEvents;
import engine.debug.TraceLog;
import engine.event.Event;
import engine.graphics.Canvas;
import engine.graphics.PaintEvent;
import engine.app.GameHost;
import javax.microedition.lcdui.Font;
import sk.minotra.tt.GameScreen;
import javax.microedition.lcdui.Graphics;

public class MyApplication extends GameHost {
	private static MyApplication instance;

	/**
	 * Current screen; update, paint and the pointer handlers all work through it and skip their
	 * work while it is null.
	 */
	public static Screen screen = null;

	public static ScreenMenu menu = null;

	public static ScreenMenu load = null;

	public static GameScreen ga = null;

	public static Renderer r;

	/**
	 * When true, paint shows only the loading string and the key handlers skip their logging.
	 */
	public static boolean showLoadingText = false;

	private static Font maWelcomeFont = null;

	/**
	 * Wall-clock time of the last update in milliseconds; it is 0 until the first update, which
	 * keeps the gap check from firing on that call.
	 */
	private long lLastTimeUpdated;

	private boolean bPaused = false;

	public MyApplication() {
		TraceLog.setLevel( 1000 );

		// Start unpaused
		this.bPaused = false;

		// Initialise resources
		MyApplication.maWelcomeFont = Font.getFont( Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL );

		MyApplication.r = new Renderer( 1 );

		MyApplication.r.loadSounds( Sounds.MENU, Sounds.GAME, Sounds.END );

		MyApplication.r.setVolume( r.getSound( 0 ), 100 );

		MyApplication.r.setVolume( r.getSound( Sounds.CLICK ), 100 );

		// Assigned last, so getInstance returns null until the constructor has run to here.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// update variables here; skipped while paused
	public final synchronized void update() {
		// While paused nothing runs, not even the gap check, so lLastTimeUpdated keeps its old
		// value; e.g. after a stop at 10000 ms and a reset at 20000 ms, the next update sees a gap
		// over 3000 ms and runs another pause/resume cycle, saving the profile again.
		if ( this.bPaused ) {
			return;
		}

		// With no screen, resources load and the menu becomes the screen; this happens on the
		// first update and again whenever screen is set back to null.
		if ( screen == null ) {
			Resources.loadInitialResources();
			Resources.loadSplashResources();
			menu = new ScreenMenu();

			MyApplication.screen = menu;
		}

		// After a long gap since the last update, pause and resume
		if ( this.lLastTimeUpdated != 0L
				&& ( System.currentTimeMillis() - this.lLastTimeUpdated ) > 3000L )
		{
			// pause saves the profile and sets bPaused through stop, and resume reloads the
			// profile and clears it, so the rest of this update still runs. Example: last update
			// at 10000 ms and now 13500 ms gives a gap of 3500, which is over 3000 and triggers
			// the cycle; at 12900 ms it does not.
			this.pause();

			this.resume();
		}

		this.lLastTimeUpdated = System.currentTimeMillis();

		// Update the active screen
		if ( MyApplication.screen != null ) {
			// The screen is advanced by a fixed 33 ms step, whatever the real time since the last
			// update.
			MyApplication.screen.update( 33L );
		}
	}

	/**
	 * The pointer and key checks are separate ifs. Pointer types 2, 3 and 4 go to press, release
	 * and drag, key actions 1 and 2 go to press and release, and any other value is dropped.
	 */
	public final void handleEvent( Event pEvent ) {
		if ( PointerEvents.isPointerEvent( pEvent ) ) {
			PointerEvent pPointerEvent = (PointerEvent) pEvent.getPayload();
			switch ( pPointerEvent.type ) {
				case 2:
					final int x = pPointerEvent.x;
					final int y = pPointerEvent.y;

					this.pointerPressed( x, y );
					break;
				case 3:
					final int x1 = pPointerEvent.x;
					final int y1 = pPointerEvent.y;

					this.pointerReleased( x1, y1 );
					break;
				case 4:
					final int x2 = pPointerEvent.x;
					final int y2 = pPointerEvent.y;

					this.pointerDragged( x2, y2 );
					break;
			}
		}

		if ( KeyEvents.isKeyEvent( pEvent ) ) {
			KeyEvent pKeyEvent = (KeyEvent) pEvent.getPayload();

			switch ( pKeyEvent.action ) {
				case 1:
					this.keyPressed( pKeyEvent );
					break;
				case 2:
					this.keyReleased( pKeyEvent );
					break;
			}
		}
	}

	// drawing of game components
	public final void paint( PaintEvent pPaintEvent ) {
		Canvas g = pPaintEvent.getCanvas();
		// The check comes before anything is drawn, so a paused frame leaves both the canvas and
		// Resources.screenHeight untouched.
		if ( this.bPaused ) {
			return;
		}

		// Refreshed on every drawn frame so Resources.screenHeight follows the canvas height.
		Resources.screenHeight = g.getHeight();

		// Clear background and set clipping
		if ( MyApplication.showLoadingText ) {
			final int VIEW_WIDTH = g.getWidth();
			final int VIEW_HEIGHT = g.getHeight();

			g.clear( 0 );
			g.setClip( 0, 0, VIEW_WIDTH, VIEW_HEIGHT );

			// Draw text in the middle of the screen
			Graphics pGraphics = g.getGraphics();
			String s = StringTable.getString( 0 );
			pGraphics.setFont( maWelcomeFont );
			pGraphics.setColor( 0x00000000 );
			// Drawn in black first and then in white one pixel up and to the left, so the white
			// text gets a dark shadow.
			pGraphics.drawString( s, VIEW_WIDTH / 2, VIEW_HEIGHT / 2,
					Graphics.HCENTER | Graphics.TOP );
			pGraphics.setColor( 0x00FFFFFF );
			pGraphics.drawString( s, VIEW_WIDTH / 2 - 1, VIEW_HEIGHT / 2 - 1,
					Graphics.HCENTER | Graphics.TOP );
		}
		else {
			if ( MyApplication.screen != null ) {
				MyApplication.screen.paint( g );
			}
		}
	}

	private void keyPressed( KeyEvent pKey ) {
		TraceLog.info( 100, "MyApplication", "onEventFired - pressed" );

		// only while the loading text is not shown
		if ( !MyApplication.showLoadingText ) {
			TraceLog.info( 100, "MyApplication", "pKey.iValue:"
					+ pKey.keyCode );
			TraceLog.info( 100, "MyApplication", "pKey.iAction:"
					+ pKey.action );
		}
	}

	private void keyReleased( KeyEvent pKey ) {
		TraceLog.info( 100, "MyApplication", "onEventFired - released" );

		// only while the loading text is not shown
		if ( !MyApplication.showLoadingText ) {
			TraceLog.enter( 100, "MyApplication", "keyReleased()" );
			TraceLog.info( 100, "MyApplication", "pKey.iValue:"
					+ pKey.keyCode );
			TraceLog.info( 100, "MyApplication", "pKey.iAction:"
					+ pKey.action );
			TraceLog.exit( 100, "MyApplication", "keyReleased()" );
		}
	}

	private void pointerPressed( int x, int y ) {
		TraceLog.enter( 100, "MyApplication", "pointerPressed(" + x + ", "
				+ y + ")" );

		if ( MyApplication.screen != null ) {
			MyApplication.screen.pointerPressed( x, y );
		}

		TraceLog.exit( 100, "MyApplication", "pointerPressed()" );
	}

	private void pointerDragged( int x, int y ) {
		TraceLog.enter( 100, "MyApplication", "pointerDragged(" + x + ", "
				+ y + ")" );

		if ( MyApplication.screen != null ) {
			// Only the y coordinate reaches the screen's drag handler.
			MyApplication.screen.pointerDragged( y );
		}

		TraceLog.exit( 100, "MyApplication", "pointerDragged()" );
	}

	private void pointerReleased( int x, int y ) {
		TraceLog.enter( 100, "MyApplication", "pointerReleased(" + x + ", "
				+ y + ")" );

		if ( MyApplication.screen != null ) {
			MyApplication.screen.pointerReleased();
		}

		TraceLog.exit( 100, "MyApplication", "pointerReleased()" );
	}

	public final void pause() {
		TraceLog.enter( 100, "MyApplication", "onPause()" );

		this.stop();

		TraceLog.exit( 100, "MyApplication", "onPause()" );
	}

	// Enable code to run again
	public final void reset() {
		// Unlike resume, this does not call screen.onResume.
		this.bPaused = false;

		Profile.load();
	}

	// Undo what pause() did
	public final void resume() {
		TraceLog.enter( 100, "MyApplication", "onResume()" );

		Profile.load();
		if ( screen != null ) {
			screen.onResume();
		}

		this.bPaused = false;

		TraceLog.exit( 100, "MyApplication", "onResume()" );
	}

	// Saves the profile, switches music off and marks the application paused
	public final void stop() {
		TraceLog.info( 100, "MyApplication", "onStop()" );

		// Returning early when already paused keeps a second stop from saving the profile again.
		if ( this.bPaused ) {
			return;
		}

		// The save happens before music is switched off, so the stored musicEnabled keeps its
		// value from before the stop. The next load() restores it.
		Profile.save();

		// Music is switched off and the renderer released only when it was on, so a stop with
		// music already off leaves the renderer as it was.
		if ( Profile.musicEnabled ) {
			Profile.musicEnabled = false;
			MyApplication.r.setMusicEnabled( Profile.musicEnabled );
			MyApplication.r.release();
		}

		this.bPaused = true;
	}

	// Stops as stop() does, then closes the music players for good
	protected void destroyApp( boolean unconditional ) {
		super.destroyApp( unconditional );
		MyApplication.r.close();
	}
}
