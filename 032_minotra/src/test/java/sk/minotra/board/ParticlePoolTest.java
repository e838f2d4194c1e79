package sk.minotra.board;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import sk.minotra.TestAccess;

/** The particle pool that the game code fills: a particle lives its life in updates, then goes. */
public class ParticlePoolTest {
	@Test
	public void aParticleMovesForItsLifeAndIsThenRemoved() throws Exception {
		ParticlePool.clear();
		ParticlePool.addSimple(10, 10, 2, 0, 0, 0, 3, 2, 0);
		boolean[] active = (boolean[]) TestAccess.field(ParticlePool.class, "active").get(null);
		int[] x = (int[]) TestAccess.field(ParticlePool.class, "x").get(null);
		int slot = 0;
		while (!active[slot]) {
			slot++;
		}
		ParticlePool.update();
		ParticlePool.update();
		assertTrue(active[slot] && x[slot] == 14);
		ParticlePool.update();
		assertFalse(active[slot]);
	}
}
