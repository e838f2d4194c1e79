package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sk.minotra.game.GameScreen;

/** The jobs from App's start: splash, language grid, tutorial and music. */
public class SlotStartTest {

	@After
	public void stopTheLoop() throws Exception {
		SlotDriver.stop();
	}

	@Test
	public void keyCutsTheSplashAndTheGridChoiceLoadsThatLanguage() throws Exception {
		SlotDriver d = new SlotDriver(false);
		d.waitFor(0, 2);
		long t = System.currentTimeMillis();
		d.key(SlotDriver.FIRE);
		d.waitFor(0, 3);
		assertTrue(System.currentTimeMillis() - t < 1500);
		d.key(SlotDriver.RIGHT);
		d.key(SlotDriver.DOWN);
		d.key(SlotDriver.FIRE);
		d.waitFor(1, 0);
		assertEquals("es", TextBank.language);
		assertEquals("RESUME", TextBank.texts[0].get(58));
		assertFalse(SaveData.firstRun);
		assertTrue(ScreenSize.sound.isEnabled());
	}

	@Test
	public void firstRunStartsTheTutorialWhoseLinesStepNeedsNineLines() throws Exception {
		SlotDriver d = new SlotDriver(false);
		d.toPlay();
		TutorialFlow hero = GameScreen.hero;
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
		for (int i = 0; i < 100 && (hero.step != step || hero.showingHint || hero.hintExpired); i++) {
			Thread.sleep(50);
		}
		assertEquals(step, hero.step);
		// the step's input cooldown runs for a few ticks
		Thread.sleep(300);
	}
}
