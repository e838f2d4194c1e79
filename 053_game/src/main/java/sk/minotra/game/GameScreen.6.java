package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.util.Helpers;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.graphics.Font;
import sk.minotra.Screen;
import sk.minotra.Resources;

public class GameScreen {
	private static final int LANE_COUNT = 3;
	private static final int SCORE_POP = 20;
	private static final int SCORE_BELL = 40;
	private static final int TEXT_BREAK_THRESHOLD = 4;

	private Font font;
	private Font smallFont;
	private Rect[] slotRects = new Rect[6];
	private int selectedSlot;
	private Image logoImage;
	private Image logoImage2;
	private Image iconImage;
	private Image[] frames;
	private Rect ghost; // helper rect
	private Image coinImage;
	private Image arrowImage;
	private Image tileImage;
	private Image bannerImage2;
	private Image[] digitImages;
	private Sprite enemySprite;
	private Sprite buttonSprite;
	private Sprite cursorSprite;
	private Sprite bottomSprite;
	private Sprite arrowSprite2;
	private Sprite ballSprite;
	private Sprite[] animSprites;
	private Sprite[] effectSprites;
	private Helpers labels;
	private Rect[] menuButtons;
	private Rect[] bottomArrowRects;

	private int screenState;
	private int subState;
	private int menuIndex;
	private int score;
	private int bonusA;
	private int cachedGold;
	private int lineCount;
	private int groundY;
	private int headerPadding;
	private int cursorX2;
	private int animPhase;
	private int animTarget;
	private int endTick;
	private int flashCountB;
	private int hudOffset;
	private int textOffset;
	private int bottomMargin;
	private int activeSpriteIndex;
	private int frameIndex;
	private int speed;
	private int energyBar;
	private int playerX;
	private int fieldY;
	private int charSpacing;
	private int[] textWidths;
	private int[] textHeights;
	private int cursor;
	private int actionType;
	private int[] barHeight;
	private int[] barX;
	private int[] barY;
	private int[] popupX;
	private int[] popupY;
	private int[] dropSpeed;
	private int[] dropLane;
	private int[] dropTimer;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean isLoaded;
	private boolean downHeld;
	private boolean accelerating;
	private boolean[] enemyLeftTouch;
	private boolean[] drifting;
	private boolean[] enemyAlerted;
	private boolean inMenu;
	private boolean airborne;
	private boolean actionPending;
	private boolean hasFireAction;
	private boolean blockInput;
	private boolean flashA;
	private boolean flashB;
	private String bonusText;
	private String keyText;
	private String[] menuItemsB;
	private boolean hidden;
	private Rect[] cards;
	private Rect centerButton;
	private Rect ballRect;
	private int labelX;
	private int cooldownTime;
	private int exitKind;
	private boolean exiting;
	private Rect closeButton;

