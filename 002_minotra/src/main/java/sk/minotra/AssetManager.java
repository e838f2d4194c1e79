/*
 * Loads and caches the game's images, frame-sliced sprites, bitmap fonts and the language text
 * table in public static arrays that other code reads directly by index. Each load method maps an
 * id constant to a resource file under basePath and skips any slot that is already filled, so a
 * slot is read again only after it has been cleared, as releaseSprites does. Load failures are
 * swallowed and leave the slot null. Fonts pair a glyph list with a per-glyph width table chosen
 * by the font image's height. setLanguage should run before loadTrack so the table is read from
 * the chosen language folder.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.game.TextTable;

public final class AssetManager {
	/**
	 * Resource root for every image, sprite and font file; "/" makes Image.createImage resolve
	 * names from the root of the application's resources.
	 */
	private static String basePath="/";
	/**
	 * Indexed by the Img constants at the end of the class, whose highest value is 13, so the
	 * length of 14 covers them all.
	 */
	public static Image[] images=new Image[14];
	/**
	 * Indexed by the Spr constants, which run from 0 to 33, so the length of 34 fills every slot.
	 */
	public static Sprite[] sprites=new Sprite[34];
	/**
	 * NumFonts is a compile-time constant, so reading it here before its declaration below still
	 * yields 3.
	 */
	public static BitmapFont[] fonts=new BitmapFont[AssetManager.NumFonts];
	private static String langPath="/";		
	public static String language="";
	/**
	 * Only slot TrackMain is written, by loadTrack.
	 */
	public static TextTable[] tracks=new TextTable[1];
	
	/**
	 * Returns null instead of throwing when the file is missing or cannot be decoded, because
	 * every Throwable is caught. The path and a "null" marker are printed to the console for
	 * debugging.
	 */
	private static Image loadImageFile(String path) {
		Image image=null;
		try {
			System.out.println(path);
			image=Image.createImage(path);
		} catch (Throwable e) {}
		if (image==null) System.out.println("null");
		return image;
	}

	// splits the image into cols x rows equally sized frames
	private static Sprite createSprite(Image image,int cols,int rows) {
		try {
			int fw,fh;
			// Integer division, so a 320 px wide strip with cols=16 gives 20 px frames.
			fw=image.getWidth()/cols;
			fh=image.getHeight()/rows;
			// Sprite requires the image size to be an exact multiple of the frame size; otherwise
			// it throws IllegalArgumentException, which is caught below. A null image from a
			// failed load throws NullPointerException here and also ends in null.
			Sprite sprite=new Sprite(image,fw,fh);
			return sprite;
		} catch (Exception e) {return null;}
	}

	public static void loadImage(int id) {
		String path=null;
		// An id with no case leaves path null, so nothing is loaded and the slot stays as it was.
		switch (id) {
		case AssetManager.ImgMenu:       path=basePath+"rot.png"; break;
		case AssetManager.ImgLogo:       path=basePath+"logovelke_hnede.png"; break;
		case AssetManager.ImgMachine:    path=basePath+"slotmachine2.png"; break;
		case AssetManager.ImgBackground: path=basePath+"pozadie.png"; break;
		case AssetManager.ImgWindow:     path = basePath+"bubon.png"; break;
		case AssetManager.ImgMenuCard:   path=basePath+"pozadie_prekartu.png"; break;
		case AssetManager.ImgLines:      path=basePath+"paylines_chlieviky.png"; break;
		case AssetManager.ImgKrizik1:    path=basePath+"krizik.png"; break;
		case AssetManager.ImgKrizik2:    path=basePath+"bg-shadow.png"; break;
		case AssetManager.ImgSadSmile:   path=basePath+"smajlik_smutny.png"; break;
		case AssetManager.ImgArchipel:   path=basePath+"arc_paytable_line.png"; break;
		case AssetManager.ImgInfo:       path=basePath+"cislo_bubon.png"; break;
		}
		// Already-loaded slots are kept. A failed load stores null, so a later call tries the file
		// again.
		if ((path!=null) && (images[id]==null)) images[id]=loadImageFile(path);
	}

	/**
	 * Loads each listed image in order; duplicate ids cost nothing after the first, because of the
	 * cache check in loadImage.
	 */
	public static void loadImages(int[] ids) {
		for (int i=0;i<ids.length;i++) AssetManager.loadImage(ids[i]);
	}

	public static void loadSprites(int[] ids) {
		for (int n=0;n<ids.length;n++) {
			int i=ids[n];
			String path=null;
			// Defaults of one column and one row would make the whole image a single frame, but
			// each listed case sets its own grid.
			int cols=1,rows=1;
			switch (i) {
			case AssetManager.SprMenuButtons:     path=basePath+"tlacitka.png"; cols=16; rows=1; break;
			case AssetManager.SprFlags:           path=basePath+"vlajky.png"; cols=12; rows=1; break;
			case AssetManager.SprTableButton:     path=basePath+"tabulka.png"; cols=3; rows=3; break;
			case AssetManager.SprBlack:           path=basePath+"black.png"; cols=4; rows=1; break;
			case AssetManager.SprRed:             path=basePath+"red.png"; cols=4; rows=1; break;
			case AssetManager.SprMachinePlus:     path=basePath+"plus.png"; cols=4; rows=1; break;
			case AssetManager.SprMachineMinus:    path=basePath+"minus.png"; cols=4; rows=1; break;
			case AssetManager.SprMachineSpin:     path=basePath+"spin.png"; cols=4; rows=1; break;
			case AssetManager.SprMachineHold:     path=basePath+"hold.png"; cols=2; rows=1; break;
			case AssetManager.SprPause:           path=basePath+"pauza.png"; cols=2; rows=1; break;
			case AssetManager.SprMachineLabel:    path=basePath+"label_btn_1.png"; cols=3; rows=1; break;
			case AssetManager.SprMachineLabel2:   path=basePath+"label_btn_2.png"; cols=3; rows=1; break;
			case AssetManager.SprArcPaytable:     path=basePath+"arc_paytable.png"; cols=3; rows=1; break;
			case AssetManager.SprMachineTakeWin:  path=basePath+"line_takewin.png"; cols=4; rows=1; break;
			case AssetManager.SprPaytableFruits:  path=basePath+"paytable_ovocie.png"; cols=11; rows=1; break;
			case AssetManager.SprFruits:          path=basePath+"ovocie_sprite.png"; cols=22; rows=1; break;
			case AssetManager.SprCards:           path=basePath+"karty.png"; cols=17; rows=1; break;
			case AssetManager.SprMachineHoldSel:  path=basePath+"selector_hold.png"; cols=2; rows=1; break;
			case AssetManager.SprMachineLabelSel: path=basePath+"selector_label.png"; cols=2; rows=1; break;
			case AssetManager.SprMachineMinusSel: path=basePath+"selector_red_minus.png"; cols=2; rows=1; break;
			case AssetManager.SprMachineSpinSel:  path=basePath+"selector_spin.png"; cols=2; rows=1; break;
			case AssetManager.SprMachineTakeWinSel: path=basePath+"selector_line_takewin.png"; cols=2; rows=1; break;
			case AssetManager.SprSelector:        path=basePath+"selector_truhlice.png"; cols=2; rows=1; break;
			case AssetManager.SprGoldWin:         path=basePath+"truhlice_otvorene.png"; cols=5; rows=1; break;
			case AssetManager.SprOpenChest:       path=basePath+"truhlica_sa_otvara.png"; cols=4; rows=1; break;
			case AssetManager.SprWin:             path=basePath+"win.png"; cols=2; rows=1; break;
			case AssetManager.SprGreatWin:        path=basePath+"greatwin.png"; cols=2; rows=1; break;
			case AssetManager.SprJackpotWin:      path=basePath+"jackpot.png"; cols=2; rows=1; break;
			case AssetManager.SprStars:           path=basePath+"hviezdicky_biele.png"; cols=3; rows=1; break;
			case AssetManager.SprCoins:           path=basePath+"mince_zlte.png"; cols=5; rows=1; break;
			case AssetManager.SprListSelector:    path=basePath+"lista.png"; cols=3; rows=1; break;
			// Reads the same file as SprListSelector but cuts it into a 3x3 grid, so the two slots
			// hold separate Sprite objects, and the image is read once for each.
			case AssetManager.SprButton:          path=basePath+"lista.png"; cols=3; rows=3; break;
			case AssetManager.SprButton2:         path=basePath+"button.png"; cols=3; rows=1; break;
			} //switch
			// The image is loaded only for empty slots, and only when the id is known. A load or
			// slicing failure leaves the slot null.
			if ((path!=null) && (sprites[i]==null)) sprites[i]=createSprite(loadImageFile(path),cols,rows);
		} //for n
	}

	/**
	 * Clearing a slot drops this class's reference and makes the next loadSprites call read the
	 * file again. Code that still holds the old Sprite keeps using it.
	 */
	public static void releaseSprites(int[] ids) {
		for (int i=0;i<ids.length;i++) sprites[ids[i]]=null;
	}

	// glyph set and widths are chosen by the height of the font image
	private static BitmapFont createFont(Image image) {
		// Glyph order matters: the i-th entry of width belongs to the i-th glyph here, and the
		// list ends with the space character.
		char[] glyphs={
			'A','Æ','B','C','D','Đ','E','F','G','H','I','J','K','L','M','N','O','Ø','P','Þ','Q','R','S','T','U','V','W','X','Y','Z',
			'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ñ','Ň','Ó','Ò','Ö','Ô','Õ','Ř','Š','Ť','Ů','Ú','Ù','Ü','Ý',
				'Ÿ','Ž',
			'a','æ','b','c','d','đ','e','f','g','h','i','j','k','l','m','n','o','ø','p','þ','q','r','s','ß','t','u','v','w','x','y','z',
			'á','à','ä','å','â','ã','ç','č','ď','é','è','ë','ê','í','ì','ï','î','ľ','ñ','ň','ó','ò','ö','ô','õ','ř','š','ť','ů','ú','ù','ü','ý','ÿ',
				'ž',
			'0','1','2','3','4','5','6','7','8','9',
			'#','&','/','\\','(',')','<','>','-','+','=',',','.',':','!','?','¡','¿','\'','"',
			' '
		};
		short[] width=null;
		int fixed=0;

		// The image height must match one of these cases, because width is only assigned inside
		// them. Heights 10, 14, 15 and 18 use the default glyph list above; height 11 replaces it
		// with a different set.
		switch (image.getHeight()) {
		case 10:
			fixed=1;
			width=new short[] {6,9,5,6,5,6,5,5,6,5,2,4,6,4,7,6,6,7,6,6,6,6,6,6,5,7,8,6,6,
				6,7,6,7,7,7,7,6,6,6,6,5,6,5,2,2,3,3,5,6,5,6,7,6,7,6,6,6,6,6,6,6,
				6,6,6,6,5,8,5,5,5,6,5,4,5,5,2,3,4,2,7,4,5,5,5,5,5,4,5,5,3,4,5,6,
				4,5,5,4,5,5,4,5,5,4,4,6,5,5,5,5,3,3,4,3,3,5,4,5,5,5,5,5,3,5,4,5,
				5,4,5,5,5,5,4,3,5,4,5,5,4,5,5,4,5,6,3,3,3,2,5,5,3,5,5,2,2,2,2,5,
				2,5,2,3,4};
			break;
		case 11:
			// Replaces the default glyph list, so the widths that follow are indexed by this order
			// instead.
			glyphs=new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
					'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','Ě','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú',
					'Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß','$','#','&','@','*','\\','/','€','(',')','%','°','+','=',
					'÷','~','^','.',',',':',';','\'','"','!','?','¡','¿','_','-','0','1','2','3','4','5','6','7','8','9',' '};
			fixed=1;
			width=new short[]{4,4,4,4,3,3,4,4,1,4,4,3,5,4,4,4,4,4,4,3,4,5,5,5,4,4,4,4,4,
					4,4,4,4,4,4,3,3,3,3,3,2,2,3,3,3,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,
					4,3,4,4,5,5,5,5,5,4,4,5,2,2,5,2,5,3,5,5,3,1,1,1,1,2,3,1,4,1,3,3,
					3,4,2,4,4,4,4,4,4,4,4,3};
			break;
		case 14:
			fixed=1;
			width=new short[]{8,12,7,8,7,8,7,7,8,8,3,5,8,6,9,8,9,8,7,7,8,8,8,8,7,8,11,8,
				8,8,8,9,9,8,9,8,8,8,9,7,7,7,7,3,3,4,4,6,7,7,8,9,9,8,9,8,7,7,8,8,
				8,8,8,8,8,7,10,6,5,6,7,6,5,6,6,3,3,6,2,9,5,6,7,6,6,6,5,6,6,4,5,6,
				9,6,7,6,6,6,6,6,7,6,5,6,7,6,6,6,6,3,3,5,5,4,6,6,7,6,6,6,6,5,6,5,
				6,6,6,5,6,6,6,6,4,7,6,6,6,6,7,7,6,8,8,4,4,3,3,7,6,4,6,7,2,3,3,2,
				6,2,6,2,4,5};
			break;
		case 15:
			fixed=1;
			width=new short[]{8,13,8,9,8,9,7,7,9,8,2,6,8,6,10,7,10,9,7,8,9,9,8,8,7,9,12,9,
				9,8,9,9,9,9,9,9,9,9,8,7,7,8,7,3,3,4,4,6,8,8,10,9,9,10,10,8,8,8,8,
				8,8,8,9,8,8,7,11,7,6,7,8,7,5,6,6,2,3,6,3,10,6,7,7,7,7,7,5,6,7,4,
				7,7,10,7,6,6,6,6,6,6,6,6,5,5,8,7,7,7,7,3,3,5,4,4,7,6,6,6,6,7,6,4,
				6,5,6,7,6,7,6,7,6,7,4,7,7,7,7,7,7,7,7,7,8,5,4,4,3,7,7,4,7,7,2,2,
				3,2,7,2,6,2,4,5};
			break;
		case 18:
			fixed=1;
			width=new short[]{12,16,11,11,11,12,10,9,11,10,3,8,11,9,12,10,12,12,10,10,12,11,10,
				10,10,11,15,12,11,10,12,12,12,12,12,12,12,11,12,10,10,10,10,4,4,7,6,9,
				11,11,12,12,13,12,12,12,10,11,10,10,10,10,11,11,11,9,14,10,9,9,10,9,6,
				10,9,3,5,8,4,13,9,9,10,10,9,10,6,9,9,6,9,10,13,9,10,9,9,9,8,9,9,9,
				9,8,12,9,9,9,9,4,4,7,5,6,9,9,9,10,10,10,9,7,9,8,9,8,9,9,9,9,9,9,6,
				8,9,10,9,9,8,8,9,10,12,6,6,5,5,9,9,6,9,9,3,3,3,3,9,3,9,3,7,6};
			break;
		}
		// The last argument is the width of the final glyph, which is the space in every glyph
		// list here. For example, at height 10 this passes 4.
		return new BitmapFont(image,glyphs,width,fixed,width[width.length-1]);
	}

	private static BitmapFont createNumberFont(Image image) {
		// Ten digits followed by a space, so the last width passed to BitmapFont is the space's.
		final char[] glyphs={'0','1','2','3','4','5','6','7','8','9',' '};
		short[] width=null;
		int fixed=0;

		switch (image.getHeight()) {
		// Heights 13 and 18 give every glyph the same width, 8 or 12 px, built in a loop rather
		// than listed. Only these two cases pass fixed as 0.
		case 13:
			width=new short[glyphs.length];
			fixed=0;
			for (int i=0;i<width.length;i++) width[i]=8;
			break;
		case 18:
			width=new short[glyphs.length];
			fixed=0;
			for (int i=0;i<width.length;i++) width[i]=12;
			break;
		// Height 5 lists the widths one by one. The narrow 2 for '1' and for the trailing space
		// comes from this table.
		case 5:
			fixed=1;
			width=new short[]{4,2,4,4,4,4,4,3,4,4,2};
			break;
		}
		return new BitmapFont(image,glyphs,width,fixed,width[width.length-1]);
	}

	/**
	 * Fills font slots by index: 0 reads font.png with its own glyph list, 1 reads font2.png
	 * through createFont, 2 reads fontNumbers.png through createNumberFont. Ids outside 0 to 2
	 * fail on the fonts array access before the switch.
	 */
	public static void loadFonts(int[] ids) {
		for (int n=0;n<ids.length;n++) {
			int i=ids[n];
			// Already-built fonts are kept, so repeated or duplicate ids do no extra work.
			if (fonts[i]!=null) continue;
			Image image;
			switch (i) {
			case 0:
				// A missing image skips creation and leaves the slot null, so a later call
				// retries.
				if ((image=loadImageFile(basePath+"font.png"))!=null) {
					// uppercase-only glyph set, widths chosen by image height
					char[] glyphs={
						'A','Æ','B','C','D','Đ','E','F','G','H','I','J','K','L','M','N','O','Ø','P','Þ','Q','R','S','T','U','V','W','X','Y','Z',
						'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ñ','Ň','Ó','Ò','Ö','Ô','Õ','Ř','Š','Ť','Ů','Ú','Ù','Ü','Ý',
							'Ÿ','Ž',
						'0','1','2','3','4','5','6','7','8','9',
						'#','&','/','\\','(',')','+','-',',','.',':','!','?','¡','¿','\'','=','"',
						' '
					};
					short[] width=null;
					int fixed=0;
					// As in createFont, the image height must be one of the listed cases (11, 15,
					// 20, 23 or 30), since width is set only there. Only height 30 passes fixed as
					// 2.
					switch (image.getHeight()) {
					case 11:
						// At height 11 this font uses the same mixed-case glyph list and the same
						// widths as createFont does at that height.
						glyphs=new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
								'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','Ě','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú',
								'Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß','$','#','&','@','*','\\','/','€','(',')','%','°','+','=',
								'÷','~','^','.',',',':',';','\'','"','!','?','¡','¿','_','-','0','1','2','3','4','5','6','7','8','9',' '};
						fixed=1;
						width=new short[]{4,4,4,4,3,3,4,4,1,4,4,3,5,4,4,4,4,4,4,3,4,
								5,5,5,4,4,4,4,4,4,4,4,4,4,4,3,3,3,3,3,2,2,3,3,3,
								4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,3,4,4,5,5,5,5,
								5,4,4,5,2,2,5,2,5,3,5,5,3,1,1,1,1,2,3,1,4,1,3,3,
								3,4,2,4,4,4,4,4,4,4,4,3};
						break;
					case 15:
						fixed=1;
						width=new short[]{7,11,7,6,6,7,6,6,6,7,2,3,6,5,9,7,7,7,7,6,7,
								7,6,7,7,8,11,7,8,6,7,7,7,7,7,7,6,6,6,6,6,6,6,4,5,
								5,5,5,7,7,7,7,7,7,7,6,6,6,6,7,7,7,8,8,6,6,5,6,6,
								6,6,6,6,7,7,7,8,6,6,3,3,6,5,3,2,2,2,5,2,5,2,6,5,
								4};
						break;
					case 20:
						fixed=1;
						width=new short[]{10,14,9,8,9,10,8,8,9,9,3,4,9,7,12,10,10,10,9,
								9,9,9,8,8,9,10,15,9,10,8,10,10,10,10,10,10,7,8,9,7,
								8,8,7,6,6,6,7,7,10,10,9,10,10,10,9,9,8,8,9,9,9,9,
								10,10,8,9,7,8,8,8,9,9,7,8,9,9,11,7,8,5,4,8,5,4,2,
								3,3,8,3,7,2,8,6,5};
						break;
					case 23:
						fixed=1;
						width=new short[]{11,15,10,9,10,11,9,8,10,10,3,5,10,7,13,11,10,
								10,9,9,11,10,9,10,10,11,17,11,11,9,11,11,11,11,11,11,
								9,9,10,8,9,8,9,6,6,7,7,7,11,11,10,10,10,10,10,10,9,
								10,10,10,11,10,11,11,9,10,7,9,8,8,9,9,8,10,9,9,12,8,
								9,5,5,9,6,4,3,3,3,7,3,8,3,9,7,5};
						break;
					case 30:
						fixed=2;
						width=new short[]{14,20,12,12,13,15,11,12,13,13,4,6,13,10,18,14,
								14,15,12,12,14,13,12,13,13,15,21,14,14,12,15,15,15,15,
								15,15,12,11,13,12,11,11,11,7,8,9,10,10,14,14,14,14,14,
								14,14,13,12,13,13,13,14,13,14,14,12,13,9,11,12,12,11,
								12,11,12,12,13,16,10,11,6,6,12,8,5,4,4,4,10,4,11,3,
								12,10,6};
						break;
					}
					// The last width belongs to the space that ends each glyph list; for a 15 px
					// image this is 4.
					fonts[i]=new BitmapFont(image,glyphs,width,fixed,width[width.length-1]);
				}
				break;
			case 1:
				if ((image=loadImageFile(basePath+"font2.png"))!=null) fonts[i]=createFont(image);
				break;
			case 2:
				if ((image=loadImageFile(basePath+"fontNumbers.png"))!=null) fonts[i]=createNumberFont(image);
				break;
			} //switch
		} //for n
	}

	/**
	 * For example, "sk" sets langPath to "/002/lang/sk/". Only loadTrack reads langPath.
	 */
	public static void setLanguage(String s) {
		// Kept as given, with no check, so later code can read the chosen language code.
		language=s;
		langPath="/002/lang/"+s+"/";
	}

	/**
	 * The table is always placed in slot TrackMain and read from m.csr under langPath. Before any
	 * setLanguage call, langPath is "/" and the path is "/m.csr". Each call builds a new TextTable
	 * and replaces the previous one, with no cache check.
	 */
	public static void loadTrack(int id) {
		String path=langPath+"m.csr";
		tracks[AssetManager.TrackMain]=new TextTable(Application.instance,path);
	}

	/**
	 * Length of fonts, and one more than the highest font id handled in loadFonts.
	 */
	public static final int NumFonts = 3;
	/**
	 * Image ids are indexes into images; they are not in order of declaration, so check for
	 * clashes when adding one.
	 */
	public static final int ImgMenu = 0;
	public static final int ImgLogo = 3;
	public static final int ImgMachine = 4;
	public static final int ImgBackground = 5;
	public static final int ImgWindow = 6;
	public static final int ImgMenuCard = 7;
	public static final int ImgLines = 8;
	public static final int ImgKrizik1 = 9;
	public static final int ImgKrizik2 = 10;
	public static final int ImgSadSmile = 11;
	public static final int ImgArchipel = 12;
	public static final int ImgInfo = 13;
	/**
	 * Sprite ids are indexes into sprites and must stay below its length of 34; each value from 0
	 * to 33 is used once.
	 */
	public static final int SprMenuButtons = 1;
	public static final int SprFlags = 0;
	public static final int SprTableButton = 3;
	public static final int SprBlack = 4;
	public static final int SprRed = 5;
	public static final int SprMachinePlus = 7;
	public static final int SprMachineMinus = 6;
	public static final int SprMachineSpin = 9;
	public static final int SprMachineHold = 10;
	public static final int SprPause = 11;
	public static final int SprMachineLabel = 14;
	public static final int SprMachineLabel2 = 15;
	public static final int SprArcPaytable = 16;
	public static final int SprMachineTakeWin = 8;
	public static final int SprPaytableFruits = 20;
	public static final int SprFruits = 19;
	public static final int SprCards = 21;
	public static final int SprMachineHoldSel = 23;
	public static final int SprMachineLabelSel = 22;
	public static final int SprMachineMinusSel = 25;
	public static final int SprMachineSpinSel = 26;
	public static final int SprMachineTakeWinSel = 24;
	public static final int SprSelector = 27;
	public static final int SprGoldWin = 17;
	public static final int SprOpenChest = 18;
	public static final int SprWin = 28;
	public static final int SprGreatWin = 29;
	public static final int SprJackpotWin = 30;
	public static final int SprStars = 12;
	public static final int SprCoins = 13;
	public static final int SprListSelector = 31;
	public static final int SprButton = 32;
	public static final int SprButton2 = 33;
	/**
	 * Index into tracks, whose length is 1.
	 */
	public static final int TrackMain = 0;
}
