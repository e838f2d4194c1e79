/*
 * Shows a level-goals screen. On entry it copies the saved progress counters from Engine.stats and
 * takes the smallest of the three goal counters as the reached tier (stars). The browsed level
 * starts at stars, capped at 5. layoutButtons derives the title, subtitle and goal-row rectangles
 * from the screen size and tile sprite. updateLabels fills the text boxes for the browsed level,
 * showing "?" when the level is above stars. Left/right input steps the level within 0..5, and a
 * completed fire or centre-button press switches to MainMenuScreen.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.Engine;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.grid.TileGrid;

public final class GameScreen implements Screen {
	private MainCanvas canvas;
	private ScreenLayout config;
	private TileGrid hud;
	private Rect topRect;
	private Rect middleRect;
	private Rect row1Rect;
	private Rect row2Rect;
	private Rect row3Rect;
	/**
	 * Static, so all instances share these boxes; each enter replaces them with new ones.
	 */
	private static TextBox titleLabel;
	private static TextBox subtitleLabel;
	private static TextBox label1;
	private static TextBox label2;
	private static TextBox label3;
	private Rect[] buttons = new Rect[3];
	private int goal3;
	private int clocks;
	private int coins;
	private int distance;
	private int kills;
	private int hits;
	private int items;
	/**
	 * Holds the score divided by 10, e.g. a score of 52340 gives 5234; updateLabels compares it
	 * with 5000 and 15000.
	 */
	private int points;
	private int stars;
	/**
	 * The browsed level, kept within 0..5 by decreaseLevel and increaseLevel; stars is the highest
	 * tier reached and does not change while the screen is shown.
	 */
	private int level;
	private int centerX;
	private int rowTopY;
	private int bottomY;
	private int leftX;
	private int rightX;
	private int buttonY;
	/**
	 * X of the goal markers, set in layoutButtons so the marker is right-aligned inside the row
	 * inset.
	 */
	private int sideX;
	/**
	 * Top y of each of the three goal rows, shared by the row rectangles and the markers drawn in
	 * render.
	 */
	private int[] rowYs = new int[3];
	private int tileColumns;
	private int tileRows;
	private int goal1;
	private int goal2;
	private String title;
	private String text1;
	private String text2;
	private String text3;
	private Image tileImage;
	private Image pedestalImage;
	private Image shadowImage;
	private Sprite tileSprite;
	private Sprite sideSprite;
	private Sprite centerSprite;
	private Sprite wideSprite;
	private Sprite arrowSprite;
	private Sprite levelSprite;
	/**
	 * pressed marks a fire or centre press in progress and blocks further key presses; clicked
	 * decides whether openDialog actually leaves the screen.
	 */
	private boolean pressed;
	private boolean clicked;
	private boolean loading;
	private boolean locked;
	private boolean musicPaused;

	public GameScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public final void enter() {
		// While set, keyPressed ignores input; enter clears it only after every resource and label
		// is ready.
		this.loading = true;
		this.config = new ScreenLayout();
		this.hud = new TileGrid();
		// rowCount and columnCount of the layout are used as font indices: the first font is for
		// the title, the second for the subtitle and goal rows.
		ResourceManager.loadArchive(0);
		ResourceManager.loadFont(this.config.rowCount);
		ResourceManager.loadFont(this.config.columnCount);
		Engine.openStore(2);
		if (!Engine.stores[2].isLoaded()) {
			Engine.stores[2].load();
		}
		Engine.closeStore(2);
		this.tileImage = ResourceManager.images[70];
		this.pedestalImage = ResourceManager.images[73];
		this.shadowImage = ResourceManager.images[75];
		this.tileSprite = ResourceManager.sprites[1];
		this.sideSprite = ResourceManager.sprites[16];
		this.centerSprite = ResourceManager.sprites[14];
		this.wideSprite = ResourceManager.sprites[15];
		this.arrowSprite = ResourceManager.sprites[18];
		this.levelSprite = ResourceManager.sprites[22];
		// Store 2 is opened again and stays open while Engine.stats is copied; it is closed right
		// after.
		Engine.openStore(2);
		if (!Engine.stores[2].isLoaded()) {
			Engine.stores[2].load();
		}

		this.goal1 = Engine.stats.goal1;
		this.goal2 = Engine.stats.goal2;
		this.goal3 = Engine.stats.goal3;
		this.clocks = Engine.stats.clocks;
		this.coins = Engine.stats.coins;
		this.distance = Engine.stats.distance;
		this.kills = Engine.stats.kills;
		this.hits = Engine.stats.hits;
		this.items = Engine.stats.items;
		this.points = Engine.stats.score / 10;

		Engine.closeStore(2);
		// the reached level is the smallest of the three goal counters
		if ((this.goal1 <= this.goal2) && (this.goal1 <= this.goal3)) {
			// Ties go to goal1 first, then goal2, e.g. goals 2, 4, 2 give stars 2 through the
			// first branch.
			this.stars = this.goal1;
		} else if ((this.goal2 <= this.goal1) && (this.goal2 <= this.goal3)) {
			this.stars = this.goal2;
		} else {
			this.stars = this.goal3;
		}

		// Because level is min(stars, 5), the screen always opens on an unlocked level.
		if (this.stars < 6) {
			this.level = this.stars;
		} else {
			this.level = 5;
		}
		
		this.locked = false;

		this.centerX = MainCanvas.screenWidth >> 1;
		// bottomY is the vertical centre of the pedestal and the bottom edge of the tile grid.
		this.bottomY = MainCanvas.screenHeight - (this.config.iconSize + this.config.variant);
		
		// One tile width is left as margin, e.g. width 240 and tile 16 give (240-16)/16 = 14
		// columns.
		this.tileColumns = (MainCanvas.screenWidth - this.tileSprite.getWidth()) / this.tileSprite.getWidth();
		
		
		// Portrait leaves one spare tile row above the grid, landscape does not: with bottomY 280
		// and tile height 16, portrait gives (280-16)/16 = 16 rows and landscape 17.
		if(!MainCanvas.isPortrait)
		{
			this.tileRows = this.bottomY / this.tileSprite.getHeight();
		}
		else
		{
			this.tileRows = (this.bottomY - this.tileSprite.getHeight()) / this.tileSprite.getHeight();
		}
		
		// Top of the grid plus a quarter tile, e.g. 280 - 16*16 + 4 = 28.
		this.rowTopY = this.bottomY - (this.tileRows * this.tileSprite.getHeight()) + (this.tileSprite.getHeight() >> 2);

		// Half the unused width centres the grid, and one more tile width insets the arrow, e.g.
		// (240-224)/2 + 16 = 24; rightX mirrors it from the right edge.
		this.leftX = ((MainCanvas.screenWidth - (this.tileColumns * this.tileSprite.getWidth())) >> 1) + (this.tileSprite.getWidth());
		this.rightX = MainCanvas.screenWidth - this.leftX - this.sideSprite.getWidth();
		this.buttonY = (this.bottomY - this.sideSprite.getHeight() - (this.tileSprite.getHeight() >> 2));

		
		// Index 0 is the left (decrease) button, 1 the centre pedestal (confirm) and 2 the right
		// (increase) button, as read by pointerPressed and the release handlers.
		this.buttons[0] = new Rect(this.leftX, this.buttonY, this.sideSprite.getWidth(), this.sideSprite.getHeight());
		this.buttons[1] = new Rect(this.centerX - (this.pedestalImage.getWidth() >> 1), this.bottomY - (this.pedestalImage.getHeight() >> 1), this.pedestalImage.getWidth(), this.pedestalImage.getHeight());
		this.buttons[2] = new Rect(this.rightX, this.buttonY, this.sideSprite.getWidth(), this.sideSprite.getHeight());

		// The grid is centred horizontally with its bottom edge at bottomY, matching the tileRows
		// arithmetic above.
		this.hud.setup((MainCanvas.screenWidth - (this.tileColumns * this.tileSprite.getWidth())) >> 1, (this.bottomY - (this.tileRows * this.tileSprite.getHeight())), this.tileColumns, this.tileRows, this.tileSprite);

		// The rectangles must exist before updateLabels, because every label is wrapped to its
		// rectangle's width.
		layoutButtons();
		
		
		titleLabel = new TextBox(ResourceManager.fonts[this.config.rowCount]);
		label1 = new TextBox(ResourceManager.fonts[this.config.columnCount]);
		label2 = new TextBox(ResourceManager.fonts[this.config.columnCount]);
		label3 = new TextBox(ResourceManager.fonts[this.config.columnCount]);
		if (this.config.showBorder) {
			// subtitleLabel is created only under showBorder, and updateLabels and render read it
			// only under the same flag.
			subtitleLabel = new TextBox(ResourceManager.fonts[this.config.columnCount]);
		}

		updateLabels();

		this.loading = false;
	}

	public final void exit() {
	}

	/**
	 * Records that sound 0 was playing so that resume restarts it; if it was not playing, resume
	 * does nothing.
	 */
	public final void pause() {
		if (MainCanvas.soundPlayer.isPlaying(0)) {
			musicPaused = true;
			MainCanvas.soundPlayer.stopAll();
		}
	}

	public final void resume() {
		if (musicPaused) {
			musicPaused = false;
			MainCanvas.soundPlayer.play(0, -1);
		}
	}

	/**
	 * Stacks the title box, the optional subtitle box and three goal rows from rowTopY downwards.
	 * It reads locked, which updateLabels sets, so a level change needs updateLabels before it.
	 */
	private void layoutButtons() {
		int gapCenter, gapRow, label3Y;
		int lblHeight = ResourceManager.fonts[this.config.rowCount].getHeight();
		int lblHeightSm = ResourceManager.fonts[this.config.columnCount].getHeight();
		
		// The title box is two tiles narrower than the grid and two title lines tall.
		int boxX = (MainCanvas.screenWidth - ((this.tileColumns -2) * this.tileSprite.getWidth())) >> 1;
		int boxY = this.rowTopY;
		int boxW = MainCanvas.screenWidth - (boxX << 1);
		int boxH = lblHeight << 1;
		
		this.topRect = new Rect(boxX, boxY, boxW, boxH);

		boxX = ((MainCanvas.screenWidth - (this.tileColumns * this.tileSprite.getWidth())) >> 1) + (this.tileSprite.getWidth() >> 1);
		boxY += boxH;
		boxW = MainCanvas.screenWidth - (boxX << 1);
		// Without showBorder the subtitle box has zero height, so the goal rows move up.
		boxH = 0;
		if (this.config.showBorder) {
			boxY += (this.tileSprite.getHeight() >> 2);
			boxH = lblHeightSm << 1;
		}
		this.middleRect = new Rect(boxX, boxY, boxW, boxH);

		boxY += boxH + (this.tileSprite.getHeight() >> 2);
		
		label3Y = this.bottomY - (this.shadowImage.getHeight() >> 1) - (this.tileSprite.getHeight() >> 2); 
		// Six small lines (three rows of two) are taken from the free height, and the rest is
		// split into quarters. For example, label3Y 250, boxY 100 and line height 10 give
		// (250-100-40-20)/4 = 22, so the rows start at 122, 164 and 206.
		gapRow = ((label3Y) - boxY - (lblHeightSm << 2) - (lblHeightSm << 1)) / 4;
		gapCenter = MainCanvas.screenWidth - boxX - this.arrowSprite.getWidth();

		this.sideX = gapCenter;

		this.rowYs[0] = boxY + gapRow;
		this.rowYs[1] = this.rowYs[0] + (lblHeightSm << 1) + gapRow;
		this.rowYs[2] = this.rowYs[1] + (lblHeightSm << 1) + gapRow;

		// The three locals are reused to hold the row y positions for the rectangles below.
		gapRow = this.rowYs[0];
		gapCenter = this.rowYs[1];
		label3Y = this.rowYs[2];

		// Row width leaves room for the marker plus a quarter tile.
		boxW = MainCanvas.screenWidth - (boxX << 1) - this.arrowSprite.getWidth() - (this.tileSprite.getWidth() >> 2);
		boxH = lblHeightSm << 1;
		
		// A locked level shows no markers in render, so its rows get the full inset width.
		if(this.locked)
		{
			boxW = MainCanvas.screenWidth - (boxX << 1);
		}
		
		this.row1Rect = new Rect(boxX, gapRow, boxW, boxH);
		this.row2Rect = new Rect(boxX, gapCenter, boxW, boxH);
		this.row3Rect = new Rect(boxX, label3Y, boxW, boxH);
	}

	/**
	 * Builds title, optional subtitle and three goal texts for the browsed level, and sets locked
	 * when level is above stars. A goal row shows a countdown (archive text, amount still needed,
	 * archive text) only while its counter is below target and stars <= level; with stars >= level
	 * this means only the current tier. Tiers already passed always show their fixed texts. For
	 * example, level 1 with distance 120 gives a remaining 200 - 120 = 80.
	 */
	private void updateLabels() {
		String desc1;
		String desc2;
		String desc3;
		if (this.stars >= this.level) {
			this.locked = false;
			if (this.level == 0) {
				if ((this.coins < 15) && (this.stars <= this.level)) {
					desc1 = ResourceManager.archives[0].get(48).toUpperCase() + " " + (15 - this.coins) + " " + ResourceManager.archives[0].get(49).toUpperCase();
				} else {
					desc1 = ResourceManager.archives[0].get(24).toUpperCase();
				}
				desc2 = ResourceManager.archives[0].get(30).toUpperCase();
				desc3 = ResourceManager.archives[0].get(36).toUpperCase();
			} else {
				if (this.level == 1) {
					if ((this.distance < 200) && (this.stars <= this.level)) {
						desc1 = ResourceManager.archives[0].get(50).toUpperCase() + " " + (200 - this.distance) + " " + ResourceManager.archives[0].get(51).toUpperCase();
					} else {
						desc1 = ResourceManager.archives[0].get(25).toUpperCase();
					}
					if ((this.items < 5) && (this.stars <= this.level)) {
						desc2 = ResourceManager.archives[0].get(60).toUpperCase() + " " + (5 - this.items) + " " + ResourceManager.archives[0].get(61).toUpperCase();
					} else {
						desc2 = ResourceManager.archives[0].get(31).toUpperCase();
					}
					if ((this.kills < 15) && (this.stars <= this.level)) {
						desc3 = ResourceManager.archives[0].get(62).toUpperCase() + " " + (15 - this.kills) + " " + ResourceManager.archives[0].get(63).toUpperCase();
					} else {
						desc3 = ResourceManager.archives[0].get(37).toUpperCase();
					}
				} else {
					if (this.level == 2) {
						if ((this.points < 5000) && (this.stars <= this.level)) {
							desc1 = ResourceManager.archives[0].get(52).toUpperCase() + " " + (5000 - this.points) + " " + ResourceManager.archives[0].get(53).toUpperCase();
						} else {
							desc1 = ResourceManager.archives[0].get(26).toUpperCase();
						}
						desc2 = ResourceManager.archives[0].get(32).toUpperCase();
						if ((this.hits < 15) && (this.stars <= this.level)) {
							desc3 = ResourceManager.archives[0].get(64).toUpperCase() + " " + (15 - this.hits) + " " + ResourceManager.archives[0].get(65).toUpperCase();
						} else {
							desc3 = ResourceManager.archives[0].get(38).toUpperCase();
						}
					} else {
						if (this.level == 3) {
							if ((this.distance < 300) && (this.stars <= this.level)) {
								desc1 = ResourceManager.archives[0].get(54).toUpperCase() + " " + (300 - this.distance) + " " + ResourceManager.archives[0].get(55).toUpperCase();
							} else {
								desc1 = ResourceManager.archives[0].get(27).toUpperCase();
							}
							desc2 = ResourceManager.archives[0].get(33).toUpperCase();
							if ((this.clocks < 15) && (this.stars <= this.level)) {
								desc3 = ResourceManager.archives[0].get(66).toUpperCase() + " " + (15 - this.clocks) + " " + ResourceManager.archives[0].get(67).toUpperCase();
							} else {
								desc3 = ResourceManager.archives[0].get(39).toUpperCase();
							}
						} else {
							if (this.level == 4) {
								if ((this.points < 15000) && (this.stars <= this.level)) {
									desc1 = ResourceManager.archives[0].get(56).toUpperCase() + " " + (15000 - this.points) + " " + ResourceManager.archives[0].get(57).toUpperCase();
								} else {
									desc1 = ResourceManager.archives[0].get(28).toUpperCase();
								}
								desc2 = ResourceManager.archives[0].get(34).toUpperCase();
								desc3 = ResourceManager.archives[0].get(40).toUpperCase();
							} else {
								if ((this.distance < 500) && (this.stars <= this.level)) {
									desc1 = ResourceManager.archives[0].get(58).toUpperCase() + " " + (500 - this.distance) + " " + ResourceManager.archives[0].get(59).toUpperCase();
								} else {
									desc1 = ResourceManager.archives[0].get(29).toUpperCase();
								}
								desc2 = ResourceManager.archives[0].get(35).toUpperCase();
								desc3 = ResourceManager.archives[0].get(41).toUpperCase();
							}
						}
					}
				}
			}
		} else {
			this.locked = true;
			desc1 = "?";
			desc2 = "?";
			desc3 = "?";
		}

		// These strings are kept for wrapping into the row labels at the end of the method.
		this.text1 = desc1.toUpperCase();
		this.text2 = desc2.toUpperCase();
		this.text3 = desc3.toUpperCase();

		// The title is the archive string at index 12 plus level, and the subtitle below uses 18
		// plus level.
		if (this.level == 0) {
			desc1 = ResourceManager.archives[0].get(12).toUpperCase();
		} else {
			if (this.level == 1) {
				desc1 = ResourceManager.archives[0].get(13).toUpperCase();
			} else {
				if (this.level == 2) {
					desc1 = ResourceManager.archives[0].get(14).toUpperCase();
				} else {
					if (this.level == 3) {
						desc1 = ResourceManager.archives[0].get(15).toUpperCase();
					} else {
						if (this.level == 4) {
							desc1 = ResourceManager.archives[0].get(16).toUpperCase();
						} else {
							desc1 = ResourceManager.archives[0].get(17).toUpperCase();
						}
					}
				}
			}
		}
		
		this.title = desc1.toUpperCase();
		// Wrapped to the title box width, so topRect must already be laid out.
		titleLabel.setText(this.title, this.topRect.width);
		
		
		if (this.config.showBorder) {
			if (this.stars >= this.level) {
				if (this.level == 0) {
					desc1 = ResourceManager.archives[0].get(18).toUpperCase();
				} else {
					if (this.level == 1) {
						desc1 = ResourceManager.archives[0].get(19).toUpperCase();
					} else {
						if (this.level == 2) {
							desc1 = ResourceManager.archives[0].get(20).toUpperCase();
						} else {
							if (this.level == 3) {
								desc1 = ResourceManager.archives[0].get(21).toUpperCase();
							} else {
								if (this.level == 4) {
									desc1 = ResourceManager.archives[0].get(22).toUpperCase();
								} else {
									desc1 = ResourceManager.archives[0].get(23).toUpperCase();
								}
							}
						}
					}
				}
			} else {
				desc1 = "?";
			}
			
			subtitleLabel.setText(desc1, this.middleRect.width);
			
		}

		label1.setText(this.text1, this.row1Rect.width);
		label2.setText(this.text2, this.row2Rect.width);
		label3.setText(this.text3, this.row3Rect.width);
	}

	/**
	 * No per-frame work; this screen repaints only after input.
	 */
	public final void update(long delta) {
	}

	public final void render(Graphics g) {
		g.setClip(0,0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		// The loops include one extra column and row so partial tiles cover the edges, e.g. width
		// 240 with a 32-pixel image gives columns 0..7, covering 256 pixels.
		for(int col=0;col <= MainCanvas.screenWidth/this.tileImage.getWidth();col++)
		{
			for(int row=0;row <= MainCanvas.screenHeight/this.tileImage.getHeight();row++)
			{
				g.drawImage(tileImage, col*this.tileImage.getWidth(), row*this.tileImage.getHeight(), Graphics.TOP|Graphics.LEFT);
			}
		}
		
		this.hud.paint(g);

		// Drawing order gives the layering: shadow (offset down by config.scale), then pedestal,
		// then centre sprite frame 12 on top.
		g.drawImage(this.shadowImage, this.centerX, this.bottomY + this.config.scale, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(this.pedestalImage, this.centerX, this.bottomY, Graphics.VCENTER | Graphics.HCENTER);
		
		this.centerSprite.setFrame(12);
		this.centerSprite.setTransform(Sprite.TRANS_NONE);
		this.centerSprite.setPosition(this.centerX - (this.centerSprite.getWidth() >> 1), this.bottomY - (this.centerSprite.getHeight() >> 1));
		this.centerSprite.paint(g);
		
		
		// Unlocked levels show the title and subtitle; locked ones show frame 5 of the banner
		// sprite with the level's frame of levelSprite below it.
		if (this.stars >= this.level) {
			titleLabel.draw(g, this.topRect, 0, Graphics.TOP | Graphics.HCENTER);
			if (this.config.showBorder) {
				subtitleLabel.draw(g, this.middleRect, 0, Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			this.wideSprite.setFrame(5);
			this.wideSprite.setTransform(Sprite.TRANS_NONE);
			this.wideSprite.setPosition((MainCanvas.screenWidth >> 1) - (this.wideSprite.getWidth() >> 1), this.rowTopY);
			this.wideSprite.paint(g);
			
			this.levelSprite.setFrame(this.level);
			this.levelSprite.setPosition((MainCanvas.screenWidth >> 1) - (this.levelSprite.getWidth() >> 1), this.rowTopY + (this.config.lineHeight));
			this.levelSprite.paint(g);
		}
		
		this.sideSprite.setFrame(0);
		// Only the arrows that can still change the level are drawn: right only at level 0, left
		// only at level 5, both otherwise.
		if (this.level == 0) {
			this.sideSprite.setTransform(Sprite.TRANS_ROT180);
			this.sideSprite.setPosition(this.rightX, this.buttonY);
			this.sideSprite.paint(g);
		} else {
			if (this.level == 5) {
				this.sideSprite.setTransform(Sprite.TRANS_NONE);
				this.sideSprite.setPosition(this.leftX, this.buttonY);
				this.sideSprite.paint(g);
			} else {
				this.sideSprite.setTransform(Sprite.TRANS_NONE);
				this.sideSprite.setPosition(this.leftX, this.buttonY);
				this.sideSprite.paint(g);

				this.sideSprite.setTransform(Sprite.TRANS_ROT180);
				this.sideSprite.setPosition(this.rightX, this.buttonY);
				this.sideSprite.paint(g);
			}
		}


		this.arrowSprite.setFrame(0);
		this.arrowSprite.setTransform(Sprite.TRANS_NONE);
		// Passed tiers mark all three rows. On the current tier, a row is marked only if its own
		// goal counter already exceeds stars, e.g. stars 2 with goals 2, 3, 4 marks rows two and
		// three. Locked levels get no markers.
		if (this.stars > this.level) {
			for (int i = 0; i < 3; i++) {
				this.arrowSprite.setPosition(this.sideX, this.rowYs[i]);
				this.arrowSprite.paint(g);
			}
		} else {
			if (this.stars == this.level) {
				if (this.goal1 > this.stars) {
					this.arrowSprite.setPosition(this.sideX, this.rowYs[0]);
					this.arrowSprite.paint(g);
				}
				if (this.goal2 > this.stars) {
					this.arrowSprite.setPosition(this.sideX, this.rowYs[1]);
					this.arrowSprite.paint(g);
				}
				if (this.goal3 > this.stars) {
					this.arrowSprite.setPosition(this.sideX, this.rowYs[2]);
					this.arrowSprite.paint(g);
				}
			}
		}
		int lblHeightSm = ResourceManager.fonts[this.config.columnCount].getHeight();
		// A label taller than one small line is top-aligned in its row; a single line is centred
		// vertically.
		if (label1.getHeight() > lblHeightSm) {
			label1.draw(g, this.row1Rect, 0, Graphics.TOP | Graphics.HCENTER);
		} else {
			label1.draw(g, this.row1Rect, 0, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (label2.getHeight() > lblHeightSm) {
			label2.draw(g, this.row2Rect, 0, Graphics.TOP | Graphics.HCENTER);
		} else {
			label2.draw(g, this.row2Rect, 0, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (label3.getHeight() > lblHeightSm) {
			label3.draw(g, this.row3Rect, 0, Graphics.TOP | Graphics.HCENTER);
		} else {
			label3.draw(g, this.row3Rect, 0, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public final void keyPressed(int keyCode) {
		// Key presses are ignored in touch mode, while loading, or while a fire press is still
		// pending.
		if (!MainCanvas.touched && !this.loading && !this.pressed) {
			if (Input.matches(5, keyCode)) {
				this.clicked = true;
				this.pressed = true;
			}
			if (Input.matches(3, keyCode)) {
				this.clicked = false;
				decreaseLevel();
			}
			if (Input.matches(4, keyCode)) {
				this.clicked = false;
				increaseLevel();
			}
		}
	}

	/**
	 * A fire release alone sets clicked and leaves the screen, even without a matching press.
	 */
	public final void keyReleased(int keyCode) {
		if (!MainCanvas.touched && Input.matches(5, keyCode)) {
			this.clicked = true;
			openDialog();
		}
	}

	/**
	 * Side buttons change the level on press; the centre button only arms the press, which
	 * completes on release.
	 */
	public final void pointerPressed(int x, int y) {
		if (this.buttons[1].contains(x, y)) {
			this.clicked = true;
			this.pressed = true;
		} else {
			if (this.buttons[0].contains(x, y)) {
				this.clicked = false;
				decreaseLevel();
			} else {
				if (this.buttons[2].contains(x, y)) {
					this.clicked = false;
					increaseLevel();
				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// A release outside the centre clears clicked, so openDialog then only resets pressed.
		if (!this.buttons[1].contains(x, y)) {
			this.clicked = false;
		}
		openDialog();
	}

	public final void pointerDragged(int x, int y) {
		// Leaving the centre button cancels the press.
		if (!(this.buttons[1].contains(x, y)) && (this.pressed) && (this.clicked)) {
			// Because clicked was just cleared, openDialog here only resets pressed.
			this.clicked = false;
			openDialog();
		}
	}

	private void openDialog() {
		// pressed is always cleared, so key presses work again whether or not the screen switches.
		this.pressed = false;
		if (this.clicked) {
			this.canvas.setScreen(new MainMenuScreen(this.canvas, 2, false));
			this.canvas.repaint();
		}
	}

	private void decreaseLevel() {
		if (this.level > 0) {
			this.level += -1;
			// The first updateLabels sets locked for the new level, layoutButtons then sizes the
			// rows from it, and the second updateLabels re-wraps the text to those widths.
			updateLabels();
			layoutButtons();
			updateLabels();
			this.canvas.repaint();
		}
	}

	private void increaseLevel() {
		// Upper bound 5 matches the six title and subtitle strings chosen in updateLabels.
		if (this.level < 5) {
			this.level += 1;
			updateLabels();
			layoutButtons();
			updateLabels();
			this.canvas.repaint();
		}
	}
}
