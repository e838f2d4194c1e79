/*
 * Builds the ScreenCanvas, audio and vibrator settings, and the menu and game controllers, then
 * acts as the listener that drives screen flow by widget id. Root events (id 0) build the language
 * flag grid, which is panel 60000. They also swap a rotate hint panel, 50000, in and out when
 * orientation differs from the design, and pause or resume. A flag tile, 101 to 109, sets the
 * language directory and calls initScreens. That builds the shared static fonts, initialises menus
 * and game layers, and shows the question panel 30000. Its answer switches audio, then the select
 * panel 40000 leads to the main menu. onMessage and onCommand handle later menu actions.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.ImageWidget;
import sk.minotra.ui.Panel;
import sk.minotra.ui.Rect;
import sk.minotra.ui.ScreenCanvas;
import sk.minotra.ui.event.UiEvent;
import sk.minotra.ui.event.UiListener;
import sk.minotra.ui.graphics.BitmapFont;
import sk.minotra.ui.graphics.ImageLoader;
import sk.minotra.ui.panels.QuestionPanel;
import sk.minotra.ui.panels.SplashPanel;
import sk.minotra.ui.panels.style.QuestionStyle;
import sk.minotra.ui.panels.style.SplashStyle;
import sk.minotra.ui.theme.ColorStyle;
import sk.minotra.ui.theme.TextStyle;

/**
 * Wrapper for entire application
 */
public final class GameApp implements UiListener {
	private MIDlet midlet = null;
	private ScreenCanvas screen = null;
	private MenuScreens menus = null;
	private GameController gameScreens = null;
	private VibratorSettings vibrator = null;
	/**
	 * Prefixes for skin image paths, used for the rotate image, menu font, score digits and
	 * select-screen previews.
	 */
	public static String smallSkinPath = "";
	public static String skinPath = "";
	
	/**
	 * The flags are loaded in this order. Array index i becomes tile id 101+i, so the order must
	 * match the id-to-language cases in onEvent, from en at 101 to ru at 109.
	 */
	private static String flagEnPath = "/lang_en.png";
	private static String flagDePath = "/lang_de.png";
	private static String flagFrPath = "/lang_fr.png";
	private static String flagEsPath = "/lang_es.png";
	private static String flagBrPath = "/lang_br.png";
	private static String flagItPath = "/lang_it.png";
	private static String flagSkPath = "/lang_sk.png";
	private static String flagCzPath = "/lang_cz.png";
	private static String flagRuPath = "/lang_ru.png";
	
	private static Image selectorImage;
	private static String selectorPath = "/mi_selector.png";
	
	private static String rotatePath = "/rot.png";
	private static Image rotateImage;
	
