/*
 * Puts one particle of colour 0x885221 at (20, 20) in a freshly reset particle system, paints it
 * on a 40 by 40 image and checks that pixel.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.EmulatorBoot;

public class ParticleSystemTest {

	@Test
	public void plainParticlesArePaintedAsSquaresOfTheirColour() {
		EmulatorBoot.boot();
		ParticleSystem.reset();
		ParticleSystem.spawnParticle(20, 20, 0, 0, 0, 0, 3, 0x885221, 5);
		Image img = Image.createImage(40, 40);
		ParticleSystem.paintParticles(img.getGraphics(), 0);
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 20, 20, 1, 1);
		// getRGB returns ARGB, and the mask drops the alpha byte so that only the colour is
		// compared.
		assertEquals(0x885221, px[0] & 0xFFFFFF);
	}
}
