/*
 * Creates the Display2 canvas and the menu helper objects, then drives start-up and pausing from
 * event and command callbacks. An event of type 21 from the root builds the score font and layouts
 * and shows a MenuScreen. Closing that menu replaces it with a two-image slide show, and closing
 * the slide show starts music and shows the main menu. menuSet decides whether ScreenController,
 * MainMenu or GameMenus supplies the menus, with the first non-null helper winning. Static screen
 * ids tell onEvent which screen sent each event, and a rotation overlay is pushed whenever the
 * screen and layout orientations differ.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.gfx.ImageUtil;
import sk.minotra.a.ui.MenuScreen;
import sk.minotra.a.ui.SlideShowScreen;
import sk.minotra.menu.render.RendererSet;
import sk.minotra.ui.menu.render.SlideShowRendererSet;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;

public final class GameController
	implements EventListener
{

	/**
	 * All -1 until the matching screen is shown; onEvent compares each event's source id against
	 * them.
	 */
	private static int gameScreenId = -1;
	private static int menuScreenId = -1;
	public static int dialogScreenId = -1;
	private static int overlayScreenId = -1;

	private MIDlet midlet = null;
	private Display2 canvas = null;
	private GameMenus sessionHandler = null;
	/** Part 046's menus with online high scores (SolitaireOnline); null builds them all with GameMenus. */
	private ScreenController screens = null;
	/** Part 012's menus (SolitaireClassic); null builds them all with GameMenus. */
	private MainMenu classicMenus = null;
	private GameScreen menuController = null;
	private Preferences prefs = null;

	/**
	 * Prefixes placed before every image name loaded here and in BoardRenderer.
	 */
	public static String skinPath = "";
	public static String resourcePath = "";

	// Rotation overlay state
	private static String rotatorImageName = "/rot.png";
	/**
	 * Loaded on the first overlay build and reused afterwards.
	 */
	private static Image rotatorImage = null;

	/**
	 * Makes repeated pauseGame or resumeGame calls do nothing.
	 */
	private boolean paused = false;

	/**
	 * Static so that stopMusic can reach the sound without an instance.
	 */
	public static Settings settings = null;


	public static Font menuFont = null;
	private static String fontMenuPath = "/fontMenu.png";
	private static short fontSelectedMenuPath = 0;


	private static String scoreNumPath = "/scoreNum.png";
	private static Image scoreNumImage = null;
	/**
	 * Twelve glyph labels, matched by position to the twelve widths chosen in onEvent.
	 */
	private static char cardLabels[] = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'S', 'T'};
	private static short cardWidths[];
	private static short cardSpacing;
	public static BitmapFont game;

	/**
	 * Uses menuSet 0, so every menu comes from GameMenus.
	 */
	public GameController(MIDlet midlet) {
		this(midlet, 0);
	}

	/**
	 * menuSet 1: the main, in-game and result menus come from ScreenController; 2: the main and
	 * in-game menus come from MainMenu, and a won game goes back to the main menu; 0: all from GameMenus.
	 */
	public GameController(MIDlet midlet, int menuSet) {
		this.midlet = midlet;
		
		// The canvas exists before the helpers because each helper receives it; the root's events
		// come back to onEvent.
		canvas = new Display2(new DefaultRenderer());
		gameScreenId = canvas.getRoot().getId();
		canvas.getRoot().setListener(this);

		settings = new Settings();
		prefs = new Preferences();

		sessionHandler = new GameMenus(midlet, canvas, this);
		menuController = new GameScreen(midlet, canvas, this);
		// Any menuSet other than 1 or 2 leaves both screens and classicMenus null.
		if (menuSet == 1) {
			screens = new ScreenController(midlet, canvas, this);
		} else if (menuSet == 2) {
			classicMenus = new MainMenu(midlet, canvas, this);
		}

		Display.getDisplay(this.midlet).setCurrent(canvas);
	}

	/**
	 * Called when startApp runs again on an existing controller.
	 */
	public final void restoreDisplay() {
		Display.getDisplay(midlet).setCurrent(canvas);
	}


	public final Display2 getCanvas() {
		return canvas;
	}

	// ==========================================================
	// Rotation overlay builder
	// Displayed when the screen orientation does not match
	// the orientation of the layout.
	// ==========================================================

	private RootWidget buildOverlay() {
		// Builds a full-screen root holding one button with the rotator image centred in it.
		// Example: display width 240 and image width 64 put the button at x (240 - 64) / 2 = 88.
		DefaultRenderer ol;

		( ol = new DefaultRenderer() ).setOffset( 0, 0 );

		if( rotatorImage == null )
		{
				rotatorImage = ImageUtil.loadImage( resourcePath + rotatorImageName );
		}

		int w = rotatorImage.getWidth();
		int h = rotatorImage.getHeight();

		Button rot;

		( rot = new Button( new ContentRenderer(), false ) ).setBounds( new Rect( ( Display2.width - w) / 2, ( Display2.height - h) / 2, w, h ) );

		rot.setContent( rotatorImage );

		RootWidget root;

		( root = new RootWidget( ol, canvas.getRoot().getGraphics() ) ).setBounds( new Rect( 0, 0, Display2.width, Display2.height ) );

		root.addChild( rot );

		return root;
	}

	// ==========================================================
	// Event handling
	// ==========================================================

	public final void onEvent(CommandEvent e) {
		// Dispatches first by the source screen's id, then by event type.
		int id = e.getSource().getId();

		
		if ( id == gameScreenId ) {
			if ( e.getType() == 21 ) {
				menuFont = Font.getDefaultFont();

				if( scoreNumImage == null )
					scoreNumImage = ImageUtil.loadImage( resourcePath + scoreNumPath );

				// Only these six image heights set glyph widths and spacing; any other height
				// leaves both unchanged. BitmapFont also takes cardWidths[1] as its last argument.
				if( scoreNumImage.getHeight() == 7 ) {
					cardSpacing = 1;
					cardWidths = new short[]{3, 5, 4, 4, 4, 5, 4, 5, 5, 5, 7, 7};
				} else if( scoreNumImage.getHeight() == 9 ) {
					cardSpacing = 2;
					cardWidths = new short[]{5, 7, 7, 8, 7, 7, 7, 7, 7, 6, 11, 9};
				} else if( scoreNumImage.getHeight() == 15 ) {
					cardSpacing = 2;
					cardWidths = new short[]{7, 9, 9, 10, 9, 10, 9, 10, 9, 9, 17, 13};
				} else if( scoreNumImage.getHeight() == 21 ) {
					cardSpacing = 2;
					cardWidths = new short[]{10, 13, 14, 15, 13, 14, 14, 13, 14, 14, 23, 17};
				} else if( scoreNumImage.getHeight() == 29 ) {
					cardSpacing = 2;
					cardWidths = new short[]{12, 17, 16, 18, 16, 18, 18, 17, 18, 17, 29, 23};
				} else if( scoreNumImage.getHeight() == 33 ) {
					cardSpacing = 2;
					cardWidths = new short[]{14, 20, 20, 22, 20, 21, 21, 21, 21, 20, 35, 27};
				}
					
				game = new BitmapFont( scoreNumImage, cardLabels, cardWidths, cardSpacing, cardWidths[1] );

				// sessionHandler is always initialised, then at most one of screens or
				// classicMenus, then the game scene.
				sessionHandler.init();
				if (screens != null) {
					screens.initLayout();
				} else if (classicMenus != null) {
					classicMenus.buildLayout();
				}
				menuController.initScene();
		
				DefaultRenderer bgRend;
		
				( bgRend = new DefaultRenderer() ).setOffset( 0, 0 );
		
				// init renderers for menu gfx elements
				ContentRenderer textRend;
		
	 			( textRend = new ContentRenderer() ).setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
				textRend.setOffset( 0, 0 );

				// assign renderers to rendererSet
				RendererSet rendSet;
		
				( rendSet = new RendererSet() ).setBackground( bgRend );
				// One bold system-font renderer serves items, the focused item and the title.
				rendSet.setItem( textRend );
				rendSet.setFocusedItem( textRend );
				rendSet.setTitle( textRend );
		
				MenuScreen menuScreen;
		
				( menuScreen = new MenuScreen( midlet, rendSet, canvas.getRoot().getGraphics() ) ).setBounds( new Rect( 0, 0, Display2.width, Display2.height ) );
		
				// Screens 128 pixels wide or narrower call updateCenterImage(false).
				if( Display2.width <= 128 ) {
					menuScreen.updateCenterImage( false );
				}
		
				menuScreen.setListener( this );
		
				// show returns the id that later menu events are matched against.
				menuScreenId = canvas.show( menuScreen );

				// if the screen orientation does not match the layout orientation
				if( ( Display2.screenWidth < Display2.screenHeight && Display2.width > Display2.height ) || ( Display2.screenWidth > Display2.screenHeight && Display2.width < Display2.height ) ) {
					// show rotation overlay
					overlayScreenId = canvas.show( buildOverlay() );

					// Leaving early skips nothing else here, because the overlay is the last step.
					return;
				}
			} 
			// show or remove overlay
			else if ( e.getType() == 18 ) {
				// Type 18 acts only when the display size has changed. An overlay on top is popped
				// and the menu beneath is resized to the new size; otherwise a new orientation
				// mismatch pushes the overlay.
				if( Display2.hasSizeChanged() ) {

					if( canvas.getCurrent().getId() == overlayScreenId ) {
						// remove overlay
						canvas.getCurrent().setTarget(null);
						canvas.pop();
		
						// back to normal mode
						if( canvas.getCurrent().getId() == menuScreenId ) {
							canvas.getCurrent().setBounds( new Rect( 0, 0, Display2.width, Display2.height ) );
							return;
						}
					}
					else if( ( Display2.screenWidth < Display2.screenHeight && Display2.width > Display2.height ) || ( Display2.screenWidth > Display2.screenHeight && Display2.width < Display2.height ) ) {
						// show rotation overlay
						overlayScreenId = canvas.show( buildOverlay() );
					
						return;
					}
				}
			} 
			else if( e.getType() == 20 ) {
				// Type 20 pauses and type 19 resumes through the same guarded methods that the
				// MIDlet calls.
				pauseGame();
			
				return;
			} 
			else if( e.getType() == 19 ) {
				resumeGame();

				return;
			}
		}
		else if ( id == menuScreenId ) {
			if ( e.getType() == 0 ) {

				// The menu's active state when it closes decides whether sound is enabled.
				if( ( ( MenuScreen )e.getSource() ).isMenuActive() )
					settings.sound.setEnabled( true );
				else
					settings.sound.setEnabled( false );

				canvas.getCurrent().setTarget(null);
				canvas.pop();
		
				DefaultRenderer fadeRend;

				( fadeRend = new DefaultRenderer() ).setOffset( 0, 0 );
				SlideShowRendererSet slideRend;

				( slideRend = new SlideShowRendererSet() ).setBackground( fadeRend );

				SlideShowScreen slideShow;

				( slideShow = new SlideShowScreen( slideRend, canvas.getRoot().getGraphics(), new String[] { resourcePath + "/l.png", skinPath + "/s.png" } ) ).setBounds( new Rect( 0, 0, Display2.width, Display2.height ) );
				// The slide show shares the canvas command bar.
				slideShow.setCommandBar( canvas.commandBar );
				slideShow.setSkippable( true );
				// 012's and 046's intro goes on by itself, each image 20 ticks (2 s), as 012's splash closed itself
				if( screens != null || classicMenus != null )
					slideShow.setRepeatCount( 20 );
				slideShow.setListener( this );

				// Stored as dialogScreenId, which resumeGame looks up and invalidates.
				dialogScreenId = canvas.show( slideShow );

				return;
			}
		}
		else if ( id == dialogScreenId ) {
			if ( e.getType() == 0 ) {
				// Music starts before the main menu is shown.
				settings.sound.play( 0, -1 );
				canvas.show( mainMenu() );

				return;
			}
		}
	}
	

	/**
	 * Command 1 pops a screen, 2 loads a level, 3 exits, 4 restarts the current level; other codes
	 * are ignored.
	 */
	public final void onCommand( int cmd, Object param ) {
		switch ( cmd ) {
			case 1: 		
				canvas.pop();
				return;
		
			case 2: 
					// param must be an Integer level number.
					menuController.loadLevel( ( ( Integer )param ).intValue() );
					canvas.pop();
					canvas.show( menuController.buildMenu() );
					return;
		
			case 3: 
				// exitApp destroys the MIDlet; the break only ends the switch.
				Solitaire.exitApp();
		
				break;
			case 4:
				// The current level is started again and then reloaded before the top screen is
				// popped.
				menuController.startLevel( menuController.getCurrentLevel() );
				menuController.loadLevel( menuController.getCurrentLevel() );
				canvas.pop();
				return;
	
			default:
				return;
		}
	}

	// ==========================================================
	// Screen requests
	// ==========================================================

	public final void onMessage( int msg, Object param ) {
		// Message 1 shows a menu from the first helper present; message 2 expects param to be an
		// int array with at least two entries.
		switch ( msg )
		{
			case 1: 
				canvas.show( screens != null ? screens.buildMainMenu() : classicMenus != null ? classicMenus.createGameMenu() : sessionHandler.createGameOverMenu() );
				return;

			case 2: 
				int data[] = ( int[] )param;

				canvas.pop();
				if ( screens != null ) {
					canvas.show( screens.buildLevelDialog( data[0], data[1] ) );
					return;
				}
				if ( classicMenus != null ) {
					canvas.show( classicMenus.createMainMenu() );
					return;
				}
				canvas.show( sessionHandler.createResultScreen( data[0], data[1] ) );
				// Only the GameMenus path also opens level data[0] after showing the result
				// screen.
				sessionHandler.openLevel( data[0] );
				return;
		}
	}

	/**
	 * Stops the sound on every first pause. Only when the current screen's id is 10000 is the
	 * level saved and that screen swapped for the main menu.
	 */
	public final void pauseGame() {
		if( paused ) {
			return;
		}

		paused = true;

		settings.sound.stop();

		if( canvas.getCurrent().getId() == 10000 ) {
			menuController.saveLevel();

			canvas.pop();
			canvas.show( mainMenu() );
		}
	}

	/**
	 * ScreenController takes precedence over MainMenu, and GameMenus is used when neither exists.
	 */
	private RootWidget mainMenu() {
		return screens != null ? screens.buildGameMenu() : classicMenus != null ? classicMenus.createMainMenu() : sessionHandler.createMainMenu();
	}
	
	/**
	 * Music restarts unless the menu screen is current, and the slide show is redrawn if it is
	 * still on the canvas.
	 */
	public final void resumeGame() {
		if( !paused )
			return;

		paused = false;

		if( canvas.getCurrent().getId() != menuScreenId )
			settings.sound.play( 0, -1 );

		if( canvas.findById( dialogScreenId ) != null )
			canvas.findById( dialogScreenId ).invalidate();
	}

	/**
	 * Needs settings, so a controller must already have been constructed.
	 */
	public static void stopMusic() {
		settings.sound.stop();
	}

}
