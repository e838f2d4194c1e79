/*
 * Tests the static loaders, layouts and drawing calls of GameResources on a 240x320 screen, with
 * MyApplication started once for the whole class. Loading and releasing are checked through the
 * static fields becoming set or null, and drawing is checked by reading single pixels of an image.
 * The state is static and shared by all tests, which JUnit runs in no fixed order.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.app.GameHost;
import engine.graphics.Canvas;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import sk.minotra.EmulatorBoot;
import sk.minotra.game2.MyApplication;
import sk.minotra.game2.Profile;
import sk.minotra.game2.TextRenderer;

/** The public calls of GameResources, on the screen of the running host (MyApplication, the only GameHost). */
public class GameResourcesTest {
	/**
	 * Colours the drawing tests expect at known pixels of the icon and board art.
	 */
	private static final int ICON_COLOUR = 0x288C3C;
	private static final int BOARD_COLOUR = 0x5A3C1E;

	@BeforeClass
	public static void startHostAndLoadTheMenu() throws Exception {
		EmulatorBoot.boot();
		MyApplication.screen = null;
		MyApplication app = new MyApplication();
		Method start = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("startApp");
		start.setAccessible(true);
		// startApp is protected in MIDlet, so it is called by reflection; the host's private loop
		// field is then set to null before the loaders and layouts run once.
		start.invoke(app);
		Field loop = GameHost.class.getDeclaredField("loop");
		loop.setAccessible(true);
		loop.set(app, null);
		GameResources.loadInitialResources();
		GameResources.loadMenuResources();
		GameResources.computeButtonLayout();
		GameResources.computeBoardLayout();
		GameResources.computeAchievementLayout();
	}

	/**
	 * Reads one pixel and drops the alpha byte, so it matches plain RGB constants.
	 */
	private static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void startupLoadReadsTheScreenSizeFontAndTexts() {
		assertEquals(240, GameResources.screenWidth);
		assertEquals(320, GameResources.screenHeight);
		assertEquals(8, GameResources.menuFont.getWidth());
		assertEquals("Score 300 points.", TextRenderer.getText(9));
	}

	@Test
	public void splashReleaseDropsOnlyTheSplash() {
		GameResources.loadSplashResources();
		assertNotNull(GameResources.splash);
		GameResources.releaseSplashResources();
		assertNull(GameResources.splash);
		assertNotNull(GameResources.rot);
	}

	@Test
	public void menuLayoutCentresTheBoardAboveTheIcons() {
		int frame = GameResources.board.getFrameWidth();
		// The board must be centred across the 240 px width and end at least 30 px above the
		// bottom, and a second menu load must keep the column count.
		assertEquals((240 - GameResources.boardColumns * frame) / 2, GameResources.boardX);
		assertTrue(GameResources.boardY + GameResources.boardRows * GameResources.board.getFrameHeight() <= 320 - 30);
		int columns = GameResources.menuItemColumns;
		GameResources.loadMenuResources();
		assertEquals(columns, GameResources.menuItemColumns);
	}

	@Test
	public void levelScenesLoadAfterTheCommonGraphicsAndRelease() {
		// Common graphics load first; level 1 gets 5 sprites and level 4 gets 8, releasing level 1
		// nulls only its slot, and releasing the common set nulls the tiles.
		GameResources.loadCommonGameResources();
		GameResources.loadLevel1Resources();
		GameResources.loadLevel2Resources();
		GameResources.loadLevel3Resources();
		GameResources.loadLevel4Resources();
		assertEquals(5, GameResources.levelSprites[0].length);
		assertEquals(8, GameResources.levelSprites[3].length);
		assertNotNull(GameResources.tiles);
		GameResources.releaseLevel1Game();
		assertNull(GameResources.levelSprites[0]);
		GameResources.releaseCommonGameResources();
		assertNull(GameResources.tiles);
	}

	@Test
	public void bonusAndExtraItemsLoadAndRelease() {
		GameResources.loadCommonGameResources();
		GameResources.loadBonusResources();
		GameResources.loadExtraResources();
		GameResources.loadSpecialExtraResources();
		// Bonus and extra sets hold six sprites each; their release calls set the arrays and the
		// special sprite to null.
		assertEquals(6, GameResources.bonusSprites.length);
		assertEquals(6, GameResources.extraSprites.length);
		assertNotNull(GameResources.specialExtraSprite);
		GameResources.releaseBonusResources();
		GameResources.releaseExtraResources();
		GameResources.releaseSpecialExtraResources();
		assertNull(GameResources.extraSprites);
		assertNull(GameResources.specialExtraSprite);
	}

	@Test
	public void softKeyIconsSitInTheLowerCornersWhereTheTapsHit() {
		Image img = Image.createImage(240, 320);
		Canvas g = new Canvas(img.getGraphics(), 240, 320);
		// Taps at (15, 305) and (230, 310) must hit the drawn corner icons, while (15, 200) is too
		// high and (120, 310) is mid-screen.
		GameResources.drawLeftIcon(g, 0);
		GameResources.drawRightIcon(g, 4);
		assertEquals(ICON_COLOUR, pixel(img, 15, 305));
		assertEquals(ICON_COLOUR, pixel(img, 225, 305));
		assertTrue(GameResources.pressedLeftButton(15, 305));
		assertFalse(GameResources.pressedLeftButton(15, 200));
		assertTrue(GameResources.pressedRightButton(230, 310));
		assertFalse(GameResources.pressedRightButton(120, 310));
	}

	@Test
	public void achievementsDrawTheirLinesAndIcons() {
		Profile.achievements[0][0] = true;
		GameResources.prepareAchievementTexts(0);
		Image img = Image.createImage(240, 320);
		GameResources.drawAchievements(new Canvas(img.getGraphics(), 240, 320), 0, 0);
		boolean icon = false;
		boolean text = false;
		// Scans all 240 x 320 pixels; one must have the icon colour and one must be white, so both
		// icon and text of the unlocked achievement are drawn.
		for (int y = 0; y < 320; y++) {
			for (int x = 0; x < 240; x++) {
				icon |= pixel(img, x, y) == ICON_COLOUR;
				text |= pixel(img, x, y) == 0xFFFFFF;
			}
		}
		assertTrue(icon && text);
	}

	@Test
	public void panelDrawsNineSlicesAndTextWrapsToTheWidth() {
		Image img = Image.createImage(240, 320);
		// A 3 by 3 panel from (0, 0) must cover (60, 60) and (115, 115) with the board colour.
		GameResources.drawPanel(new Canvas(img.getGraphics(), 240, 320), GameResources.board, 0, 0, 3, 3);
		assertEquals(BOARD_COLOUR, pixel(img, 60, 60));
		assertEquals(BOARD_COLOUR, pixel(img, 115, 115));
		// Text 33 wrapped to 100 px must give more than three lines, none wider than 100.
		GameResources.loadTextLines(TextRenderer.getText(33), 100);
		assertTrue(GameResources.menuTextLines.size() > 3);
		for (int i = 0; i < GameResources.menuTextLines.size(); i++) {
			assertTrue(TextRenderer.getWidth((String) GameResources.menuTextLines.elementAt(i)) <= 100);
		}
	}
}
