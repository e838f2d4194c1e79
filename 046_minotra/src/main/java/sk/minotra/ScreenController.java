package sk.minotra;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.a.Bounds;
import sk.minotra.a.Button;
import sk.minotra.a.Component;
import sk.minotra.a.Container;
import sk.minotra.a.GameHost;
import sk.minotra.a.Screen;
import sk.minotra.a.ScrollBox;
import sk.minotra.a.Slider;
import sk.minotra.a.a.ColorLayer;
import sk.minotra.a.a.TextLayer;
import sk.minotra.a.a.TileLayer;
import sk.minotra.a.c.ActionListener;
import sk.minotra.a.c.UiEvent;
import sk.minotra.a.d.FontMetrics;
import sk.minotra.a.d.ImageLoader;
import sk.minotra.a.d.SkinLoader;
import sk.minotra.a.d.TextFormatter;
import sk.minotra.b.GameProfile;
import sk.minotra.b.LevelResult;
import sk.minotra.b.LevelStats;
import sk.minotra.c.ScoreStore;

/**
 * Builds every menu and dialog screen and routes their events by component id.
 */
public final class ScreenController implements ActionListener {
	
	public SkinLoader skin;
	
	private GameHost host;
	private Navigator navigator;
	
	/**
	 * Maps the offset of a game-type button (0 to 2) to the game-type value stored in results and
	 * used for score lookups.
	 */
	private static int[] levelIndexes = {1, 2, 3};
	
	private LevelStats stats;
	private GameProfile profile;
	private ScoreStore scoreStore;
	
	/**
	 * Static layout values are set by initLayout and shared by every instance. Every build method
	 * reads them, so initLayout must run first. Heights above 960 leave topOffset and bottomOffset
	 * at their previous values, which start at 0.
	 */
	private static int margin = 0;
	private static int topOffset = 0;
	private static int bottomOffset = 0;
	
	private TileLayer backgroundLayer;
	private TileLayer panelLayer;
	private TextLayer labelLayer;
	private TextLayer textLayer;
	
	private static String skinFile = "/dcSkin.png";
	private static Sprite skinSprite;
	
	private static String selectorFile = "/mi_selector.png";
	private static Image selector;
	private static String playFile = "/mi_play.png";
	private static Image play;
	private static String infoFile = "/mi_info.png";
	private static Image info;
	private static String scoreFile = "/mi_score.png";
	private static Image score;
	private static String developerFile = "/mi_developer.png";
	private static Image developer;
	
	private static String localFile = "/si_local.png";
	private static Sprite local;
	private static String global24File = "/si_global24.png";
	private static Sprite global24;
	private static String globalAllFile = "/si_globalAll.png";
	private static Sprite globalAll;
	
	private static String leftFile = "/l.png";
	private static Image left;
	private static String facebookFile = "/fb.png";
	private static Image facebook;
	
	private static String quitFile = "/m_quit.png";
	private static Image quit;
	
	private static String noFile = "/no.png";
	private static Image no;
	private static String yesFile = "/yes.png";
	private static Image yes;
	
	private static String musicOnFile = "/m_musicOn.png";
	private static Image musicOn;
	private static String musicOffFile = "/m_musicOff.png";
	private static Image musicOff;
	
	private static String progressFile = "/progress.png";
	private static Sprite progress;
	
	private static String gt1File = "/gt_1.png";
	private static Image gt1;
	private static String gt2File = "/gt_2.png";
	private static Image gt2;
	private static String gt3File = "/gt_3.png";
	private static Image gt3;
	
	private static String arrowUpFile = "/arrowUp.png";
	private static Image arrowUp;
	private static String arrowDownFile = "/arrowDown.png";
	private static Image arrowDown;
	
	private static String resultCupFile = "/resultCup.png";
	private static Image resultCup;
	private static String resultBoxFile = "/resultBox.png";
	private static Sprite resultBox;
	private static Image restart;
	private static Image menu;
	
	private static Sprite dotted;
	
	public ScreenController(MIDlet midlet, GameHost host, Navigator navigator)
	{
		this.host = host;
		this.navigator = navigator;
		
		skin = new SkinLoader(midlet, "/m.csr");
		
		profile = new GameProfile();
		this.scoreStore = new ScoreStore("local.scores", profile);
		if (!scoreStore.exists()) {
			scoreStore.create();
			scoreStore.save();
		} 
		// Mode and both stats are reset on every start. The store is saved again so the stored
		// profile matches the reset values.
		profile.mode = 0;
		profile.primaryStat = 0;
		profile.secondaryStat = 0;
		
		scoreStore.save();
		stats = new LevelStats(0);
		stats.setMode(profile.mode);
	}
	
	public final void initLayout() {
		backgroundLayer = new TileLayer();
		backgroundLayer.setFillColors(-1, -1);
		
		// The skin sprite is loaded once and shared by all instances. All the static images below
		// follow the same lazy pattern and are loaded on first use only.
		if (ScreenController.skinSprite == null) {
			Image skinImage = ImageLoader.loadImage(Navigator.imagePath + ScreenController.skinFile);
			ScreenController.skinSprite = ImageLoader.createSprite(skinImage, 3, 3);
		}
		panelLayer = new TileLayer();
		this.panelLayer.setTiles(skinSprite, skinSprite);
		this.panelLayer.setPadding(5, 5);
		
		labelLayer = new TextLayer();
		labelLayer.setFillColors(-1, -1);
		labelLayer.setFonts(Navigator.labelFont, Navigator.labelFont);
		
		textLayer = new TextLayer();
		textLayer.setFillColors(-1, -1);
		if (Solitaire.display.usesSystemFont()) {
			textLayer.setFont(Navigator.font);
			textLayer.setColors(0xFFE100, 0xFFE100);
		} else {
			textLayer.setFonts(Navigator.metrics, Navigator.metrics);
		}
		
		// Sprite.getWidth gives the width of one frame. For a 30 px wide 3x3 skin, a frame is 10
		// px and the margin is 5 px. Screens 128 px wide or narrower use 1 px.
		margin = skinSprite.getWidth() / 2;
		if (GameHost.width <= 128)
			margin = 1;
		
		if (GameHost.height <= 130) {
			topOffset = 30;
			bottomOffset = 5;			
		} else if (GameHost.height <= 149) {
			topOffset = 45;
			bottomOffset = 10;
		} else if (GameHost.height <= 160) {
			topOffset = 50;
			bottomOffset = 25;
		} else if (GameHost.height <= 176) {
			topOffset = 65;
			bottomOffset = 15;
		} else if (GameHost.height <= 208) {
			topOffset = 65;
			bottomOffset = 20;
		} else if (GameHost.height <= 220) {
			topOffset = 70;
			bottomOffset = 20;
		} else if (GameHost.height <= 240) {
			topOffset = 80;
			bottomOffset = 27;
		} else if (GameHost.height <= 260) {
			topOffset = 85;
			bottomOffset = 20;
		} else if (GameHost.height <= 287) {
			topOffset = 85;
			bottomOffset = 20;
		} else if (GameHost.height <= 320) {
			// Only a 480-wide screen takes the first pair of values here. Other widths of the same
			// height fall through to the second pair.
			if (GameHost.width == 480) {
				topOffset = 120;
				bottomOffset = 5;
			} else {
				topOffset = 100;
				bottomOffset = 20;
			}
		} else if (GameHost.height <= 348) {
			topOffset = 100;
			bottomOffset = 25;
		} else if (GameHost.height <= 360) {
			topOffset = 120;
			bottomOffset = 40;
		} else if (GameHost.height <= 416) {
			topOffset = 125;
			bottomOffset = 75;
		} else if (GameHost.height <= 432) {
			topOffset = 100;
			bottomOffset = 132;
		} else if (GameHost.height <= 480) {
			topOffset = 140;
			bottomOffset = 25;
		} else if (GameHost.height <= 640) {
			if (GameHost.width == 480) {
				topOffset = 180;
				bottomOffset = 40;
			} else {
				topOffset = 200;
				bottomOffset = 140;
			}	
		} else if (GameHost.height <= 696) {
			topOffset = 240;
			bottomOffset = 70;
		} else if (GameHost.height <= 854) {
			topOffset = 260;
			bottomOffset = 140;
		} else if (GameHost.height <= 960) {
			topOffset = 260;
			bottomOffset = 170;
		}
	}
	