	private void checkCollisions() {
		if (ballRect.y != groundY) {
			return;
		}

		animSprites[activeSpriteIndex].setFrame(frameIndex);
		((Layer) animSprites[activeSpriteIndex]).setPosition(ballRect.x, ballRect.y);

		/* objekty nepriatelov */
		for (int i = 0; i < LANE_COUNT; i++) {
			// barY indexes effectSprites, so only 0..6 is used. Cards at or above the top edge are
			// skipped.
			if (cards[i] == null || barY[i] < 0 || barY[i] > 6 || cards[i].y <= 0) {
				continue;
			}

			if (barHeight[i] == 0) {
				// Transform 3 is Sprite.TRANS_ROT180, so barHeight 0 cards are drawn upside down.
				effectSprites[barY[i]].setTransform(3);
			} else {
				effectSprites[barY[i]].setTransform(0);
			}
			effectSprites[barY[i]].setFrame(0);
			((Layer) effectSprites[barY[i]]).setPosition(cards[i].x, cards[i].y);

			// Pixel-level test, so transparent pixels do not collide.
			if (animSprites[activeSpriteIndex].collidesWith(effectSprites[barY[i]], true)) {
				// Ball center below the card top means the ball is already past it. It goes
				// airborne with speed at least 150. The return skips the remaining lanes this
				// pass.
				if (ballRect.getCenterY() > cards[i].y) {
					enemyLeftTouch[i] = false;
					drifting[i] = false;
					barX[i] = 0;
					if (!airborne) {
						airborne = true;
						resetInput();

						if (speed < 150) {
							speed = 150;
						}
					}
					return;
				}

				enemyLeftTouch[i] = false;
				drifting[i] = false;

				// A card with barHeight 1 whose top is inside the lowest eighth of the ball gives
				// no bounce. Example: ball height 64 allows 8 px.
				if (barHeight[i] == 1 && cards[i].y > ballRect.getBottom() - (ballRect.height >> 3)) {
					barX[i] = 0;
				} else {
					// ANIMACIA NARAZU
					int tempWidth = laneWidth();
					int tempWid = laneGap();
					if (Screen.width < 240 || Screen.height < 300) {
						if (Screen.width >= 176 && Screen.height >= 200) {
							tempWid++;
						} else {
							tempWidth++;
							tempWid += 2;
						}
					}

					if (barHeight[i] == 0) { // viditelna su cela animacia (dole)
						barX[i] = tempWidth;
					} else {
						barX[i] = tempWid;
					}

					int minusValue;
					// Centers closer than half the summed widths mean overlap. Example: widths 40
					// and 24 give 32. Centers 20 apart push the card by (32 - 20) >> 2 = 3 px.
					int lestheight = (ballRect.width + cards[i].width) >> 1;
					// Equal centers push neither way.
					if (ballRect.getCenterX() < cards[i].getCenterX()) { // odskok v lavo
						minusValue = cards[i].getCenterX() - ballRect.getCenterX();

						if (minusValue < lestheight) {
							// The card moves right by a quarter of the overlap. Only the right and
							// down input flags are cleared here; the right-hand branch clears left
							// and isLoaded instead.
							cards[i].x += (lestheight - minusValue) >> 2;
							rightPressed = false;
							downHeld = false;
							energyBar = 0;
							enemyLeftTouch[i] = true;
						}

					} else if (ballRect.getCenterX() > cards[i].getCenterX()) { // odskok v pravo
						minusValue = ballRect.getCenterX() - cards[i].getCenterX();

						if (minusValue < lestheight) {
							cards[i].x -= (lestheight - minusValue) >> 2;
							leftPressed = false;
							isLoaded = false;
							energyBar = 0;
							enemyLeftTouch[i] = true;
						}
					}
				}
			} else if (!leftPressed && !isLoaded && !rightPressed && !downHeld) {
				if (Keys.isActionPressed(3) || Keys.isKeyPressed(52)) { // klavesa vlavo alebo 4
					handleLeftPress();
				}
				if (Keys.isActionPressed(4) || Keys.isKeyPressed(54)) { // klavesa vpravo alebo 6
					handleRightPress();
				}
			}

			// The score zone is a thin box just above the card, scored only once per lane through
			// enemyAlerted. Example: ball 64 high gives h2 = 16 - 4 = 12 px.
			if (speed >= 100 && !enemyAlerted[i]) {
				int w2 = cards[i].width + (ballRect.width >> 5);
				int h2 = (ballRect.height >> 2) - (ballRect.height >> 4);
				ghost.x = (cards[i].getCenterX() - (w2 >> 1));
				ghost.y = (cards[i].y - h2);
				ghost.width = w2;
				ghost.height = h2;

				if (ballRect.intersects(ghost)) {
					final int dir = (ballRect.getCenterX() > cards[i].getCenterX()) ? -1 : 1;
					// barHeight 0 scores SCORE_BELL, anything else SCORE_POP. The same value is
					// stored in dropTimer as the popup text.
					final int kind = (barHeight[i] == 0) ? -1 : 1;

					final String res = (kind > 0) ? ("+" + SCORE_POP) : ("+" + SCORE_BELL);
					final int width = font.stringWidth(res.toCharArray());
					final int mY = (cards[i].y - font.getHeight()) - (font.getHeight() >> 2);
					final int relX = (dir < 0) ? (ballRect.x - width) : ballRect.getRight();
					final int relY = mY;

					int storeID = 0;
					// A popup needs a slot with dropLane -1 and no time left. With none free, no
					// popup appears, but the score below is still added.
					for (; storeID < dropLane.length; storeID++) {
						if (dropLane[storeID] != -1 || dropSpeed[storeID] > 0) {
							continue;
						}
						popupX[storeID] = relX;
						popupY[storeID] = relY;
						// dropSpeed is the popup lifetime in ms, counted down by updatePopups.
						dropSpeed[storeID] = 250;
						dropLane[storeID] = i;
						if (kind > 0) {
							dropTimer[storeID] = SCORE_POP;
						} else {
							dropTimer[storeID] = SCORE_BELL;
						}

						break;
					}

					enemyAlerted[i] = true;
					if (kind > 0) {
						score += SCORE_POP;
					} else {
						score += SCORE_BELL;
					}
				}
			}
		}
	}

