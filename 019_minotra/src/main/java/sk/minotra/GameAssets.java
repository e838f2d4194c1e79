/*
 * Loads images, frame-sliced sprites, bitmap fonts and a language table into static arrays, where
 * each slot is chosen by a small integer id. Callers pass arrays of ids. Each loader maps an id to
 * a resource path with a switch, skips ids it has no case for and slots that are already filled,
 * and stores the result, which may be null. Image load failures only print to the console and
 * leave the slot null, so a later call tries again. setLanguage must run before loadLangTable so
 * the table is read from that language's folder.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.c.BitmapFont;
import sk.minotra.d.LangTable;

public final class GameAssets
{
	/**
	 * Prefix for every asset path; a leading slash makes Image.createImage resolve the name from
	 * the root of the application's resources.
	 */
	private static String basePath="/";

	/**
	 * Indexed by image id 0..30 from loadImage; slot 9 is never filled because the switch has no
	 * case 9.
	 */
	public static Image[] images = new Image[31];
	/**
	 * Indexed by sprite id 0..16 from loadSprites.
	 */
	public static Sprite[] sprites = new Sprite[17];
	/**
	 * Indexed by font id 0..4 from loadFonts.
	 */
	public static BitmapFont[] fonts = new BitmapFont[5];

	/**
	 * Catches every Throwable, including a missing resource, undecodable data or running out of
	 * memory, and returns null in each case, so every caller must check the result.
	 */
	private static Image loadImageFile(String path)
	{
		Image img=null;
		try{
			System.out.println(path);
			img = Image.createImage(path);
		}catch(Throwable t)
		{
		}
		if (img==null)System.out.println("null");
		return img;
	}

	/**
	 * w and h are frame counts across and down, not pixel sizes: a 120x40 sheet with w=6, h=2
	 * gives 20x20 frames. A null img makes getWidth throw, and the Sprite constructor rejects
	 * sheets not evenly divisible into frames; both exceptions are caught and give null.
	 */
	private static Sprite createSprite(Image img,int w,int h)
	{
		Sprite result=null;
		try{
			int nw=img.getWidth()/w;
			int nh=img.getHeight()/h;

			result=new Sprite(img,nw,nh);
		}catch(Exception e)
		{
			result=null;
		}

		return result;
	}

	/**
	 * An id with no case leaves path null and does nothing, so ids such as 9, negatives or 31 and
	 * above never index the array here.
	 */
	public static void loadImage(int id)
	{
		String path=null;

		switch(id)
		{
			case 0:path=basePath+"rot.png";break;
			case 1:path=basePath+"splash_big.png";break;
			case 2:path=basePath+"logovelke_hnede.png";break;
			case 3:path=basePath+"splash.png";break;
			case 4:path=basePath+"slots_bg.png";break;
			case 5:path=basePath+"bg-shadow.png";break;
			case 6:path=basePath+"game_bg.png";break;
			case 7:path=basePath+"paylines_chlieviky.png";break;

			case 8:path=basePath+"krizik.png";break;
			case 10:path=basePath+"menu_bt_on.png";break;
			case 11:path=basePath+"menu_bt_off.png";break;

			case 12:path=basePath+"menu_bt_on_long.png";break;
			case 13:path=basePath+"menu_bt_off_long.png";break;

			case 14:path=basePath+"icon_bt_on.png";break;
			case 15:path=basePath+"icon_bt_off.png";break;

			case 16:path=basePath+"pause.png";break;
		
			case 17:path=basePath+"arrow.png";break;

			case 18:path=basePath+"hold_bt_on.png";break;
			case 19:path=basePath+"hold_bt_off.png";break;
			
			
			case 20:path=basePath+"lines_bt_on.png";break;
			case 21:path=basePath+"lines_bt_off.png";break;

			case 22:path=basePath+"play_bt_on.png";break;
			case 23:path=basePath+"play_bt_off.png";break;

			case 24:path=basePath+"takewin_bt_on.png";break;
			case 25:path=basePath+"takewin_bt_off.png";break;

			case 26:path=basePath+"paytable_bt_on.png";break;
			case 27:path=basePath+"paytable_bt_off.png";break;

			case 28:path=basePath+"win.png";break;
			case 29:path=basePath+"big_win.png";break;
			case 30:path=basePath+"jackpot.png";break;
		}

		if (path!=null)
		{
			// Keeps an already-loaded image instead of decoding it again, while a slot left null
			// by a failed load is retried.
			if (images[id]==null)
			{
				images[id]=loadImageFile(path);
			}
		}
	}

	/**
	 * Loads each listed id in order; a null ids array throws NullPointerException on ids.length.
	 */
	public static void loadImages(int[] ids)
	{
		for(int i=0;i<ids.length;i++)
		{
			loadImage(ids[i]);
		}
	}//end loadImages

	/**
	 * Each id selects a sheet and its grid of frames; num_horiz and num_vert default to 1 but
	 * every listed case sets them.
	 */
	public static void loadSprites(int[] ids)
	{
		for(int i=0;i<ids.length;i++)
		{
			int id=ids[i];

			String path=null;
			int num_horiz=1;
			int num_vert=1;

			switch(id)
			{
				case 0:path=basePath+"language.png";num_horiz=2;num_vert=3;break;
				case 1:path=basePath+"language_off.png";num_horiz=2;num_vert=3;break;
				case 2:path=basePath+"icons.png";num_horiz=6;num_vert=2;break;
				case 3:path=basePath+"dialog_bg.png";num_horiz=3;num_vert=3;break;
				
				
				case 4:path=basePath+"text_bg.png";num_horiz=3;num_vert=3;break;
				case 5:path=basePath+"arrows.png";num_horiz=4;num_vert=1;break;

				case 6:path=basePath+"hviezdicky_biele.png";num_horiz=3;num_vert=1;break;
				case 7:path=basePath+"mince_zlte.png";num_horiz=5;num_vert=1;break;
				
				case 8:path=basePath+"slots.png";num_horiz=11;num_vert=2;break;
				case 9:path=basePath+"karty.png";num_horiz=17;num_vert=1;break;
				case 10:path=basePath+"cards_black.png";num_horiz=3;num_vert=3;break;
				case 11:path=basePath+"cards_bg.png";num_horiz=3;num_vert=3;break;
				case 12:path=basePath+"cards_bt.png";num_horiz=2;num_vert=2;break;

				case 13:path=basePath+"plus_bt.png";num_horiz=2;num_vert=2;break;
				
				case 14:path=basePath+"lines_bt.png";num_horiz=10;num_vert=2;break;

				case 15:path=basePath+"numbers_bg.png";num_horiz=3;num_vert=1;break;

				case 16:path=basePath+"bonus.png";num_horiz=3;num_vert=2;break;
			}

			if (path!=null)
			{
				if (sprites[id]==null)
				{
					// If the file fails to load, createSprite receives null and returns null, so
					// the slot stays empty and the next call retries.
					sprites[id] = createSprite(loadImageFile(path),num_horiz, num_vert);
				}
			}
		}
	}//end loadSprites


	/**
	 * Clearing a slot lets the next loadSprites call for that id decode the sheet again; unlike
	 * the loaders, an id outside 0..16 throws ArrayIndexOutOfBoundsException here.
	 */
	public static void releaseSprites(int[] ids)
	{
		for(int i=0;i<ids.length;i++)
		{
			sprites[ids[i]]=null;
		}
	}//end releaseSprites



	// glyph set and per-glyph widths are chosen by the font image size
	private static BitmapFont buildFont(Image im)
	{
		// Default glyph list, used for heights 15, 22, 30 and the 751-wide height-20 sheet; it has
		// a second '0' before the space, which the replacement lists for height 11 and the
		// 784-wide sheet do not.
		char chack[] = new char[]{
			'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
			'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','Ě','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß',
			'$','#','&','@','\\','/','€','(',')','%','°','+','=','÷','~','^','.',',',':',';','\'','"','!','?','¡','¿','_','-',
			'0','1','2','3','4','5','6','7','8','9',
			'0',
			' '};

			short[]	addANK = null;
			int type = 0;

			// The sheet height picks the width table and type: 1 for heights 11, 15, 20 and 22, 2
			// for height 30. Any other height, or height 20 with a width other than 751 or 784,
			// leaves addANK null, and the constructor call below then throws NullPointerException.
			switch( im.getHeight() )
			{
				case 11:
					chack = new char[]{
						'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
						'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','Ě','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß',
						'$','#','&','@','\\','/','€','(',')','%','°','+','=','÷','~','^','.',',',':',';','`','“','!','?','¡','¿','_','-',
						'0','1','2','3','4','5','6','7','8','9',
						' '};
					type = 1;
					addANK =  new short[]{
						4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4,
						4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
						4, 3, 4, 4, 5, 5, 5, 5, 4, 4, 5, 2, 2, 5, 2, 5, 3, 5, 5, 3, 1, 1, 1, 1, 2, 3, 1, 4, 1, 3, 3, 3,
						4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 3
					};
					break;

				case 15:
					type = 1;
					addANK =  new short[]{
						5, 5, 5, 5, 4, 4, 5, 5, 2, 4, 5, 5, 7, 5, 5, 5, 5, 5, 5, 6, 5, 5, 9, 5, 6, 5, 5, 5, 5,
						5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 5, 3, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5,
						5, 6, 5, 5, 5, 6, 6, 9, 4, 4, 6, 3, 3, 8, 3, 5, 6, 6, 6, 5, 2, 2, 2, 2, 3, 4, 2, 6, 2, 6, 6, 3,
						5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4
					};
					break;

				// Two height-20 sheets exist, so the width tells them apart and chooses both glyph
				// list and width table.
				case 20:
					if (im.getWidth()==751)
					{

						type = 1;
						addANK =  new short[]{
							9, 7, 7, 8, 8, 8, 6, 9, 5, 4, 9, 8, 10, 9, 7, 8, 7, 9, 7, 8, 9, 9, 11, 8, 8, 7, 9,
							9, 9, 9, 9, 9, 7, 7, 8, 8, 8, 8, 8, 8, 5, 4, 5, 5, 8, 9, 9, 7, 7, 7, 7, 7, 9, 9, 9, 9, 8, 9,
							8, 9, 7, 7, 8, 6, 7, 6, 12, 10, 16, 6, 5, 6, 4, 4, 9, 5, 10, 10, 10, 11, 10, 3, 3, 2, 4, 3,
							6, 2, 5, 2, 6, 9, 5, 6, 4, 6, 5, 6, 6, 5, 6, 6, 6, 5, 5
						};
					}
					else if (im.getWidth()==784)
					{
						chack = new char[]{
							'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
							'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','Ě','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß',
							'$','#','&','@','\\','/','€','(',')','%','°','+','=','÷','~','^','.',',',':',';','\'','"','!','?','¡','¿','_','-',
							'0','1','2','3','4','5','6','7','8','9',
							' '};
						type = 1;
						addANK =  new short[]{
							8, 8, 8, 8, 7, 7, 8, 8, 4, 8, 8, 7, 11, 9, 8, 8, 8, 8, 8, 8, 8, 9, 12, 9, 10, 9, 8,
							8, 8, 8, 8, 8, 8, 8, 7, 7, 7, 7, 7, 5, 5, 6, 6, 7, 9, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
							8, 8, 8, 8, 8, 9, 8, 8, 9, 10, 12, 8, 8, 10, 5, 5, 13, 5, 8, 8, 8, 8, 9, 2, 4, 2, 4, 4, 8,
							2, 8, 2, 8, 9, 6, 8, 5, 9, 8, 9, 8, 8, 7, 8, 8, 4
						};
					}
					break;

				case 22:
					type = 1;
					addANK =  new short[]{
						10, 9, 7, 8, 9, 8, 7, 10, 5, 5, 10, 9, 12, 9, 8, 8, 8, 10, 8, 9, 9, 9, 13, 9, 9, 8, 10,
						10, 10, 10, 10, 10, 8, 8, 8, 9, 9, 9, 9, 8, 5, 5, 5, 6, 9, 10, 10, 8, 8, 8, 7, 8, 9, 10, 10, 9,
						10, 9, 9, 9, 7, 7, 8, 8, 7, 7, 13, 10, 17, 6, 6, 7, 4, 5, 10, 6, 11, 11, 12, 13, 11, 3, 4, 3, 4,
						4, 7, 3, 7, 3, 7, 10, 5, 7, 5, 6, 7, 6, 7, 6, 7, 6, 6, 7, 5, 6
					};
					break;

				case 30:
					type = 2;
					addANK =  new short[]{
						13, 11, 10, 12, 11, 11, 9, 12, 6, 7, 13, 11, 15, 13, 10, 11, 10, 13, 10, 11, 13, 11,
						17, 12, 12, 10, 13, 13, 13, 13, 13, 13, 10, 10, 11, 12, 11, 11, 11, 11, 7, 7, 7, 7, 11, 13, 12,
						10, 10, 10, 10, 10, 12, 12, 13, 13, 12, 12, 13, 13, 10, 9, 11, 11, 10, 9, 17, 14, 22, 8, 8, 10,
						5, 6, 12, 8, 15, 15, 15, 17, 14, 4, 5, 3, 4, 5, 8, 3, 8, 4, 8, 13, 7, 9, 5, 8, 8, 8, 8, 8, 8, 8,
						9, 9, 5, 7
					};
					break;
			}


			// Besides the full width table, its last entry is passed on its own as the fifth
			// argument.
			return new BitmapFont(im, chack, addANK,type,addANK[addANK.length-1]);
	}


	/**
	 * Builds a font of ten digits plus space in which every glyph has the same width, set by
	 * height: height 16 gives eleven entries of 9. Type is 0 except for height 5, which uses type
	 * 1; any unlisted height leaves addANK null and the final line throws NullPointerException.
	 */
	private static BitmapFont buildNumberFont(Image im)
	{
		char chack[] = new char[]{
			'0','1','2','3','4','5','6','7','8','9',
			' '};
			int type = 0;

			short[]	addANK = null;

			switch( im.getHeight() )
			{
				case 22:
					type = 0;
					addANK = new short[11];
					for(int i=0;i<addANK.length;i++)
					{
						addANK[i] = 12;
					}
					break;
				case 16:
					type = 0;
					addANK = new short[11];
					for(int i=0;i<addANK.length;i++)
					{
						addANK[i] = 9;
					}
					break;
				case 15:
					type = 0;
					addANK = new short[11];
					for(int i=0;i<addANK.length;i++)
					{
						addANK[i] = 8;
					}
					break;
				case 11:
					type = 0;
					addANK = new short[11];
					for(int i=0;i<addANK.length;i++)
					{
						addANK[i] = 6;
					}
					break;
				case 5:
					type = 1;
					addANK = new short[11];
					for(int i=0;i<addANK.length;i++)
					{
						addANK[i] = 4;
					}
					break;
			}


		return new BitmapFont(im, chack, addANK,type,addANK[addANK.length-1]);
	}

	/**
	 * Skips ids whose font slot is already filled; an id outside 0..4 throws
	 * ArrayIndexOutOfBoundsException on that check. A failed image leaves the slot null for a
	 * later retry.
	 */
	public static void loadFonts(int[] ids)
	{
		for(int i=0;i<ids.length;i++)
		{
			int id=ids[i];

			if (fonts[id]==null)
			{
				Image img=null;
				switch(id)
				{
					case 0:
					
						img=loadImageFile(basePath+"font_white.png");
						if (img!=null){fonts[id]=buildFont(img);}
						break;
					case 1:
						img=loadImageFile(basePath+"font_black.png");
						if (img!=null){fonts[id]=buildFont(img);}
						break;
					case 2:

						// Ids 2 and 3 prefer their alternate sheet and fall back to the base white
						// or black sheet, so slot 2 can hold a font built from the same image as
						// slot 0.
						img=loadImageFile(basePath+"font_white_2.png");						
						if (img!=null)fonts[id]=buildFont(img);
						else
						{							
							img=loadImageFile(basePath+"font_white.png");
							if (img!=null){fonts[id]=buildFont(img);}
						}
						break;
					case 3:						
						img=loadImageFile(basePath+"font_black_2.png");
						if (img!=null)fonts[id]=buildFont(img);
						else
						{
							img=loadImageFile(basePath+"font_black.png");
							if (img!=null){fonts[id]=buildFont(img);}
						}
						break;
					case 4:
						// The digit sheet uses buildNumberFont, so its height must be one of 22,
						// 16, 15, 11 or 5.
						img=loadImageFile(basePath+"numbers.png");
						if (img!=null){fonts[id]=buildNumberFont(img);}
						break;
				}//end switch
			}
		}//end for
	}//end loadFonts

	
	/**
	 * Stays "/" until setLanguage runs, so loading a table before that reads "/m.csr".
	 */
	private static String langPath="/";
	public static String language="";

	/**
	 * For a code such as "sk" the table folder becomes "/lang/sk/"; the code is stored unchanged
	 * in language.
	 */
	public static void setLanguage(String lang)
	{
		language=lang;
		langPath="/lang/"+lang+"/";
	}

	public static LangTable[] langTables=new LangTable[1];
	/**
	 * langTableId is not used: every call builds a new table from langPath plus "m.csr", passing
	 * Main.instance, and replaces slot 0.
	 */
	public static void loadLangTable(int langTableId)
	{
		String path=langPath+"m.csr";
		langTables[0]=new LangTable(Main.instance,path);
	}


}//end class
