package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sk.minotra.a.GameScreen;
import sk.minotra.a.Settings;

/** The jobs from Application's start: logo, language grid, sound question and tutorial. */
public class SlotStartTest {

	@After
	public void stopTheLoop() throws Exception {
		SlotDriver.stop();
		SymbolTable.splashTime = 3000;
	}

	@Test
	public void keyCutsTheLogoAndTheGridChoiceLoadsThatLanguageThenTheSoundQuestion() throws Exception {
		// a logo of ten minutes: only the key can end it within the wait (a bound in ms would depend on the load)
		SymbolTable.splashTime = 600000;
		SlotDriver d = new SlotDriver(false);
		d.waitFor(0, 2);
		d.key(SlotDriver.FIRE);
		d.waitFor(0, 3);
		d.key(SlotDriver.RIGHT);
		d.key(SlotDriver.DOWN);
		d.key(SlotDriver.FIRE);
		d.waitFor(0, 4);
		assertEquals("es", AssetManager.language);
		assertEquals("CONTINUE", AssetManager.tracks[0].getText(58));
		d.key(SlotDriver.LEFT_SOFT);
		d.waitFor(1, 0);
		assertTrue(Settings.soundOn);
		assertTrue(GameScreen.minigame.running);
		assertEquals(1000, d.player.credit);
	}

	@Test
	public void firstRunStartsTheTutorialWhoseLinesStepNeedsNineLines() throws Exception {
		SlotDriver d = new SlotDriver(false);
		d.toPlay();
		TutorialFlow hero = GameScreen.minigame;
		assertTrue(hero.running);
		for (int step = 1; step <= 5; step++) {
			waitStep(hero, step);
			d.key(SlotDriver.FIRE);
		}
		waitStep(hero, 6);
		assertEquals(1, d.player.focus);
		while (d.player.lines < 9) {
			d.key(SlotDriver.FIRE);
		}
		waitStep(hero, 7);
	}

	static void waitStep(TutorialFlow hero, int step) throws Exception {
		// the step's input cooldown ends on the next game frame
		for (int i = 0; i < 400 && (hero.step != step || hero.showingHint || hero.hintExpired || TestAccess.field(TutorialFlow.class, "inputCooldown").getInt(hero) > 0); i++) {
			Thread.sleep(50);
		}
		assertEquals(step, hero.step);
	}
}