	private void updatePopups(final long deltaTimeMillis) {
		for (int i = 0; i < dropLane.length; i++) {
			if (dropLane[i] == -1 || dropSpeed[i] <= 0 || dropTimer[i] <= 0) {
				continue;
			}

			// Each update lowers the remaining time and moves the popup down Screen.height * 6 /
			// 320 px (6 on a 320-high screen, 12 on 640).
			dropSpeed[i] -= deltaTimeMillis;
			popupY[i] += Screen.height * 6 / 320;
			// On expiry the slot is freed so checkCollisions can reuse it.
			if (dropSpeed[i] <= 0) {
				dropSpeed[i] = 0;
				dropLane[i] = -1;
				dropTimer[i] = 0;

			}
		}
	}

	private void drawPopups(final Graphics g) {
		for (int i = 0; i < dropLane.length; i++) {
			if (dropLane[i] == -1 || dropSpeed[i] <= 0 || dropTimer[i] <= 0) {
				continue;
			}
			// dropLane 1000 marks a coin popup: text followed by the coin image.
			if (dropLane[i] != 1000) {
				if (barY[i] < 0 || barY[i] > 6) {
					continue;
				}
				String val = "+" + dropTimer[i];
				font.drawChars(g, val.toCharArray(), popupX[i], popupY[i], Graphics.TOP | Graphics.LEFT);
			} else {
				// The gap between text and coin is 1/16 of the coin width on 480x640 and larger
				// screens, 1/8 otherwise.
				int bitmapsize = (Screen.width >= 480 && Screen.height >= 640) ? (coinImage.getWidth() >> 4)
						: (coinImage.getWidth() >> 3);
				String bait = ("+" + dropTimer[i]);
				final int baitsize = font.stringWidth(bait.toCharArray()) + bitmapsize;
				final int pos = (bitmapsize + coinImage.getWidth()) >> 1;
				font.drawChars(g, bait.toCharArray(), popupX[i] - pos, popupY[i], Graphics.TOP | Graphics.LEFT);
				// The coin sits after the text plus the gap, vertically centered on the text line.
				g.drawImage(coinImage, popupX[i] - pos + baitsize,
						popupY[i] + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1),
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void drawLeftPanel(final Graphics g) {
		if (!flashA && !blockInput) {
			flashA = true;
		}

		int posX = -endTick;
		int posY = Screen.height - ((Layer) cursorSprite).getHeight() - bottomMargin;
		int neededOffset;
		cursorSprite.setFrame(1);
		((Layer) cursorSprite).setPosition(posX, posY);
		cursorSprite.paint(g);

		// The icon is shifted by an eighth of its width toward the screen edge; the right panel
		// mirrors this.
		neededOffset = ((Layer) enemySprite).getWidth() >> 3;
		enemySprite.setFrame(9);
		((Layer) enemySprite).setPosition(
				posX + (((Layer) cursorSprite).getWidth() >> 1) - (((Layer) enemySprite).getWidth() >> 1) - neededOffset,
				posY + (((Layer) cursorSprite).getHeight() >> 1) - (((Layer) enemySprite).getHeight() >> 1));
		enemySprite.paint(g);
	}

	private void drawRightPanel(final Graphics g) {
		// flashB is not set in state 2/0 while airborne or in the menu. In state 2/4 it also waits
		// for hasFireAction to be false.
		if (screenState != 2 || subState != 0 || !airborne && !inMenu) {
			if (screenState == 2 && subState == 4) {
				if (!flashB && !blockInput && !hasFireAction) {
					flashB = true;
				}
			} else if (!flashB && !blockInput) {
				flashB = true;
			}
		}
		// flashCountB slides the right panel off to the right, as endTick does to the left panel.
		int posX = Screen.width - ((Layer) cursorSprite).getWidth() + flashCountB;
		int posY = Screen.height - ((Layer) cursorSprite).getHeight() - bottomMargin;
		int neededOffset;
		cursorSprite.setFrame(0);
		((Layer) cursorSprite).setPosition(posX, posY);
		cursorSprite.paint(g);

		neededOffset = ((Layer) enemySprite).getWidth() >> 3;
		// Any other screenState keeps whatever frame enemySprite had.
		switch (screenState) {
		case 0: {
			enemySprite.setFrame(5);
			break;
		}
		case 1: {
			if (subState == 0) {
				enemySprite.setFrame(10);
			} else if (subState == 3) {
				enemySprite.setFrame(5);
			} else {
				enemySprite.setFrame(6);
			}
			break;
		}
		case 2: {
			if (subState == 3 || subState == 1) {
				enemySprite.setFrame(5);
			} else {
				enemySprite.setFrame(6);
			}
			break;
		}
		}
		((Layer) enemySprite).setPosition(
				posX + (((Layer) cursorSprite).getWidth() >> 1) - (((Layer) enemySprite).getWidth() >> 1) + neededOffset,
				posY + (((Layer) cursorSprite).getHeight() >> 1) - (((Layer) enemySprite).getHeight() >> 1));
		enemySprite.paint(g);
	}

	private void drawLogo(final Graphics g) {
		g.drawImage(logoImage2, (Screen.width >> 1) - (logoImage2.getWidth() >> 1), hudOffset,
				Graphics.TOP | Graphics.LEFT);
	}

	private void drawGameField(final Graphics g) {
		drawTitledHeader(g, keyText);

		// The clip limits the tiles to a band charSpacing high centered on fieldY. It is reset
		// right after so later drawing is not cut.
		g.setClip(0, fieldY - (charSpacing >> 1), Screen.width, charSpacing);
		g.setColor(0xffffff);
		for (int i = 0; i < 6; i++) {
			g.drawImage(tileImage, textWidths[0], textHeights[i], Graphics.TOP | Graphics.HCENTER);
			g.drawImage(tileImage, textWidths[1], textHeights[i], Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, Screen.width, Screen.height);

		/* vykreslenie animacie kolicka */
		animSprites[activeSpriteIndex].setFrame(frameIndex);
		((Layer) animSprites[activeSpriteIndex]).setPosition(
				playerX - (((Layer) animSprites[activeSpriteIndex]).getWidth() >> 1),
				fieldY - (((Layer) animSprites[activeSpriteIndex]).getHeight() >> 1)
						+ (((Layer) animSprites[activeSpriteIndex]).getHeight() >> 4));
		animSprites[activeSpriteIndex].paint(g);

		/* tlacidla */
		// lave
		if (leftPressed) {
			arrowSprite2.setFrame(0x00);
		} else {
			arrowSprite2.setFrame(0x02);
		}
		((Layer) arrowSprite2).setPosition(bottomArrowRects[0].x, bottomArrowRects[0].y);
		arrowSprite2.paint(g);

		// prave
		if (rightPressed) {
			arrowSprite2.setFrame(0x01);
		} else {
			arrowSprite2.setFrame(0x03);
		}
		((Layer) arrowSprite2).setPosition(bottomArrowRects[1].x, bottomArrowRects[1].y);
		arrowSprite2.paint(g);

		// stredne
		if (accelerating) {
			ballSprite.setFrame(0);
		} else {
			ballSprite.setFrame(1);
		}
		((Layer) ballSprite).setPosition(centerButton.x, centerButton.y);
		ballSprite.paint(g);
		if (actionPending) {
			final int textY = centerButton.y - font.getHeight();
			if (actionType == 0x00) {
				font.drawChars(g, "4".toCharArray(), bottomArrowRects[0].getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			} else if (actionType == 0x01) {
				font.drawChars(g, "6".toCharArray(), bottomArrowRects[1].getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			} else if (actionType == 0x02) {
				font.drawChars(g, "8".toCharArray(), centerButton.getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private void drawMenuButtons(final Graphics g) {
		drawLogo(g);
		for (int i = 0; i < menuButtons.length; i++) {
			if (i == menuIndex) {
				buttonSprite.setFrame(0);
			} else {
				buttonSprite.setFrame(1);
			}

			((Layer) buttonSprite).setPosition(menuButtons[i].x, menuButtons[i].y);
			buttonSprite.paint(g);

			int expander1 = 0;
			int expander2 = 0;
			if (Screen.width >= 480 && Screen.height >= 640) {
				expander1 = 2;
				expander2 = 5;
			} else if (Screen.width >= 360 && Screen.height >= 640) {
				expander1 = 4;
				expander2 = 5;
			} else if (Screen.width >= 320 && Screen.height >= 480) {
				expander1 = 2;
				expander2 = 3;
			} else if (Screen.width >= 240 && Screen.height >= 320) {
				expander1 = 1;
				expander2 = 2;
			} else {
				expander1 = 2;
				expander2 = 2;
			}

			// French and Portuguese labels for the second button are split into two lines. The
			// expander values pull the lines closer per screen size.
			if (i == 1 && Resources.language.compareTo("fr") == 0) {
				labelX = menuButtons[i].getCenterX();
				cooldownTime = menuButtons[i].getCenterY() - (font.getHeight() >> 1);

				String part1 = "RETOUR";
				String part2 = "AU MENU";

				font.drawChars(g, part1.toCharArray(), labelX, cooldownTime - (font.getHeight() >> 1) + expander1, Graphics.TOP | Graphics.HCENTER);
				font.drawChars(g, part2.toCharArray(), labelX, cooldownTime + (font.getHeight() >> 1) - expander2, Graphics.TOP | Graphics.HCENTER);

			} else if (i == 1 && Resources.language.compareTo("br") == 0) {
				labelX = menuButtons[i].getCenterX();
				cooldownTime = menuButtons[i].getCenterY() - (font.getHeight() >> 1);

				String part1 = "SAIR PARA";
				String part2 = "O MENU";

				font.drawChars(g, part1.toCharArray(), labelX, cooldownTime - (font.getHeight() >> 1) + expander1, Graphics.TOP | Graphics.HCENTER);
				font.drawChars(g, part2.toCharArray(), labelX, cooldownTime + (font.getHeight() >> 1) - expander2, Graphics.TOP | Graphics.HCENTER);

			} else {
				// The default label is centered by its measured width and drawn left-anchored.
				labelX = menuButtons[i].getCenterX() - (font.stringWidth(menuItemsB[i].toCharArray()) >> 1);
				cooldownTime = menuButtons[i].getCenterY() - (font.getHeight() >> 1);

				font.drawChars(g, menuItemsB[i].toCharArray(), labelX, cooldownTime, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void drawTiledStrip(final Graphics g, final int y) {
		// A screen wider than the banner gets two copies side by side, so it covers up to twice
		// the banner width.
		if (Screen.width > bannerImage2.getWidth()) {
			g.drawImage(bannerImage2, 0, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(bannerImage2, bannerImage2.getWidth(), y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(bannerImage2, (Screen.width >> 1) - (bannerImage2.getWidth() >> 1), y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	private void requestState(final int kind) {
		// Only the first request is kept until exitKind is 0 and exiting is cleared again.
		if (exitKind != 0 || exiting) {
			return;
		}

		updateMenuScroll();

		exitKind = kind;
		exiting = true;
	}

	private void drawEnemies(final Graphics g) {
		for (int i = 0; i < LANE_COUNT; i++) {
			// cards[i] must be set whenever barY[i] is not -1, since it is read unguarded here.
			if (barY[i] == -1 || cards[i].y > Screen.height || cards[i].getBottom() < 0) {
				continue;
			}
			if (barHeight[i] == 0) {
				effectSprites[barY[i]].setTransform(3);
			} else {
				effectSprites[barY[i]].setTransform(0);
			}
			effectSprites[barY[i]].setFrame(0);
			((Layer) effectSprites[barY[i]]).setPosition(cards[i].x, cards[i].y);
			effectSprites[barY[i]].paint(g);
		}
	}

	private void drawTitledHeader(final Graphics g, final String title) {
		drawTiledStrip(g, cursorX2);

		// Since + binds tighter than >>, this is half of (headerPadding + banner height), not a
		// half of the height alone. Example: banner 40, padding 8 gives cursorX2 + 40 - 24 =
		// cursorX2 + 16.
		final int infoY = cursorX2 + bannerImage2.getHeight() - (headerPadding + bannerImage2.getHeight() >> 1);
		font.drawChars(g, title.toCharArray(), Screen.width >> 1, infoY - (font.getHeight() >> 1) - textOffset,
				Graphics.TOP | Graphics.HCENTER);
	}

	private void drawHud(final Graphics g, final boolean isTiled, final boolean isGameField, final boolean showGold,
			final boolean showSpeed) {
		// vykresli pas hlavicky
		drawTiledStrip(g, cursorX2);

		final int infoY = cursorX2 + bannerImage2.getHeight() - (headerPadding + bannerImage2.getHeight() >> 1);
		final int imageOffset = coinImage.getWidth() >> 1;
		final int imageGap = coinImage.getWidth() >> 3;

		if (isTiled) {
			final int arrowX = imageOffset;
			g.drawImage(arrowImage, arrowX, infoY - (arrowImage.getHeight() >> 1),
					Graphics.TOP | Graphics.LEFT);
			// numerická cast
			final int numberX = arrowX + (arrowImage.getWidth() + (imageGap << 1));
			// Speed reads 0 while airborne or in the menu.
			final int value = (airborne || inMenu) ? 0 : speed;
			drawNumber(g, value, numberX, infoY - (font.getHeight() >> 1) - textOffset, 3, 0, false);
		}

		// bonus 2X
		if (showSpeed && speed >= 100 && !airborne && !inMenu
				&& ballRect.getCenterX() + (ballRect.width >> 4) < Screen.width >> 1) {
			// Example: coin height 32 gives 64 - 8 = 56, plus 4 on screens from 360x480 below
			// 480x640.
			final int rectSize = (coinImage.getHeight() << 1) - (coinImage.getHeight() >> 2);
			final int botRectVal = ((Screen.width < 480 || Screen.height < 640) && Screen.width >= 360
					&& Screen.height >= 480) ? (rectSize + (coinImage.getHeight() >> 3)) : (rectSize);
			int rX = 0, rY = 0;
			if (Screen.width < 176 || Screen.height < 220) {
				rX = 1;
				rY = 1;
			}

			if (Resources.language.compareTo("es") == 0) {// specialne kvôli španielčine
				rX += font.getCharWidth();
			} else if (Resources.language.compareTo("it") == 0 || Resources.language.compareTo("br") == 0) {
				rX += font.getCharWidth() >> 1;
			}

			final int leftY = infoY - ((botRectVal) >> 2);
			final int rightY = infoY + ((botRectVal) >> 2);
			font.drawChars(g, "2X".toCharArray(), (Screen.width >> 1) + rX, leftY - (font.getHeight() >> 1) - textOffset - rY,
					Graphics.TOP | Graphics.HCENTER);
			font.drawChars(g, bonusText.toCharArray(), (Screen.width >> 1) + rX, rightY - (font.getHeight() >> 1) - textOffset,
					Graphics.TOP | Graphics.HCENTER);
		}

		// mince
		if (showGold) {
			final int coinX = Screen.width - coinImage.getWidth() - imageOffset;
			g.drawImage(coinImage, coinX, infoY - (coinImage.getHeight() >> 1),
					Graphics.TOP | Graphics.LEFT);
			drawNumber(g, cachedGold, coinX - imageGap, infoY - (font.getHeight() >> 1) - textOffset, -1, 1, false);
		} else {
			final int groundX = Screen.width - imageOffset;
			drawNumber(g, bonusA, groundX, infoY - (font.getHeight() >> 1) - textOffset, -1, 1, false);
		}
	}

	private void drawNumber(final Graphics g, int val, int x, final int y, final int maxDigits, final int align,
			final boolean modulo) {
		// Each digit is centered in a cell one "0" wide; charWidth is half that cell.
		final int charWidth = font.stringWidth("0".toCharArray()) >> 1;
		int modulator = 1;
		int mTest = val;
		int pos = x;
		boolean showZeros = false;
		int deciVal;
		if (align == 0) { // kreslenie z lava do prava
			if (maxDigits > 0) {
				for (int j = 0; j < maxDigits - 1; j++) {
					modulator *= 10;
				}
				for (int j = 0; j < maxDigits; j++) {
					deciVal = (modulator >= 10) ? (mTest / modulator) : mTest;
					// kresli sa od prvej nenulovej cifry, posledna cifra vzdy
					if ((!showZeros && deciVal != 0) || (!showZeros && (deciVal == 0) && (j == maxDigits - 1))) {
						showZeros = true;
					}
					if (showZeros) {
						font.drawChars(g, (deciVal + "").toCharArray(), pos + charWidth, y, Graphics.TOP | Graphics.HCENTER);
					}
					pos += font.stringWidth("0".toCharArray());
					mTest -= deciVal * modulator;
					modulator /= 10;
					// A modulator that falls below 10 becomes 0, so the last digit is taken
					// straight from mTest by the modulator >= 10 test. Example: 42 with maxDigits
					// 3 draws a blank slot, then 4, then 2.
					if (modulator < 10) {
						modulator = 0;
					}
				}
			}
		} else if (align == 1) { // kreslenie z prava v lavo
			// Right-aligned mode counts digits itself (0 counts as one) and ignores maxDigits. The
			// last digit ends at x. Example: 305 starts three cells left of x, and inner zeros are
			// drawn. Any align other than 0 or 1 draws nothing.
			int deciCounter = modulator;
			do {
				mTest /= 10;
				if (mTest > 0) {
					modulator *= 10;
					deciCounter++;
				}
			} while (mTest > 0);
			mTest = val;

			pos = x - font.stringWidth("0".toCharArray()) * (deciCounter);
			for (int j = 0; j < deciCounter; j++) {
				deciVal = (modulator >= 10) ? (mTest / modulator) : mTest;
				font.drawChars(g, (deciVal + "").toCharArray(), pos + charWidth, y, Graphics.TOP | Graphics.HCENTER);
				pos += font.stringWidth("0".toCharArray());
				mTest -= deciVal * modulator;
				modulator /= 10;
				if (modulator < 10) {
					modulator = 0;
				}
			}
		}
	}

	private void drawSpriteInRect(final Graphics g, final Rect r) {
		if (hidden) {
			return;
		}

		int bsh = 0;
		// With TEXT_BREAK_THRESHOLD lines or more, the box and text move up by a quarter of the
		// font height.
		if (lineCount >= TEXT_BREAK_THRESHOLD) {
			bsh = font.getHeight() >> 2;
		}
		drawCenteredSprite(g, r.getCenterX(), r.getCenterY() - bsh, r.width, r.height);

		int textLines;
		textLines = font.getHeight() * lineCount;
		int textY = (r.getCenterY() - (textLines >> 1)) - bsh;
		for (int j = 0; j < lineCount; j++) {
			font.drawChars(g, labels.getLine(j).toCharArray(), r.getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			textY += font.getHeight();
		}
	}

	private void drawCenteredSprite(final Graphics g, final int cX, final int cY, final int spriteW,
			final int spriteH) {
		// One Rect is created once and reused, so each frame allocates nothing.
		if (closeButton == null) {
			closeButton = new Rect(cX - (spriteW >> 1), cY - (spriteH >> 1), spriteW, spriteH);
		} else {
			if (closeButton.x != cX - (spriteW >> 1)) {
				closeButton.x = cX - (spriteW >> 1);
			}
			if (closeButton.y != cY - (spriteH >> 1)) {
				closeButton.y = cY - (spriteH >> 1);
			}
			if (closeButton.width != spriteW) {
				closeButton.width = spriteW;
			}
			if (closeButton.height != spriteH) {
				closeButton.height = spriteH;
			}
		}
		Font.drawBox(g, bottomSprite, closeButton);
	}

	private void moveSelection(final int dir) {
		// Input is ignored until the selection animation reaches its target.
		if (animPhase != animTarget) {
			return;
		}

		// The cursor moves in a two-column grid of cells 0..5: up and down step by 2, left and
		// right stay in the row. Example: from 3, up gives 1, down gives 5, left gives 2.
		switch (dir) {
		case 0: { // hore
			if (cursor >= 2) {
				cursor -= 2;
			}
			break;
		}
		case 1: { // Dole
			if (cursor <= 3) {
				cursor += 2;
			}
			break;
		}
		case 2: { // vlavo
			if (cursor % 2 == 1) {
				cursor--;
			}
			break;
		}
		case 3: { // vpravo
			if (cursor % 2 == 0) {
				cursor++;
			}
			break;
		}
		}
	}
}
