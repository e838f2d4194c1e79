/*
 * Exercises ResourceCache's static arrays after booting the emulator. Loading fills the slots
 * named by an id array and releasing nulls them, for images, sprites and fonts. The language
 * setting picks the text folder and sets the special-font flag. The cache state is static and
 * shared across tests.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/**
 * The static cache's loads and releases, on the resources the suite ships.
 */
public class ResourceCacheTest {
    @Before
    public void boot() {
        EmulatorBoot.boot();
    }

    @Test
    public void imagesLoadByIdAndReleaseOnlyKnownSlots() {
        // Slots 4 and 13 are filled but 6 stays null after its load. Releasing index 14 throws, so
        // the array has no slot 14.
        ResourceCache.loadImages(new int[] { 4, 6, 13 });
        assertEquals(100, ResourceCache.images[4].getWidth());
        assertNull(ResourceCache.images[6]);
        assertNotNull(ResourceCache.images[13]);
        ResourceCache.releaseImages(new int[] { 4, 13 });
        assertNull(ResourceCache.images[4]);
        try {
            ResourceCache.releaseImages(new int[] { 14 });
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Test
    public void spritesAreCutIntoTheirFrames() {
        ResourceCache.loadSprites(new int[] { 0, 10, 20, 27 });
        assertEquals(14, ResourceCache.sprites[0].getRawFrameCount());
        assertEquals(9, ResourceCache.sprites[10].getRawFrameCount());
        assertEquals(21, ResourceCache.sprites[20].getRawFrameCount());
        assertEquals(2, ResourceCache.sprites[27].getRawFrameCount());
        // Releasing only 0 and 10 leaves 20 and 27 loaded in the shared static array.
        ResourceCache.releaseSprites(new int[] { 0, 10 });
        assertNull(ResourceCache.sprites[0]);
    }

    @Test
    public void fontsFollowTheStripHeight() {
        // Loading ids 0 to 2 fills fonts 0 and 2 with heights 15 and 23 and leaves 1 empty.
        ResourceCache.loadSavedMaps(new int[] { 0, 1, 2 });
        assertEquals(15, ResourceCache.fonts[0].getHeight());
        assertNull(ResourceCache.fonts[1]);
        assertEquals(23, ResourceCache.fonts[2].getHeight());
        // 'A' and 'B' are 10 wide, spacing 1; an unknown char advances by the width of 'A'
        assertEquals(22 + 10, ResourceCache.fonts[0].measureText("AB ".toCharArray()));
        // Between them, the no-argument clear and the id-array clear empty both loaded fonts.
        ResourceCache.clearSavedMap();
        ResourceCache.clearSavedMaps(new int[] { 2 });
        assertNull(ResourceCache.fonts[0]);
        assertNull(ResourceCache.fonts[2]);
    }

    @Test
    public void languageChoosesTheFolderAndTheSpecialFont() {
        ResourceCache.setLanguage("en");
        assertEquals("en", ResourceCache.getLanguageCode());
        // GameMidlet is constructed before loadMap, and then text 2 of map 0 in the en folder is
        // the quit question.
        new GameMidlet();
        ResourceCache.loadMap(0);
        assertEquals("DO YOU REALLY WANT TO QUIT?", ResourceCache.savedMaps[0].getText(2));
        assertTrue(!ResourceCache.useSpecialFont);
        // a code read at run time is not the literal's instance
        ResourceCache.setLanguage(new String("ru"));
        // The flag turns on for ru given as a new String instance, so the check cannot rest on the
        // literal's identity.
        assertTrue(ResourceCache.useSpecialFont);
        assertEquals("ru", ResourceCache.getLanguageCode());
    }
}