	// places the selector image centered on the bottom right corner of the given component
	private static void centerButton(final Button button, final Component rel) {
		Bounds bnd = rel.getBounds();
		int width = ((Image)button.getContent()).getWidth();
		int height = ((Image)button.getContent()).getHeight();
		button.setBounds(new Bounds(bnd.getRight() - width / 2, bnd.getBottom() - height / 2, width, height));
	}
	
	public final Screen buildGameMenu() {
		
		Screen s = new Screen(this.backgroundLayer, this.host.getRoot().getContext());
		s.setId(20000);
		s.setActionListener(this);
		
		Button play = new Button(this.labelLayer, true);
		play.setId(2);
		if (ScreenController.play == null) ScreenController.play = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.playFile);
		play.setContent(ScreenController.play);
		play.setActionListener(this);
		s.add(play);
		
		Button info = new Button(this.labelLayer, true);
		info.setId(3);
		if (ScreenController.info == null) ScreenController.info = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.infoFile);
		info.setContent(ScreenController.info);
		info.setActionListener(this);
		s.add(info);
		
		Button scores = new Button(this.labelLayer, true);
		scores.setId(4);
		if (ScreenController.score == null) ScreenController.score = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.scoreFile);
		scores.setContent(ScreenController.score);
		scores.setActionListener(this);
		s.add(scores);
		
		Button developer = new Button(this.labelLayer, true);
		developer.setId(5);
		if (ScreenController.developer == null) ScreenController.developer = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.developerFile);
		developer.setContent(ScreenController.developer);
		developer.setActionListener(this);
		s.add(developer);
		
		Image musicImage;
		if (Navigator.settings.sound.isEnabled()) {
			musicImage = musicOn == null ? (musicOn = ImageLoader.loadImage(Navigator.imagePath + ScreenController.musicOnFile)) : musicOn;
		} else {
			musicImage = musicOff == null ? (musicOff = ImageLoader.loadImage(Navigator.imagePath + ScreenController.musicOffFile)) : musicOff;
		}
		
		Button music = this.createLeftButton(7, musicImage);
		s.add(music);
		s.setLeftSoftKey(music);
		
		Button quit = this.createRightButton(8, ScreenController.quit == null 
				? (ScreenController.quit = ImageLoader.loadImage(Navigator.imagePath + ScreenController.quitFile)) 
						: ScreenController.quit);
		s.add(quit);	
		s.setRightSoftKey(quit);
		
		Container cont = s;
		
		s.setBounds(new Bounds(0, 0, GameHost.width, GameHost.height));
		// getChild takes a component id, not a position. The play button (id 2) supplies the size
		// used for all three column buttons.
		int buttW = ((Image)((Button)cont.getChild(2)).getContent()).getWidth();
		int buttH = ((Image)((Button)cont.getChild(2)).getContent()).getHeight();
		
		// GameHost.height -> Top margin, Between, btn, Between, btn, Between, btn, Between, Bottom margin
		int space = (GameHost.height - ScreenController.topOffset - ScreenController.bottomOffset - 3 * buttH) / 4; 
		
		int buttX = (GameHost.width - buttW) / 2;
		int buttY = ScreenController.topOffset;
		
		cont.getChild(2).setBounds(new Bounds(buttX,  buttY += space,  buttW,  buttH));
		cont.getChild(3).setBounds(new Bounds(buttX,  buttY += buttH + space,  buttW,  buttH));
		cont.getChild(4).setBounds(new Bounds(buttX,  buttY += buttH + space,  buttW,  buttH));
		
		// developer
		
		int devW = ((Image)((Button)cont.getChild(5)).getContent()).getWidth();
		int devH = ((Image)((Button)cont.getChild(5)).getContent()).getHeight();
		
		// The developer button sits near the left edge, level with the top of the first column
		// button plus half its own height.
		cont.getChild(5).setBounds(new Bounds((devW) / 4,  ScreenController.topOffset + space + devH / 2,  devW,  devH));
		
		// The selector is added last so it is drawn over the buttons. Screen event 20000 of type
		// 13 moves it to the focused child.
		Button selector = new Button(this.labelLayer, false);
		selector.setId(1);
		if (ScreenController.selector == null) ScreenController.selector = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.selectorFile);
		selector.setContent(ScreenController.selector);
		s.add(selector);
		
		ScreenController.centerButton(selector, play);
		return s;
	}
	
	public final Screen buildMainMenu() {
		TileLayer menuLayer = new TileLayer();
		
		if (ScreenController.dotted == null) {
			Image skinImage = ImageLoader.loadImage(Navigator.imagePath + ScreenController.dottedFile);
			ScreenController.dotted = ImageLoader.createSprite(skinImage, 3, 3);
		}
		menuLayer.setTiles(ScreenController.dotted, ScreenController.dotted);
		menuLayer.setPadding(5, 5);
		
		Screen s = new Screen(menuLayer, this.host.getRoot().getContext());
		s.setId(601); 
		s.setActionListener(this);
		
		// The button held in resume has id 604 and shows the menu image. handleEvent treats 604 as
		// the return to the game menu, and 602 (shown with the play image) as navigator action 1.
		Button resume = new Button(this.labelLayer, true);
		resume.setId(604); 
		if (ScreenController.menu == null) ScreenController.menu = ImageLoader.loadImage(Navigator.imagePath + ScreenController.menuFile);
		resume.setContent(ScreenController.menu);
		resume.setActionListener(this);
		s.add(resume);
		
		Button restart = new Button(this.labelLayer, true);
		restart.setId(603); 
		if (ScreenController.restart == null) ScreenController.restart = ImageLoader.loadImage(Navigator.imagePath + ScreenController.restartFile);
		restart.setContent(ScreenController.restart);
		restart.setActionListener(this);
		s.add(restart);
		
		Button menu = new Button(this.labelLayer, true);
		menu.setId(602); 
		if (ScreenController.play == null) ScreenController.play = ImageLoader.loadImage(Navigator.imagePath + ScreenController.playFile);
		menu.setContent(ScreenController.play);
		menu.setActionListener(this);
		s.add(menu);
		
		Container cont = s;
		s.setBounds(new Bounds(0, 0, GameHost.width, GameHost.height));
		int buttW = ((Image)((Button)cont.getChild(604)).getContent()).getWidth();
		int buttH = ((Image)((Button)cont.getChild(604)).getContent()).getHeight();
		
		// The three buttons share four equal gaps across the width. For width 240 and buttW 60,
		// space is 15 and the buttons sit at x 15, 90 and 165, two button heights above the bottom
		// edge.
		int space = (GameHost.width - 3 * buttW) / 4; 
		
		int buttX = space;
		int buttY = GameHost.height - 2 * buttH;
		
		cont.getChild(604).setBounds(new Bounds(buttX,  buttY,  buttW,  buttH));
		cont.getChild(603).setBounds(new Bounds(buttX += buttW + space,  buttY,  buttW,  buttH));
		cont.getChild(602).setBounds(new Bounds(buttX += buttW + space,  buttY,  buttW,  buttH));
		
		Button selector = new Button(this.labelLayer, false);
		selector.setId(605);
		if (ScreenController.selector == null) ScreenController.selector = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.selectorFile);
		selector.setContent(ScreenController.selector);
		s.add(selector);
		
		ScreenController.centerButton(selector, resume);
		
		return s;
	}
	
	/*
	 * panela a dva bottom tlacitka + scrollBox
	 */
	private Screen buildDialog(final String text, final int leftTag, final Image leftIcon, final int rightTag, final Image rightIcon) {
		Screen s = new Screen(this.panelLayer, this.host.getRoot().getContext());
		s.setId(201);
		s.setActionListener(this);
		
		Button scrollUp = new Button(this.labelLayer, false);
		scrollUp.setId(10);
		if (ScreenController.arrowUp == null) ScreenController.arrowUp = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.arrowUpFile); 
		scrollUp.setContent(ScreenController.arrowUp);
		scrollUp.setActionListener(this);
		s.add(scrollUp);
		
		Button scrollDown = new Button(this.labelLayer, false);
		scrollDown.setId(11);
		if (ScreenController.arrowDown == null) ScreenController.arrowDown = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.arrowDownFile); 
		scrollDown.setContent(ScreenController.arrowDown);
		scrollDown.setActionListener(this);
		s.add(scrollDown);
		
		TileLayer itemsLayer = new TileLayer();
		itemsLayer.setFillColors(0, 0);
		
		ScrollBox scrollBox = new ScrollBox(itemsLayer, s.getContext());
		scrollBox.setId(202);
		scrollBox.setActionListener(this);
		// relTag ends up as the right tag when both soft keys are given. Its button height is kept
		// free below the panel.
		int relTag = -1;
		s.add((Component)scrollBox);
		
		if (leftTag != -1) {
			Button left = this.createLeftButton(leftTag, leftIcon);
			s.add(left);
			s.setLeftSoftKey(left);
			relTag = leftTag;
		}
		
		if (rightTag != -1) {
			Button right = this.createRightButton(rightTag, rightIcon);
			s.add(right);	
			s.setRightSoftKey(right);
			relTag = rightTag;
		}
		
		// panel position and layout
		Component rel = (Button)s.getChild(relTag);
		int buttH = rel == null ? 0 : rel.getBounds().height;
		// Screens up to 130 px wide use the margin as the top edge instead of topOffset. The test
		// is on width, not height.
		int top = GameHost.width <= 130 ? ScreenController.margin : ScreenController.topOffset;
		s.setBounds(new Bounds(ScreenController.margin, top, GameHost.width - 2 * ScreenController.margin, GameHost.height - top - ScreenController.margin - buttH));
		Bounds parent = s.getLayer().getInnerBounds(s);
		
		// up, down
		int upWidth = ((Image)((Button)s.getChild(10)).getContent()).getWidth(); 
		Component up = s.getChild(10);
		// The arrows occupy fixed 20x20 cells at the top and bottom of the inner area. The scroll
		// box fills the 40 px-shorter band between them.
		up.setBounds(new Bounds(parent.x + parent.width / 2 - upWidth / 2, parent.y, 20, 20));
		Component down = s.getChild(11);
		down.setBounds(new Bounds(parent.x + parent.width / 2 - upWidth / 2, parent.y + parent.height - 20, 20, 20));
		
		// scrollBox
		Component box = s.getChild(202);
		box.setBounds(new Bounds(parent.x, parent.y + 20, parent.width, parent.height - 40));
		
		// Container
		Container cont = new Container(itemsLayer, s.getContext());
		cont.setBounds(new Bounds(scrollBox.getContentBounds()));
		
		// text wrapping
		TextFormatter formatter = new TextFormatter();
		if (Solitaire.display.usesSystemFont()) {
			formatter.setSpaceWidth(Navigator.font.charWidth(' '));
		} else {
			formatter.setSpaceWidth(Navigator.metrics.getSpaceWidth());
		}
		formatter.addStyle("r1", textLayer);
		
		// Lines are wrapped to the inner bounds of a container sized like the scroll box's content
		// area.
		Vector lines = formatter.format(text, itemsLayer.getInnerBounds(cont));
		// add lines to the scrollBox
		int parW = 0;
		int parH = 0;
		for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
			Component line = (Component)e.nextElement();
			if (line.getBounds().getRight() > parW) 
				parW = line.getBounds().getRight();
			if (line.getBounds().getBottom() > parH) 
				parH = line.getBounds().getBottom();
			scrollBox.add(line);
		}
		scrollBox.updateContent();
		
		// adjust dialog size
		int diffW = itemsLayer.getInnerBounds(cont).width - (parW - itemsLayer.getInnerBounds(cont).x); 
		int diffH = itemsLayer.getInnerBounds(cont).height - (parH - itemsLayer.getInnerBounds(cont).y);
		
		if (diffW >= 0 && diffH >= 0) {
			final int dW = diffW;
			final int dH = diffH;
	        
	        // Example: inner height 200 with text ending 120 px below its top gives dH 80. The
	        // panel moves down 40 and loses 80 in height, so it stays centred on its old middle.
	        final Screen panel = s;
	        panel.setBounds(new Bounds(panel.getBounds().x, panel.getBounds().y + dH / 2, 
	                panel.getBounds().width, panel.getBounds().height - dH));

	        ScrollBox scrollBoxFinal = (ScrollBox)panel.getChild(202);
	        scrollBoxFinal.setBounds(panel.getLayer().getInnerBounds(panel));
	        
	        // Lines are moved by half the free space to centre the text. The box and its content
	        // bounds are then pulled back by the same amounts.
	        scrollBoxFinal.offset(dW / 2, dH / 2);
	        scrollBoxFinal.getContentBounds().x -= dW / 2;
	        scrollBoxFinal.getContentBounds().y -= dH / 2;
	        scrollBoxFinal.getBounds().x -= dW / 2;
	        scrollBoxFinal.getBounds().y -= dH / 2;
		}
		
		return s;
	}
	
	/*
	 * pohar, Slider, skore a tlacitko s fajkou
	 */
	public final Screen buildLevelDialog(int levelIndex, int difficultyID) {
		Screen s = new Screen(this.panelLayer, this.host.getRoot().getContext());
		s.setId(701);
		s.setActionListener(this);
		// data holds {levelIndex, difficultyID}. The 706 handler reads them as an index into
		// levelIndexes and as the score.
		s.setData(new int[] {levelIndex, difficultyID});
		
		Button result = new Button(this.labelLayer, false);
		result.setId(702); 
		if (ScreenController.resultCup == null) ScreenController.resultCup = ImageLoader.loadImage(Navigator.imagePath + ScreenController.resultCupFile);
		result.setContent(ScreenController.resultCup);
		s.add(result);
		
		ColorLayer l;
		if (Solitaire.display.usesSystemFont()) {
			l = new ColorLayer(Navigator.font);
			l.setTextColor(0xFFE100);
		} else {
			l = new ColorLayer(Navigator.metrics);
		}
		
		if (ScreenController.resultBox == null) {
			Image boxImg = ImageLoader.loadImage(Navigator.imagePath + ScreenController.resultBoxFile);
			ScreenController.resultBox = ImageLoader.createSprite(boxImg, 3, 1);
		}
		l.setTiles(ScreenController.resultBox, ScreenController.resultBox);
		l.setPadding(3, 3);
		l.setSpacing(5);
		
		Slider slider = new Slider(l, (short) 0, 10);
		slider.setId(703); 
		slider.setActionListener(this);
		slider.setUpdateListener(this);
		s.add((Component)slider);
		
		Button levelId = new Button(this.labelLayer, false);
		levelId.setId(704); 
		levelId.setContent("S" + difficultyID);
		s.add(levelId);
		
		Button confirm = this.createRightButton(706, ScreenController.yes == null 
				? (ScreenController.yes = ImageLoader.loadImage(Navigator.imagePath + ScreenController.yesFile)) 
						: ScreenController.yes);
		s.add(confirm);	
		s.setRightSoftKey(confirm);
		
		// layout
		
		Bounds parent;
		
		// The panel starts at y 0, so the rows below are placed relative to the top and shifted
		// once the final y is known.
		s.setBounds(new Bounds(margin, 0, GameHost.width - 2 * margin, GameHost.height));
		parent = s.getLayer().getInnerBounds(s);
		
		int rowShift = parent.y;
		
		Slider bar = (Slider)s.getChild(703);
		int barHeigth = ((Sprite)((ColorLayer)bar.getLayer()).getSprite(false)).getHeight();
		
		Button resultButton = (Button)s.getChild(702);
		Component resultComp = resultButton;
		Image resultImage = (Image)resultButton.getContent();
		resultComp.setBounds(new Bounds(parent.getCenterX() - resultImage.getWidth() / 2, 
				rowShift, resultImage.getWidth(), 
				resultImage.getHeight()));
		// One slider height of space is left between the cup and the slider, and another between
		// the slider and the label.
		rowShift += resultImage.getHeight() + barHeigth; 
		
		bar.setBounds(new Bounds(parent.x, rowShift, parent.width, barHeigth));
		rowShift += barHeigth + barHeigth;
		
		Component levelIdComp = (Button)s.getChild(704);
		levelIdComp.setBounds(new Bounds(parent.x, rowShift, parent.width, Navigator.labelFont.getHeight()));
		
		s.getBounds().height = s.getLayer().getPreferredBounds(s).height + resultComp.getBounds().height + bar.getBounds().height + levelIdComp.getBounds().height + barHeigth * 2;
		// Example: screen height 320 and panel height 200 give y 60. Each row is then moved down
		// by 60.
		s.getBounds().y = (GameHost.height - s.getBounds().height) / 2; // center vertically
		
		// shift rows by the panel offset
		resultComp.getBounds().y += s.getBounds().y;
		bar.getBounds().y += s.getBounds().y;
		levelIdComp.getBounds().y += s.getBounds().y;
		
		slider.setText(this.profile.playerName);
		return s;
	}
	
	private void fillScoreList(Screen s, Vector scores, LevelResult last, boolean loading) {
		// The score list lives in child 705 of a difficulty menu. Any other screen passed in has
		// no such child.
		ScrollBox scrollBox = (ScrollBox)s.getChild(705);
		TileLayer itemsLayer = (TileLayer)scrollBox.getLayer();
		
		Container cont = new Container(itemsLayer, s.getContext());
		cont.setBounds(new Bounds(scrollBox.getContentBounds()));
		Bounds parent = itemsLayer.getInnerBounds(cont);
		
		// Rows from an earlier fill are removed, so refilling a tab does not stack rows.
		scrollBox.removeAll();
		int shift = 0;
		
		int rowHeight = 0;
		if (Solitaire.display.usesSystemFont()) {
			rowHeight = Navigator.font.getHeight();
		} else {
			rowHeight = Navigator.metrics.getHeight();
		}
		
		// Outside loading, the first row shows the last result, or a blank if there is none. One
		// blank row then separates it from the list.
		if (!loading) {
			if (last == null) {
				Button line = new Button(this.textLayer);
				line.setContent(" ");
				line.setBounds(new Bounds(parent.x, parent.y, parent.width, rowHeight));
				scrollBox.add(line);
			} else {
				Button line = new Button(this.textLayer);
				line.setContent("" + last.rank);
				// Columns split the width 1/4 for rank, 1/2 for name and 1/4 for score. For width
				// 200 they start at x+0, x+50 and x+150.
				line.setBounds(new Bounds(parent.x, parent.y, parent.width / 4, rowHeight));
				scrollBox.add(line);
				line = new Button(this.textLayer);
				line.setContent(last.name.toUpperCase());
				line.setBounds(new Bounds(parent.x + parent.width / 4, parent.y, parent.width / 2, rowHeight));
				scrollBox.add(line);
				line = new Button(this.textLayer);
				line.setContent(""+last.score + "");
				line.setBounds(new Bounds(parent.x + parent.width / 4 * 3, parent.y, parent.width / 4, rowHeight));
				scrollBox.add(line);
			}
			shift += 2 * (rowHeight + 1);
		}
		// An empty or null list still gets one blank row, so the box always has content to
		// measure.
		if (scores == null || scores.size() == 0) {
			Button empty = new Button(this.textLayer);
			empty.setContent(" ");
			empty.setBounds(new Bounds(parent.x, parent.y + shift, parent.width, rowHeight));
			scrollBox.add(empty);
		} else {
			int x = scores.size();
			for (int i = 0; i < x; ++i) {
				LevelResult item = (LevelResult)scores.elementAt(i);
				Button line = new Button(this.textLayer);
				line.setContent("" + item.rank);
				line.setBounds(new Bounds(parent.x, parent.y + shift, parent.width / 4, rowHeight));
				scrollBox.add(line);
				line = new Button(this.textLayer);
				// toUpperCase is called directly, so every result must carry a non-null name.
				line.setContent(item.name.toUpperCase());
				line.setBounds(new Bounds(parent.x + parent.width / 4, parent.y + shift, parent.width / 2, rowHeight));
				scrollBox.add(line);
				line = new Button(this.textLayer);
				line.setContent(""+item.score + "");
				line.setBounds(new Bounds(parent.x + parent.width / 4 * 3, parent.y + shift, parent.width / 4, rowHeight));
				scrollBox.add(line);
				// Rows are one font height apart plus a 1 px gap.
				shift += rowHeight + 1;
			}
		}
		scrollBox.updateContent();
	}
	
	private Screen buildDifficultyMenu(int levelIndex, int difficultyID) {
		
		LevelSelectScreen s = new LevelSelectScreen(this.panelLayer, this.host.getRoot().getContext());
		s.setId(501);
		s.setActionListener(this);
		s.setData(new int[] {levelIndex, difficultyID});
		
		Button local = new Button(this.labelLayer, true);
		local.setId(503);
		local.setContent(ScreenController.local == null 
				? (ScreenController.local = ImageLoader.createSprite(ImageLoader.loadImage(Navigator.imagePath + ScreenController.localFile), 2, 1)) 
						: ScreenController.local);
		// The tab sprites are static and have two frames. Frame 0 marks the tab matching
		// difficultyID and frame 1 marks the others. difficultyID must be 503, 504 or 505, because
		// it is also used as the id of the child that takes focus.
		ScreenController.local.setFrame(difficultyID == 503 ? 0 : 1);
		s.add(local);
		
		Button global = new Button(this.labelLayer, true);
		global.setId(504);
		global.setContent(ScreenController.global24 == null 
				? (ScreenController.global24 = ImageLoader.createSprite(ImageLoader.loadImage(Navigator.imagePath + ScreenController.global24File), 2, 1)) 
						: ScreenController.global24);
		ScreenController.global24.setFrame(difficultyID == 504 ? 0 : 1);
		s.add(global);
		
		Button globalAll = new Button(this.labelLayer, true);
		globalAll.setId(505);
		globalAll.setContent(ScreenController.globalAll == null 
				? (ScreenController.globalAll = ImageLoader.createSprite(ImageLoader.loadImage(Navigator.imagePath + ScreenController.globalAllFile), 2, 1)) 
						: ScreenController.globalAll);
		ScreenController.globalAll.setFrame(difficultyID == 505 ? 0 : 1);
		s.add(globalAll);
		
		Component selectorLabel = new Button(new ValueLabel(), false);
		selectorLabel.setId(506);
		s.add(selectorLabel);
		
		Button no = this.createLeftButton(502, ScreenController.no == null 
				? (ScreenController.no = ImageLoader.loadImage(Navigator.imagePath + ScreenController.noFile)) 
						: ScreenController.no);
		s.add(no);	
		s.setLeftSoftKey(no);
		s.setBackKey(no);
		
		s.setFocused(s.getChild(difficultyID));
		
		Bounds parent;
		
		int noHeight = s.getChild(502).getBounds().height;
		s.setBounds(new Bounds(margin, margin, GameHost.width - 2 * margin, GameHost.height - 2 * margin - noHeight));
		parent = s.getLayer().getInnerBounds(s);
		
		int buttW = ((Sprite)((Button)s.getChild(503)).getContent()).getWidth();
		int buttW2 = ((Sprite)((Button)s.getChild(504)).getContent()).getWidth();
		int buttW3 = ((Sprite)((Button)s.getChild(505)).getContent()).getWidth();
		int buttH = ((Sprite)((Button)s.getChild(503)).getContent()).getHeight();
		
		s.getChild(503).setBounds(new Bounds(parent.x,  parent.y,  buttW,  buttH));
		s.getChild(504).setBounds(new Bounds(parent.getCenterX() - buttW2 / 2,  parent.y,  buttW2,  buttH));
		s.getChild(505).setBounds(new Bounds(parent.getRight() - buttW3,  parent.y,  buttW3,  buttH));
		s.getChild(506).setBounds(new Bounds(parent.x, parent.y + buttH, parent.width, margin));
		
		// Child 506 keeps the centre x of the focused tab as its data. The tab handler updates it
		// whenever focus moves.
		selectorLabel.setData(new Integer(s.getFocused().getBounds().getCenterX()));
		
		Button scrollUp = new Button(this.labelLayer, false);
		scrollUp.setId(10);
		if (ScreenController.arrowUp == null) ScreenController.arrowUp = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.arrowUpFile); 
		scrollUp.setContent(ScreenController.arrowUp);
		scrollUp.setActionListener(this);
		s.add(scrollUp);
		
		Button scrollDown = new Button(this.labelLayer, false);
		scrollDown.setId(11);
		if (ScreenController.arrowDown == null) ScreenController.arrowDown = 
			ImageLoader.loadImage(Navigator.imagePath + ScreenController.arrowDownFile); 
		scrollDown.setContent(ScreenController.arrowDown);
		scrollDown.setActionListener(this);
		s.add(scrollDown);
		
		TileLayer itemsLayer = new TileLayer();
		itemsLayer.setFillColors(0, 0);
		
		Component scrollBox = new ScrollBox(itemsLayer, s.getContext());
		scrollBox.setId(705);
		scrollBox.setActionListener(this);
		s.add(scrollBox);
		
		parent = s.getLayer().getInnerBounds(s);
		// The scroll region starts two margins below the tab row and loses that much height.
		parent.y = s.getChild(503).getBounds().getBottom() + ScreenController.margin * 2;
		parent.height -= s.getChild(503).getBounds().height + ScreenController.margin * 2;
		
		// up, down
		Button up = (Button)s.getChild(10);
		int upW = ((Image)up.getContent()).getWidth(); 
		int upH = ((Image)up.getContent()).getHeight();
		Button down = (Button)s.getChild(11);
		int downW = ((Image)down.getContent()).getWidth(); 
		int downH = ((Image)down.getContent()).getHeight();
		up.setBounds(new Bounds(parent.x + parent.width / 2 - upW / 2, parent.y, upW, upH));
		down.setBounds(new Bounds(parent.x + parent.width / 2 - downW / 2, parent.y + parent.height - downH, downW, downH));
		
		// scrollBox
		s.getChild(705).setBounds(new Bounds(parent.x, parent.y + upH + 1, parent.width, parent.height - upH - downH - 2));
		
		s.setTabIds(new int[] {503, 504, 505});
		s.setListId(705);
		return s;
	}
	
	private Button createLeftButton(int tag, final Image skin) {
		Button button = new Button(this.labelLayer, false);
		button.setId(tag);
		button.setSoftKey(true);
		button.setActionListener(this);
		button.setContent(skin);
		// Soft keys sit 1 px above the bottom edge, in the left or right corner.
		button.setBounds(new Bounds(0, GameHost.height - skin.getHeight() - 1, skin.getWidth(),skin.getHeight()));
		return button;
	}
	
	private Button createRightButton(int tag, final Image skin) {
		Button button = new Button(this.labelLayer, false);
		button.setId(tag);
		button.setSoftKey(true);
		button.setActionListener(this);
		button.setContent(skin);
		button.setBounds(new Bounds(GameHost.width - skin.getWidth(), GameHost.height - skin.getHeight() - 1, skin.getWidth(),skin.getHeight()));
		return button;
	}

	/**
	 * The switches below run in turn on the same source id. Their ids do not overlap, so at most
	 * one case acts on an event. The last switch returns early once handled.
	 */
	public final void handleEvent(final UiEvent e) {
		// main menu
		
		switch (e.getSource().getId()) {
		case 2: {
			if (e.getType() == 0) {
				// The current screen is popped first, so the new menu replaces it instead of
				// stacking on it.
				this.host.popScreen();
				
				// game type menu
				Screen s = new Screen(this.backgroundLayer, this.host.getRoot().getContext());
				s.setId(20);
				s.setActionListener(this);
				
				Button type1 = new Button(this.labelLayer, true);
				type1.setId(22);
				type1.setContent(ScreenController.gt1 == null 
						? (ScreenController.gt1 = ImageLoader.loadImage(Navigator.imagePath + ScreenController.gt1File)) 
								: ScreenController.gt1);
				type1.setActionListener(this);
				s.add(type1);
				
				Button type2 = new Button(this.labelLayer, true);
				type2.setId(23);
				type2.setContent(ScreenController.gt2 == null 
						? (ScreenController.gt2 = ImageLoader.loadImage(Navigator.imagePath + ScreenController.gt2File)) 
								: ScreenController.gt2);
				type2.setActionListener(this);
				s.add(type2);
				
				Button type3 = new Button(this.labelLayer, true);
				type3.setId(24);
				type3.setContent(ScreenController.gt3 == null 
						? (ScreenController.gt3 = ImageLoader.loadImage(Navigator.imagePath + ScreenController.gt3File)) 
								: ScreenController.gt3);
				type3.setActionListener(this);
				s.add(type3);
				
				Button back = this.createLeftButton(21, ScreenController.no == null 
						? (ScreenController.no = ImageLoader.loadImage(Navigator.imagePath + ScreenController.noFile)) 
								: ScreenController.no);
				s.add(back);
				s.setLeftSoftKey(back);
				
				Container cont = s;
				s.setBounds(new Bounds(0, 0, GameHost.width, GameHost.height));
				int buttW = ((Image)((Button)cont.getChild(22)).getContent()).getWidth();
				int buttH = ((Image)((Button)cont.getChild(22)).getContent()).getHeight();
				int space = (GameHost.height - ScreenController.topOffset - ScreenController.bottomOffset - 3 * buttH) / 4;
				int buttX = (GameHost.width - buttW) / 2;
				int buttY = ScreenController.topOffset;
				cont.getChild(22).setBounds(new Bounds(buttX,  buttY += space,  buttW,  buttH));
				cont.getChild(23).setBounds(new Bounds(buttX,  buttY += buttH + space,  buttW,  buttH));
				cont.getChild(24).setBounds(new Bounds(buttX,  buttY += buttH + space,  buttW,  buttH));
				
				Button selector = new Button(this.labelLayer, false);
				selector.setId(25);
				selector.setContent(ScreenController.selector == null 
						? (ScreenController.selector = ImageLoader.loadImage(Navigator.imagePath + ScreenController.selectorFile)) 
								: ScreenController.selector);
				s.add(selector);
				ScreenController.centerButton(selector, type1);
				this.host.pushScreen(s);
			}
			break;
		}
		case 3: {
			if (e.getType() == 0) {
				this.host.popScreen();
				this.host.pushScreen(this.buildDialog(this.skin.getText(2), 203, ScreenController.no == null 
						? (ScreenController.no = ImageLoader.loadImage(Navigator.imagePath + ScreenController.noFile)) 
						: ScreenController.no, -1, null));
			}
			break;
		}
		case 4: {
			if (e.getType() == 0) {
				this.host.popScreen();
				
				// score type menu
				Screen s = new Screen(this.backgroundLayer, this.host.getRoot().getContext());
				s.setId(30);
				s.setActionListener(this);
				
				Button type1 = new Button(this.labelLayer, true);
				type1.setId(32);
				type1.setContent(ScreenController.gt1 == null 
						? (ScreenController.gt1 = ImageLoader.loadImage(Navigator.imagePath + ScreenController.gt1File)) 
								: ScreenController.gt1);
				type1.setActionListener(this);
				s.add(type1);
				
				Button type2 = new Button(this.labelLayer, true);
				type2.setId(33);
				type2.setContent(ScreenController.gt2 == null 
						? (ScreenController.gt2 = ImageLoader.loadImage(Navigator.imagePath + ScreenController.gt2File)) 
								: ScreenController.gt2);
				type2.setActionListener(this);
				s.add(type2);
				
				Button type3 = new Button(this.labelLayer, true);
				type3.setId(34);
				type3.setContent(ScreenController.gt3 == null 
						? (ScreenController.gt3 = ImageLoader.loadImage(Navigator.imagePath + ScreenController.gt3File)) 
								: ScreenController.gt3);
				type3.setActionListener(this);
				s.add(type3);
				
				Button back = this.createLeftButton(31, ScreenController.no == null 
						? (ScreenController.no = ImageLoader.loadImage(Navigator.imagePath + ScreenController.noFile)) 
								: ScreenController.no);
				s.add(back);
				s.setLeftSoftKey(back);
				s.setBackKey(back);
				
				Container cont = s;
				s.setBounds(new Bounds(0, 0, GameHost.width, GameHost.height));
				int buttW = ((Image)((Button)cont.getChild(32)).getContent()).getWidth();
				int buttH = ((Image)((Button)cont.getChild(32)).getContent()).getHeight();
				int space = (GameHost.height - ScreenController.topOffset - ScreenController.bottomOffset - 3 * buttH) / 4;
				int buttX = (GameHost.width - buttW) / 2;
				int buttY = ScreenController.topOffset;
				cont.getChild(32).setBounds(new Bounds(buttX,  buttY += space,  buttW,  buttH));
				cont.getChild(33).setBounds(new Bounds(buttX,  buttY += buttH + space,  buttW,  buttH));
				cont.getChild(34).setBounds(new Bounds(buttX,  buttY += buttH + space,  buttW,  buttH));
				
				Button selector = new Button(this.labelLayer, false);
				selector.setId(35);
				selector.setContent(ScreenController.selector == null 
						? (ScreenController.selector = ImageLoader.loadImage(Navigator.imagePath + ScreenController.selectorFile)) 
								: ScreenController.selector);
				s.add(selector);
				ScreenController.centerButton(selector, type1);
				this.host.pushScreen(s);
			}
			break;
		}
		case 5: {
			if (e.getType() == 0) {
				this.host.popScreen();
				
				// developer info
				Screen s = new Screen(this.panelLayer, this.host.getRoot().getContext());
				s.setId(101);
				s.setActionListener(this);
				
				Button logo = new Button(this.labelLayer, true);
				logo.setId(102);
				logo.setContent(ScreenController.left == null 
						? (ScreenController.left = ImageLoader.loadImage(Navigator.imagePath + ScreenController.leftFile)) 
								: ScreenController.left);
				logo.setActionListener(this);
				s.add(logo);
				
				Button fb = new Button(this.labelLayer, true);
				fb.setId(103);
				fb.setContent(ScreenController.facebook == null 
						? (ScreenController.facebook = ImageLoader.loadImage(Navigator.imagePath + ScreenController.facebookFile)) 
								: ScreenController.facebook);
				fb.setActionListener(this);
				s.add(fb);
				
				Button version = new Button(this.textLayer, false);
				version.setId(104);
				version.setContent(Solitaire.instance.getAppProperty("MIDlet-Name") + ", " 
						+ Solitaire.instance.getAppProperty("MIDlet-Version"));
				s.add(version);
				
				Button back = this.createLeftButton(105, ScreenController.no == null 
						? (ScreenController.no = ImageLoader.loadImage(Navigator.imagePath + ScreenController.noFile)) 
								: ScreenController.no);
				s.add(back);
				s.setLeftSoftKey(back);
				s.setBackKey(back);
				
				Bounds frame = s.getLayer().getPreferredBounds(s);
				int bottom = s.getChild(105).getBounds().y;
				Button logoButton = (Button)s.getChild(102);
				int logoW = ((Image)logoButton.getContent()).getWidth();
				int logoH = ((Image)logoButton.getContent()).getHeight();
				Button fbButton = (Button)s.getChild(103);
				int fbW = ((Image)fbButton.getContent()).getWidth();
				int fbH = ((Image)fbButton.getContent()).getHeight();
				Button textButton = (Button)s.getChild(104);
				FontMetrics metrics;
				int textH;
				if ((metrics = this.textLayer.getBitmapFont(false)) != null) {
					// Text wraps to the screen width minus the frame border and both margins. Its
					// height is the line count times the font height.
					Vector lines = TextLayer.wrapText(metrics, GameHost.width - frame.width - 2 * margin, (String)textButton.getContent());
					textH = metrics.getHeight() * lines.size();
				} else {
					Vector lines = TextLayer.wrapText(this.textLayer.getFont(), GameHost.width - frame.width - 2 * margin, (String)textButton.getContent());
					textH = this.textLayer.getFont().getHeight() * lines.size();
				}
				// The panel height adds the logo, a two-margin gap, the optional link image, one
				// margin gap when that image has height, the text, a trailing margin and the frame
				// border. It is centred in the space above the back key. Example: margin 5, logoH
				// 40, fbH 20, textH 30, frame height 10 give height 120. With bottom 300, y is 90.
				s.setBounds(new Bounds(margin, 
						(bottom - 2 * margin - logoH - fbH - (fbH == 0 ? 0 : margin) - textH - margin - frame.height) / 2, 
						GameHost.width - 2 * margin, 
						logoH + 2 * margin + fbH + (fbH == 0 ? 0 : margin) + textH + margin + frame.height));
				Bounds parent = s.getLayer().getInnerBounds(s);
				logoButton.setBounds(new Bounds(parent.x + (parent.width - logoW) / 2, parent.y, logoW, logoH));
				fbButton.setBounds(new Bounds(parent.x + (parent.width - fbW) / 2, parent.y + logoH + 2 * margin, fbW, fbH));
				textButton.setBounds(new Bounds(parent.x, parent.y + logoH + 2 * margin + fbH + (fbH == 0 ? 0 : margin), parent.width, textH));
				
				Button selector = new Button(this.labelLayer, false);
				selector.setId(106);
				selector.setContent(ScreenController.selector == null 
						? (ScreenController.selector = ImageLoader.loadImage(Navigator.imagePath + ScreenController.selectorFile)) 
								: ScreenController.selector);
				s.add(selector);
				ScreenController.centerButton(selector, logo);
				this.host.pushScreen(s);
			}
			break;
		}
		case 7: {
			if (e.getType() == 0) {
				// Sound is toggled before the icon is chosen, so the icon shows the new state.
				// Music restarts only when sound is turned on.
				Navigator.settings.sound.setEnabled(!Navigator.settings.sound.isEnabled());
				
				if (Navigator.settings.sound.isEnabled()) {
					Navigator.settings.sound.play(0, -1);
					((Button)e.getSource()).setContent(ScreenController.musicOn == null 
							? (ScreenController.musicOn = ImageLoader.loadImage(Navigator.imagePath + ScreenController.musicOnFile)) : ScreenController.musicOn);
				} else {
					((Button)e.getSource()).setContent(ScreenController.musicOff == null 
							? (ScreenController.musicOff = ImageLoader.loadImage(Navigator.imagePath + ScreenController.musicOffFile)) : ScreenController.musicOff);
				}
				
				e.getSource().repaint();
			}
			break;
		}
		case 8: {
			if (e.getType() == 0) {
				this.host.popScreen();
				this.host.pushScreen(this.buildDialog(this.skin.getText(4), 303, ScreenController.yes == null 
						? (ScreenController.yes = ImageLoader.loadImage(Navigator.imagePath + ScreenController.yesFile)) 
								: ScreenController.yes, 304, ScreenController.no == null 
								? (ScreenController.no = ImageLoader.loadImage(Navigator.imagePath + ScreenController.noFile)) 
										: ScreenController.no));
			}
			break;
		}
		case 9: {
			Solitaire.instance.openUrl("http://www.studio.example");
			break;
		}
		case 102: {
			Solitaire.instance.openUrl("http://www.studio.example");
			break;
		}
		case 103: {
			Solitaire.instance.openUrl("http://www.facebook.com/examplestudio");
			break;
		}
		case 20000: {
			if (e.getType() == 13) {
				ScreenController.centerButton((Button)((Screen)e.getSource()).getChild(1), ((Screen)e.getSource()).getFocused());
			}
			break;
		}
		default:
			break;
		}
		
		// game type menu
		
		int id = e.getSource().getId();
		switch (e.getSource().getId()) {
		case 20: {
			if (e.getType() == 13) {
				this.host.getCurrentScreen();
				ScreenController.centerButton((Button)this.host.getCurrentScreen().getChild(25), this.host.getCurrentScreen().getFocused());
				this.host.findScreen(Navigator.gameScreen).repaint();
			}
			break;
		}
		case 21: {
			if (e.getType() == 0) {
				this.host.popScreen();
				this.host.pushScreen(this.buildGameMenu());
			}
			break;
		}
		default: {
			if (id >= 22 && id <= 24 && e.getType() == 0) {
				// Game-type buttons 22 to 24 pass 0 to 2 to navigator action 2.
				this.navigator.execute(2, new Integer(id - 22));
			}
			break;
		}
		}
		
		// score type menu
		
		int scoreId = e.getSource().getId();
		switch (e.getSource().getId()) {
		case 30: {
			if (e.getType() == 13) {
				this.host.getCurrentScreen();
				ScreenController.centerButton((Button)this.host.getCurrentScreen().getChild(35), this.host.getCurrentScreen().getFocused());
				this.host.findScreen(Navigator.gameScreen).repaint();
			}
			break;
		}
		case 31: {
			if (e.getType() == 0) {
				this.host.popScreen();
				this.host.pushScreen(this.buildGameMenu());
			}
			break;
		}
		default: {
			if (scoreId >= 32 && scoreId <= 34 && e.getType() == 0) {
				// The score list is filled after the push, so the screen already has its bounds
				// and scroll box when the rows are laid out. The index passed on is the value from
				// levelIndexes (1 to 3), not the button offset.
				Screen r = this.buildDifficultyMenu(ScreenController.levelIndexes[scoreId - 32], 503);
				
				this.host.popScreen();
				this.host.pushScreen(r);
				this.fillScoreList(r, this.profile.getScores(ScreenController.levelIndexes[scoreId - 32]), null, true);
			}
			break;
		}
		}
		
		// in-game menu
		
		switch (e.getSource().getId()) {
		case 601: {
			if (e.getType() == 13) {
				ScreenController.centerButton((Button)((Screen)e.getSource()).getChild(605), ((Screen)e.getSource()).getFocused());
			}
			break;
		}
		case 602: {
			if (e.getType() == 0) {
				this.navigator.execute(1, null);
			}
			break;
		}
		case 603: {
			if (e.getType() == 0) {
				this.navigator.execute(4, null);
			}
			break;
		}
		case 604: {
			if (e.getType() == 0) {
				// Two pops remove both the in-game menu and the screen beneath it before the game
				// menu is pushed.
				this.host.popScreen();
				this.host.popScreen();
				this.host.pushScreen(this.buildGameMenu());
			}
			break;
		}
		default:
			break;
		}
		
		// score list tabs
		
		switch (e.getSource().getId()) {
		case 501: {
			Screen s = (Screen)e.getSource();
			// Events are ignored unless screen 501 is on the host's stack.
			if (e.getType() == 13 && this.host.findScreen(501) != null) {
				int index = ((int[])s.getData())[0];
				// The same static sprites are shared by every difficulty menu, so frame 0 marks
				// the selected tab in all of them at once.
				switch (((Screen)e.getSource()).getFocused().getId()) {
				case 503: {
					((Sprite)((Button)s.getChild(503)).getContent()).setFrame(0);
					((Sprite)((Button)s.getChild(504)).getContent()).setFrame(1);
					((Sprite)((Button)s.getChild(505)).getContent()).setFrame(1);
					s.getChild(506).setData(new Integer(s.getChild(503).getBounds().getCenterX()));
					
					((LevelSelectScreen)s).selectTab(503);
					
					// Local scores are refilled only when the tab actually changes. Repeated focus
					// events on the selected tab leave the list as it is.
					if (((int[])s.getData())[1] != 503) {
						fillScoreList(s, this.profile.getScores(index), null, true);
						s.setData(new int[] {index, 503});
					}
					break;
				}
				case 504: {
					((Sprite)((Button)s.getChild(503)).getContent()).setFrame(1);
					((Sprite)((Button)s.getChild(504)).getContent()).setFrame(0);
					((Sprite)((Button)s.getChild(505)).getContent()).setFrame(1);
					s.getChild(506).setData(new Integer(s.getChild(504).getBounds().getCenterX()));
					
					((LevelSelectScreen)s).selectTab(504);
					
					// The load runs on a worker thread so the UI keeps handling events. data[1] is
					// updated right after the start, so further focus events on the same tab do
					// not start another load.
					if (((int[])s.getData())[1] != 504) {
						(new Thread(new NavigatorTask(this, s, 24))).start();
						s.setData(new int[] {index, 504});
					}
					break;
				}
				case 505: {
					((Sprite)((Button)s.getChild(503)).getContent()).setFrame(1);
					((Sprite)((Button)s.getChild(504)).getContent()).setFrame(1);
					((Sprite)((Button)s.getChild(505)).getContent()).setFrame(0);
					s.getChild(506).setData(new Integer(s.getChild(505).getBounds().getCenterX()));
					
					((LevelSelectScreen)s).selectTab(505);
					
					if (((int[])s.getData())[1] != 505) {
						(new Thread(new NavigatorTask(this, s, 0))).start();
						s.setData(new int[] {index, 505});
					}
					break;
				}
				default:
					break;
				}
				this.host.findScreen(Navigator.gameScreen).repaint();
			}
			break;
		}
		default:
			break;
		}
		
		switch (e.getSource().getId()) {
		// info dialog
		case 101: {
			if (e.getType() == 13) {
				this.host.getCurrentScreen();
				ScreenController.centerButton((Button)this.host.getCurrentScreen().getChild(106), this.host.getCurrentScreen().getFocused());
				this.host.findScreen(Navigator.gameScreen).repaint();
				return;
			}
			break;
		}
		// back to the main menu
		case 105:
		case 203: 
		case 204: 
		case 304:  
		case 502: {
			if (e.getType() == 0) {
				this.host.popScreen();
				this.host.pushScreen(this.buildGameMenu());
				return;
			}
			break;
		}
		// quit dialog
		case 303: {
			if (e.getType() == 0) {
				// The update listener is cleared before the pop, so the leaving screen no longer
				// calls back into this controller.
				this.host.getCurrentScreen().setUpdateListener(null); 
				this.host.popScreen();
				this.navigator.execute(3, null);
				return;
			}
			break;
		}
		// loading dialog
		case 401: {
			// Type 7 events step the progress sprite to its next frame, cycling the loading
			// animation.
			if (e.getType() == 7) {
				Sprite spr = (Sprite)((Button)((Screen)e.getSource()).getChild(402)).getContent();
				spr.nextFrame();
				e.getSource().repaint();
				return;
			}
			break;
		}
		case 703: {
			if (e.getType() == 0) {
				return;
			}
			break;
		}
		case 706: {
			if (e.getType() == 0) {
				Screen r = (Screen)e.getSource().getParent();
				this.profile.playerName = ((Slider)r.getChild(703)).getText();
				
				LevelResult item = new LevelResult();
				// The level dialog's data[0] is an index into levelIndexes (0 to 2), and data[1]
				// is stored as the score. The difficulty menu built next receives the looked-up
				// value (1 to 3) as its own data[0].
				item.gameType = ScreenController.levelIndexes[((int[])r.getData())[0]];
				item.rank = 0;
				item.score = ((int[])r.getData())[1];
				item.name = this.profile.playerName;
				item.primaryStat = this.profile.primaryStat;
				item.secondaryStat = this.profile.secondaryStat;
				
				this.profile.addResult(item, true);
				this.scoreStore.save();
				
				this.host.popScreen();
				
				// The new menu opens on tab 504, so the tab handler sees data[1] already set to
				// 504 and does not start a second load. ScoreSubmitTask starts only after the
				// push, so it always finds the screen on the stack.
				Screen difficult = this.buildDifficultyMenu(item.gameType, 504);
				this.host.pushScreen(difficult);
				(new Thread(new ScoreSubmitTask(this, difficult, item))).start();
			}
			break;
		}
		case 707: {
			if (e.getType() == 0) {
				Slider slider = (Slider)e.getSource().getParent().getChild(703);
				slider.erase();
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	static Screen buildLoadingScreen(ScreenController controller) {
		Screen screen = new Screen(controller.backgroundLayer, controller.host.getRoot().getContext());
		screen.setId(401);
		// The controller is set as update listener so this screen's type 7 events reach
		// handleEvent.
		screen.setUpdateListener(controller);
		Button loadingTxt = new Button(controller.labelLayer, false);
		loadingTxt.setId(402);
		loadingTxt.setContent(ScreenController.progress == null 
				? (ScreenController.progress = ImageLoader.createSprite(ImageLoader.loadImage(Navigator.imagePath + ScreenController.progressFile), 1, 3)) 
						: ScreenController.progress);
		screen.add(loadingTxt);
		Container cont = screen;
		screen.setBounds(new Bounds(0, 0, GameHost.width, GameHost.height));
		Component loadingTxt2 = (Button)cont.getChild(402);
		Bounds bnd2 = loadingTxt2.getLayer().getPreferredBounds(loadingTxt2);
		// The progress sprite is centred on the screen using its preferred size.
		loadingTxt2.setBounds(new Bounds((GameHost.width - bnd2.width) / 2, (GameHost.height - bnd2.height) / 2, bnd2.width, bnd2.height));
		return screen;
	}
	
	static GameHost getHost(ScreenController controller) {
		return controller.host;
	}
	
	static LevelStats getStats(ScreenController controller) {
		return controller.stats;
	}
	
	static void fillScoreListOf(ScreenController controller, Screen s, Vector scores, LevelResult last, boolean loading) {
		controller.fillScoreList(s, scores, last, loading);
	}
	
	static GameProfile getProfile(ScreenController controller) {
		return controller.profile;
	}
	
	static ScoreStore getScoreStore(ScreenController controller) {
		return controller.scoreStore;
	}
	
	private static final String dottedFile = "/dotted.png";
	private static final String menuFile ="/mi_menu.png";
	private static final String restartFile = "/mi_restart.png";
}