	/**
	 * Compares entry 1 of menus.texts with "ru", so menus must already exist and hold that entry.
	 */
	public final boolean isRussian() {
		boolean result = false;
		if (menus.texts.get(1).equals("ru")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Guard that makes repeated pauseGame or resumeGame calls do nothing.
	 */
	private boolean paused = false;
	
	public static AudioSettings audio;
	
	public static Font menuFont;
	private static String menuFontPath = "/fontMenu.png";
	private static Image menuFontImage;
	/**
	 * fontChars and fontWidths are passed together to BitmapFont in initScreens; fontOffset is its
	 * fourth argument.
	 */
	private static char fontChars[];
	private static short fontWidths[];
	private static short fontOffset = 0;
	
	public static BitmapFont textFont;
	
	private static String scoreNumPath = "/scoreNum.png";
	private static Image scoreNumImage;
	/**
	 * Twelve characters; every scoreWidths table in initScreens also has twelve entries.
	 */
	private static char scoreChars[] = {'1','2','3','4','5','6','7','8','9','0','S','T'};
	private static short scoreWidths[];
	private static short scoreSpacing;
	
	public static BitmapFont scoreFont;
	
	/** Creates a new instance of GameApp */
	public GameApp(MIDlet midlet) {
		super();
		this.midlet=midlet;
		
		screen = new ScreenCanvas(new ColorStyle());
		screen.getRootWidget().setId(0);
		screen.getRootWidget().addListener(this);
		
		audio = new AudioSettings();
		vibrator = new VibratorSettings();
		menus = new MenuScreens(midlet, screen, this);
		gameScreens = new GameController(midlet, screen, this);
		Display.getDisplay(this.midlet).setCurrent(screen);
	}

	/**Shows main screen*/
	public final void showScreen() {
		Display.getDisplay(this.midlet).setCurrent(screen);
	}

	/**
	 * Replaced by setLanguage and passed to the QuestionPanel in loadLangScreen.
	 */
	private static String langDir = "/lang/en/";

	/**
	 * Null checks let this run before the controllers exist. Otherwise it forwards the directory
	 * to both controllers.
	 */
	private void setLanguage(String langName) {
		langDir = langName;
		if (gameScreens!=null) {
			gameScreens.setLanguageDir(langDir);
		}
		if (menus!= null) {
			menus.setLanguagePath(langDir);
		}
	}
	
	/**
	 * Full-screen SplashPanel showing the large and small skin previews. Its id 40000 routes its
	 * events to the matching case in onEvent.
	 */
	private Panel createSelectScreen() {    	
    	ColorStyle theme2 = new ColorStyle();
    	theme2.setColors(2960685, 2960685);
    	
    	SplashStyle tilesProvider = new SplashStyle();
		tilesProvider.setBackground(theme2);
		SplashPanel list = new SplashPanel(tilesProvider, this.screen.getRootWidget().getContext(), new String[] {
				skinPath+"/l.png", 
				smallSkinPath+"/s.png"
		});

		list.setBounds(new Rect(0, 0, ScreenCanvas.width, ScreenCanvas.height));
		list.setLayoutMode(ScreenCanvas.layoutMode);
		list.setCompact(true);
		
		list.setId(40000);
		list.addListener(this);
		
		return list;
	}
	
	/**
	 * Centres the rotate image on a black panel. Example: on a 240x320 screen a 100x60 image sits
	 * at 70, 130. The image is loaded once and cached in a static field. Id 50000 is what the
	 * rotation handling checks.
	 */
	private Panel createRotateScreen() {
    	ColorStyle theme2 = new ColorStyle();
    	theme2.setColors(0,0);
    	
    	if (rotateImage == null) {
    		rotateImage = ImageLoader.load(skinPath+rotatePath);
    	}

    	int imageWidth = rotateImage.getWidth();
    	int imageHeight = rotateImage.getHeight();
    	
    	ImageWidget frame = new ImageWidget(new TextStyle(), false);
    	frame.setBounds(new Rect((ScreenCanvas.width-imageWidth)/2, (ScreenCanvas.height-imageHeight)/2, imageWidth, imageHeight));
    	frame.setImage(rotateImage);
    	
    	Panel form = new Panel(theme2, this.screen.getRootWidget().getContext());
    	form.setId(50000);
    	form.setBounds(new Rect(0, 0, ScreenCanvas.width, ScreenCanvas.height));
    	form.add(frame);
    	
    	return form;
	}
	
	
	public final void onEvent(UiEvent event) {
		switch (event.getSource().getId()) {
		case 0:
			if (event.getType() == 21) {
				// language selection
				ColorStyle theme2 = new ColorStyle();
				theme2.setColors(2960685, 2960685);
				TextStyle theme3 = new TextStyle();
				theme3.setColors(-1, -1);
				
				Panel menu = new Panel(theme2, this.screen.getRootWidget().getContext());
				menu.setId(60000);
				menu.setBounds(new Rect(0, 0, ScreenCanvas.width, ScreenCanvas.height));
				menu.addListener(this);
				
				Image[] images = new Image[]{
						ImageLoader.load(flagEnPath), 
						ImageLoader.load(flagDePath), 
						ImageLoader.load(flagFrPath), 
						ImageLoader.load(flagEsPath), 
						ImageLoader.load(flagBrPath), 
						ImageLoader.load(flagItPath), 
						ImageLoader.load(flagSkPath), 
						ImageLoader.load(flagCzPath),
						ImageLoader.load(flagRuPath), 
				};
				
				// Each cell is the flag size plus 4 px, laid out as 2 columns by 5 rows.
				int width = images[0].getWidth()+4;
				int height = images[0].getHeight()+4;
				
				// Leftover width is split into 3 gaps and leftover height into 6. Example: a 240
				// px width with 40 px cells gives (240-80)/3 = 53.
				int hSpacing = (ScreenCanvas.width-2*width)/3; 
				int vSpacing = (ScreenCanvas.height-5*height)/6; 
				
				for (int i=0; i<images.length; i++) {
					NumberTile ls = new NumberTile(theme3, true);
					ls.setId(101+i);
					ls.setImage(images[i]);
					// Tile i sits in column i%2 and row i/2. For example, i=3 is at x = 2*hSpacing
					// + width and y = 2*vSpacing + height. The ninth tile, i=8, is alone in row 4,
					// column 0.
					ls.setBounds(new Rect(hSpacing*((i%2)+1)+width*(i%2), vSpacing*((i/2)+1)+height*((i/2)),  width, height));
					ls.addListener(this);
					ls.setData(new Integer(i));
					menu.add(ls);
				}
				
				if (selectorImage == null) {
					selectorImage = ImageLoader.load(selectorPath);
				}
				ImageWidget selectorMask = new ImageWidget(theme3, false);
				selectorMask.setId(110);
				
				// The selector (id 110) is pinned at three quarters of the first flag's width and
				// height. Integer division applies first, so a 44 px width gives 44/4*3 = 33.
				Rect flagPos = menu.getWidget(101).getBounds();
				selectorMask.setBounds(new Rect(flagPos.x+(flagPos.width/4*3),
						flagPos.y+(flagPos.height/4*3),
						selectorImage.getWidth(),
						selectorImage.getHeight()));
				
				selectorMask.setImage(selectorImage);
				
				menu.add(selectorMask);
				menu.setFocus(menu.getWidget(101));
				
				screen.show(menu);
				// The rotate panel is pushed on top when the design is portrait but the screen is
				// landscape, or the reverse.
				if ((ScreenCanvas.designWidth < ScreenCanvas.designHeight && ScreenCanvas.width > ScreenCanvas.height) || 
						(ScreenCanvas.designWidth > ScreenCanvas.designHeight && ScreenCanvas.width < ScreenCanvas.height)) {
			    	screen.show(createRotateScreen());
				}
			} else if (event.getType() == 18) {
				// On rotation, if the rotate panel is showing, it is detached and popped, and a
				// flag menu under it is resized to the new screen. Otherwise the rotate panel is
				// pushed if the orientation now mismatches.
				if (ScreenCanvas.isRotationSupported()) {
					if (screen.getCurrent().getId() == 50000) {
						screen.getCurrent().setListener(null);
						screen.back();
						
						if (screen.getCurrent().getId() == 60000) {
							screen.getCurrent().setBounds(new Rect(0, 0, ScreenCanvas.width, ScreenCanvas.height));
						}
					} else if ((ScreenCanvas.designWidth < ScreenCanvas.designHeight && ScreenCanvas.width > ScreenCanvas.height) || 
							(ScreenCanvas.designWidth > ScreenCanvas.designHeight && ScreenCanvas.width < ScreenCanvas.height)) {
				    	screen.show(createRotateScreen());
					}
				}
				return;
			} else if (event.getType() == 20) {
				pauseGame();
				return;
			} else if (event.getType() == 19) {
				resumeGame();
				return;
			}
			break;
		case 60000:
			// keeps the selector mark at the corner of the focused flag
			if (event.getType() == 13) {
				ImageWidget mask = (ImageWidget) ((Panel) event.getSource()).getWidget(110);
				if (mask != null) {
					Rect maskPos = ((Panel) event.getSource()).getFocused().getBounds();
					((Panel) event.getSource()).getWidget(110).getBounds().x = (maskPos.x+(maskPos.width/4*3));
					((Panel) event.getSource()).getWidget(110).getBounds().y = (maskPos.y+(maskPos.height/4*3));
				}
			}
			break;
		case 101:
			// Type 0 from a flag tile selects its language. setLanguage runs first so both
			// controllers have the directory before initScreens.
			if (event.getType() == 0) {
				setLanguage("/lang/en");
				initScreens();
			}
			break;
		case 102:
			if (event.getType() == 0) {
				setLanguage("/lang/de");
				initScreens();
			}
			break;
		case 103:
			if (event.getType() == 0) {
				setLanguage("/lang/fr");
				initScreens();
			}
			break;
		case 105:
			if (event.getType() == 0) {
				setLanguage("/lang/br");
				initScreens();
			}
			break;
		case 106:
			if (event.getType() == 0) {
				setLanguage("/lang/it");
				initScreens();
			}
			break;
		case 107:
			if (event.getType() == 0) {
				setLanguage("/lang/sk");
				initScreens();
			}
			break;
		// Id 104 is the fourth flag, index 3, which is the es image.
		case 104:
			if (event.getType() == 0) {
				setLanguage("/lang/es");
				initScreens();
			}
			break;
		case 108:
			if (event.getType() == 0) {
				setLanguage("/lang/cz");
				initScreens();
			}
			break;
		case 109:
			if (event.getType() == 0) {
				setLanguage("/lang/ru");
				initScreens();
			}
			break;
		case 30000:
			if (event.getType() == 0) {
				// The answer switches the player on or off. The listener is cleared before back
				// pops the question panel, and then the select screen is pushed.
				if (((QuestionPanel) event.getSource()).isAccepted()) {
					audio.player.setEnabled(true);
				} else {
					audio.player.setEnabled(false);
				}
				
				screen.getCurrent().setListener(null);
				screen.back();
				
				screen.show(createSelectScreen());
			}
			break;
		case 40000:
			if (event.getType() == 0) {
				// Playback starts here, then the main menu is pushed above the select panel.
				audio.player.play(0, -1);
				Panel main = menus.buildMainMenu();
				screen.show(main);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Outside Russian, the bitmap textFont is built from the menu font image. The width table is
	 * picked by image height: 12, 16, 24 or 36. For Russian, only menuFont is set, to the device
	 * default font.
	 */
	private void initScreens() {
		if (!isRussian()) {
			if (menuFontImage == null) {
				menuFontImage = ImageLoader.load(skinPath+menuFontPath);
			}
			menus.texts.get(1);
			fontChars = new char[] { 'A','B','C','D','E','F','G','H','I','J','K',
									'L','M','N','O','P','Q','R','S','T','U','V','W','X',
									'Y','Z','\u00c3','\u00c1','\u00c0','\u00c4',
									'\u00c2','\u00c7','\u010c','\u010e','\u00ca',
									'\u00c9','\u00c8','\u00cb','\u00cd','\u00cc','\u00cf',
									'\u013d','\u00d1','\u0147','\u00d5',
									'\u00d4','\u00d3','\u00d2','\u00d6','\u00da','\u00d9',
									'\u00dc','\u0158','\u0160','\u015a','\u0164','\u00dd',
									'\u017d',
									'$','#','*','@','\\','[','(','{','}',')',']','|',
									'\u2014','\u00f7','%','<','>','+','-','=',';',',','.',
									':','\"','\'','!','?','0','1','2','3','4','5','6',
									'7','8','9',
									'\u0110','\u2044','\u00a1','\u00bf' };

			menus.texts.get(1);
			if (menuFontImage.getHeight() == 12) {
				fontWidths = new short[] { 6,7,7,8,7,6,7,7,4,7,8,7,9,8,7,7,7,8,7,8,7,7,11,8,8,7,8,8,8,
						8,8,7,7,7,7,7,6,7,5,4,5,7,8,8,7,7,7,8,7,8,7,8,7,7,7,8,7,7,7,8,5,11,7,4,5,5,6,5,5,3,8,6,8,6,6,7,5,6,4,4,3,4,5,3,
						4,7,7,5,7,7,8,7,7,7,7,7,7,7,4,6 };
			} else if (menuFontImage.getHeight() == 16) {
				fontWidths = new short[] { 8,8,9,10,8,8,8,9,5,9,9,8,11,9,10,8,8,9,9,9,9,9,14,10,9,9,10,9,10,
						9,10,9,8,9,8,9,8,8,5,5,6,8,9,10,9,9,9,9,9,9,10,10,9,8,9,9,10,9,8,10,6,13,8,5,5,5,
						6,5,5,3,10,8,12,6,6,8,7,6,4,4,3,3,5,4,4,8,9,5,8,8,10,9,8,8,8,8,8,9,4,7 };
			} else if (menuFontImage.getHeight() == 24) {
				fontWidths = new short[] { 13,11,11,13,11,11,11,12,6,11,12,11,16,13,12,11,12,13,11,12,13,13,
						20,13,13,11,13,13,13,14,14,12,11,12,11,11,12,11,7,7,8,11,12,12,12,12,12,
						12,12,13,13,13,13,11,10,12,13,11,11,14,8,18,12,6,7,7,7,6,6,4,14,10,14,
						9,9,10,9,9,4,4,4,4,6,4,5,11,12,7,12,11,14,11,11,11,11,11,13,12,5,10 };
			} else if (menuFontImage.getHeight() == 36) {
				fontWidths = new short[] { 18,16,16,17,16,15,17,17,9,16,18,14,24,18,17,16,17,18,15,17,18,19,28,  18, 18,  15, 19,  19, 19,19,19,16,16,17,15,16,15,16,8,9,11,15,18,18,17,17,17,17,17,18,19,19,17,15,15,16,18,15,16,19, 11,  26,  15,  8,  9, 10,   9,   8,   8,   4, 21,  14,  20, 12, 12,  14,  12,  13, 6, 5,   6,   5,  9,  5,  6,  15,  16,  10, 17,  17,  19,  16,  16,  15,  17,  15,  17,  18, 5,  14 };
			}
			textFont = new BitmapFont(menuFontImage, fontChars, fontWidths, fontOffset, fontWidths[0]);
		} else {
			menuFont = Font.getDefaultFont();
		}

		// The score digit strip is loaded once. Its height picks one of six width tables: spacing
		// is 1 for height 9 and 2 for the other five.
		if (scoreNumImage == null) {
			scoreNumImage = ImageLoader.load(skinPath+scoreNumPath);
		}
		
		if (scoreNumImage.getHeight() == 9) {
			scoreSpacing = 1;
			scoreWidths = new short[] {4, 7, 7, 8, 7, 7, 7, 8, 6, 6, 10,  9};
		} else if (scoreNumImage.getHeight() == 11) {
			scoreSpacing = 2;
			scoreWidths = new short[] {5, 9, 8, 9, 8, 8, 8, 9, 7, 8, 12, 11};
		} else if (scoreNumImage.getHeight() == 17) {
			scoreSpacing = 2;
			scoreWidths = new short[] {7, 11,12,11,11,11,10,11,10,10,18,15};
		} else if (scoreNumImage.getHeight() == 24) {
			scoreSpacing = 2;
			scoreWidths = new short[] {9, 16,16,19,15,15,15,16,15,15,26,23};
		} else if (scoreNumImage.getHeight() == 31) {
			scoreSpacing = 2;
			scoreWidths = new short[] {11, 19,19,24,19,19,19,20,18,19, 34, 28};
		} else if (scoreNumImage.getHeight() == 33) {
			scoreSpacing = 2;
			scoreWidths = new short[] {14, 20,20,22,20,21,21,21,21,20,35,27};
		}
		
		scoreFont = new BitmapFont(scoreNumImage, scoreChars, scoreWidths, scoreSpacing, scoreWidths[1]);
		
		// These run only after textFont or menuFont, and scoreFont, have been assigned.
		menus.init();
		gameScreens.initLayers();
		
		// Pops the flag menu, then shows the next panel in its place.
		screen.back();
		screen.show(audio==null?createSelectScreen():loadLangScreen());
	}
	
	/**
	 * Question panel with id 30000, worded from langDir. It switches to compact layout on screens
	 * 128 px wide or narrower.
	 */
	private Panel loadLangScreen() {
		ColorStyle theme2 = new ColorStyle();
		theme2.setColors(2960685, 2960685);
		
		TextStyle textStyle = new TextStyle();
		textStyle.setFont(Font.getFont(0, 1, 16));
		textStyle.setColors(-1, -1);
		
		QuestionStyle questionStyle = new QuestionStyle();
		questionStyle.setBackground(theme2);
		questionStyle.setTitleStyle(textStyle);
		questionStyle.setTextStyle(textStyle);
		questionStyle.setButtonStyle(textStyle);
		
		QuestionPanel question = new QuestionPanel(this.midlet, questionStyle, this.screen.getRootWidget().getContext(), langDir);
		question.setBounds(new Rect(0, 0, ScreenCanvas.width, ScreenCanvas.height));
		if (ScreenCanvas.width <= 128) {
			question.setCompact(true);
		}
		question.setId(30000);
		question.addListener(this);
		
		return question;
	}
	
	/**
	 * Message 2 carries an Integer game index: it loads that game and replaces the current panel
	 * with the game screen. Message 4 deletes the current game, loads whatever index the
	 * controller reports afterwards, and pops one panel.
	 */
	public final void onMessage(int messageType, Object message) {
		switch(messageType) {
		case 1:
			screen.back();
			break;
		case 2:
			int index = ((Integer) message).intValue();
			gameScreens.loadGame(index);
			screen.back();
			screen.show(gameScreens.buildMainScreen());
			break;
		case 3:
			Solitaire.quit();
			break;
		case 4:
			int delId = gameScreens.getCurrentIndex();
			gameScreens.deleteGame(delId);
			gameScreens.loadGame(gameScreens.getCurrentIndex());
			screen.back();
			break;
		}
	}

	/**
	 * Command 1 pushes the start menu on top; command 2 replaces the current panel with the main
	 * menu.
	 */
	public final void onCommand(int id) {
		switch (id) {
		case 1:
			screen.show(menus.buildStartMenu());
			break;
		case 2:
			screen.back();
			screen.show(menus.buildMainMenu());
			break;
		}
	}	

	/**
	 * Audio always stops. When panel 10000 is current, the game is saved and replaced by the main
	 * menu.
	 */
	public final void pauseGame() {
		if (paused) {
			return;
		}
		paused = true;
		audio.player.stop();
		if (screen.getCurrent().getId() == 10000) {
			gameScreens.saveGame();
			screen.back();
			screen.show(menus.buildMainMenu());
		}
	}

	/**
	 * Music restarts unless the question panel is current, and the select panel is refreshed when
	 * it is on the stack.
	 */
	public final void resumeGame() {
		if (!paused) {
			return;
		}
		paused = false;
		
		if (screen.getCurrent().getId() != 30000) {
			audio.player.play(0, -1);
		}
		if (screen.findPanel(40000)!=null) {
			screen.findPanel(40000).refresh();
		}
	}

	public static void stopAudio() {
		audio.player.stop();
	}
}
