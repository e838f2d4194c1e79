/*
 * Loads game images, sprite strips, bitmap fonts and a text resource on demand and caches them in
 * static arrays indexed by small integer IDs. Each load method maps its ID through a switch to a
 * file under basePath and loads only when the slot is still empty, so repeated calls cost nothing;
 * an ID with no case leaves its slot untouched. Sprites are made by cutting one image into equal
 * frames, and fonts choose their glyph and width tables from the height of the font image.
 * setLanguage must run before loadTextResource, or the text file is read from the root path.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;
import sk.minotra.text.TextResource;

public final class ResourceCache
{
    /**
     * Prefix for every image path built below; the default "/" means the files are looked up at
     * the root of the resources.
     */
    private static String basePath="/";
    /**
     * Slot i holds the image for loadImage(i), or null if it was never loaded or failed to load.
     */
    public static Image[] images=new Image[24];
    /**
     * Slot i holds the sprite for loadSprite(i); releaseSprites sets slots back to null.
     */
    public static Sprite[] sprites=new Sprite[40];
    /**
     * Only IDs 0 to 2 have cases in loadFont.
     */
    public static BitmapFont[] fonts=new BitmapFont[3];
    /**
     * Directory of the current language's text files, rebuilt by setLanguage.
     */
    private static String langPath="/";
    
    public static String language="";
    
    /**
     * Single slot; loadTextResource always writes index 0, whatever ID it is given.
     */
    public static TextResource[] rs=new TextResource[1];
     
    /**
     * Any Throwable from loading is swallowed, so the caller gets null on failure and must check
     * for it; the path, and "null" on failure, are printed to standard output.
     */
    private static Image createImage(String path)
    {
        Image im=null;
        try
        {
        	System.out.println(path);
            im=Image.createImage(path);
        }
        catch (Throwable th)
        {
        	
        }
        
        if (im==null)
        	System.out.println("null");
        
        return im;
    }    
    
    /**
     * The frame size is found by integer division, e.g. a 320 px wide strip with 16 columns gives
     * 20 px frames. A null image makes getWidth throw, and the exception is caught, so the result
     * is null.
     */
    private static Sprite createSprite(Image image,int numColumns,int numRows)
    {
        Sprite ret=null;
        try
        {
            // The MIDP Sprite constructor rejects frame sizes that do not divide the image
            // exactly; that exception is also caught and turned into null.
            ret=new Sprite(image, image.getWidth()/numColumns, image.getHeight()/numRows);
        }
        catch (Exception ex)
        {
            ret=null;
        }
        return ret;
    }
    
    /**
     * IDs with no case here, such as 1, 2 or 7, leave path null and do nothing.
     */
    public static void loadImage(int ID)
    {
        String path=null;
        switch (ID)
        {
        	case 0: path=basePath+"rot.png";break;
        	case 3:path=basePath+"logovelke_hnede.png";break;
        	case 4:path=basePath+"slotmachine2.png";break;
        	case 5:path=basePath+"pozadie.png";break;
        	case 6:path=basePath+"bubon.png";break;
        	case 8:path=basePath+"pozadie_prekartu.png";break;
        	case 9:path=basePath+"minca.png";break;
        	case 11:path=basePath+"paylines_chlieviky.png";break;
        	case 12:path=basePath+"krizik.png";break;
        	case 14:path=basePath+"chlievik_paytable.png";break;
        	case 15:path=basePath+"chlievik_paytable_dlhy.png";break;
        	case 16: path=basePath+"bg-shadow.png";break;
        	case 18: path=basePath+"okienko_male.png";break;
        	case 19: path=basePath+"okienko_velke.png";break;
        	case 21: path=basePath+"smajlik_smutny.png";break;
        	case 22: path=basePath+"paylines_zelena.png";break;
        	
        }
        // A failed load stores null, so a later call with the same ID tries the file again.
        if (path!=null)
            if (images[ID]==null)
                images[ID]=createImage(path);
    }
    
    /**
     * Loads each listed ID in order; an ID that is already cached is skipped inside loadImage.
     */
    public static void loadImages(int[] ids)
    {
        for (int i=0;i<ids.length;i++)
            loadImage(ids[i]);
    }
        
    public static void loadSprite(int ID)
    {
        String path=null;
        // Defaults of one column and one row make the frame the whole image, but every case sets
        // its own grid.
        int cols=1;
        int rows=1;
        switch (ID)
        {
            case 0: path=basePath+"vlajky.png";cols=12;rows=1;break;
            case 1: path=basePath+"tlacitka.png";cols=16;rows=1;break;            
            case 3: path=basePath+"tabulka.png";cols=3;rows=3;break;            
            case 4: path=basePath+"black.png";cols=4;rows=1;break;            
            case 5: path=basePath+"red.png";cols=4;rows=1;break;            
            case 6: path=basePath+"minus.png";cols=4;rows=1;break;            
            case 7: path=basePath+"plus.png";cols=4;rows=1;break;            
            case 8: path=basePath+"line_takewin.png";cols=4;rows=1;break;            
            case 9: path=basePath+"spin.png";cols=4;rows=1;break;            
            case 10: path=basePath+"hold.png";cols=2;rows=1;break;            
            case 11: path=basePath+"pauza.png";cols=2;rows=1;break;            
            case 13: path=basePath+"hviezdicky_biele.png";cols=3;rows=1;break;            
            case 14: path=basePath+"mince_zlte.png";cols=5;rows=1;break;            
            case 16: path=basePath+"label.png";cols=2;rows=1;break;            
            case 17: path=basePath+"label_btn.png";cols=2;rows=1;break;            
            case 18: path=basePath+"label_arc.png";cols=2;rows=1;break;            
            case 20: path=basePath+"truhlice_otvorene.png";cols=5;rows=1;break;            
            case 21: path=basePath+"truhlica_sa_otvara.png";cols=4;rows=1;break;            
            case 22: path=basePath+"ovocie_sprite.png";cols=22;rows=1;break;            
            case 23: path=basePath+"cisla.png";cols=9;rows=1;break;            
            case 24: 
            	path=basePath+"cisla_vpravo.png";
            	// screens smaller than 240x320 use the plain digit strip
            	if (GameView.width<240 || GameView.height<320)
            		path=basePath+"cisla.png";
            	cols=9;rows=1;
            	break;            
            case 25: path=basePath+"paytable_ovocie.png";cols=11;rows=1;break;            
            case 26: path=basePath+"karty.png";cols=17;rows=1;break;            
            case 27: path=basePath+"selector_label.png";cols=2;rows=1;break;            
            case 28: path=basePath+"selector_hold.png";cols=2;rows=1;break;            
            case 29: path=basePath+"selector_line_takewin.png";cols=2;rows=1;break;            
            case 31: path=basePath+"selector_red_minus.png";cols=2;rows=1;break;            
            case 32: path=basePath+"selector_spin.png";cols=2;rows=1;break;   
            case 34: path=basePath+"selector_truhlice.png";cols=2;rows=1;break;  
            case 35: path=basePath+"win.png";cols=2;rows=1;break;  
            case 36: path=basePath+"greatwin.png";cols=2;rows=1;break;  
            case 37: path=basePath+"jackpot.png";cols=2;rows=1;break;  
            case 38: path=basePath+"label_btn_long.png";cols=2;rows=1;break;  
            case 39: path=basePath+"cisla_siska.png";cols=10;rows=1;break;  
                                           
        }
        // A missing file gives a null image, createSprite then returns null, and the slot stays
        // empty, so it can be loaded again later.
        if (path!=null)
            if (sprites[ID]==null)
                sprites[ID]=createSprite(createImage(path),cols,rows);
    }
    
    public static void loadSprites(int[] ids)
    {
        for (int i=0;i<ids.length;i++)
            loadSprite(ids[i]);
    }
    
    /**
     * Only the sprite references are dropped; the next loadSprite for these IDs reads the file
     * again.
     */
    public static void releaseSprites(int[] ids)
    {
        for (int i=0;i<ids.length;i++)
            sprites[ids[i]]=null;
    }
    
    // glyph set and widths are chosen by the font image height; the last width is the space width
    private static  BitmapFont buildWideFont(Image image)
    	{
    		 // A height other than 11, 13, 22 or 25 leaves widths null, and the return line then
    		 // throws a NullPointerException.
    		 char[] chars=null;
    		 short[] widths=null;
    		 int kerning=0;
    		 switch (image.getHeight())
    		 {
    		 	// The 11 px set has uppercase letters only, with accented capitals, punctuation,
    		 	// digits and space; one pixel of kerning.
    		 	case 11:
    		 		chars=new char[]{	'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    				    				'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','Ě','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß',
    				    				'$','#','&','@','*','\\','/','€','(',')','%','°','+','=','÷','~','^','.',',',':',';','\'','"','!','?','¡','¿','_','-',
    				    				'0','1','2','3','4','5','6','7','8','9',' '};
   		 				kerning=1;
    		 				 			
    		 		widths=new short[]{4,4,4,4,3,3,4,4,1,4,4,3,5,4,4,4,4,4,4,3,4,5,5,5,4,4,4,4,4,
    		 						   4,4,4,4,4,4,3,3,3,3,3,2,2,3,3,3,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,
    		 						   4,3,4,4,5,5,5,5,5,4,4,5,2,2,5,2,5,3,5,5,3,1,1,1,1,2,3,1,4,1,3,3,
    		 						   3,4,2,4,4,4,4,4,4,4,4,3};
    		 		break;
    		 	// The 13 px set is the only one here with lowercase letters.
    		 	case 13:
    		 		chars=new char[]{	'A','Æ','B','C','D','Đ','E','F','G','H','I','J','K','L','M','N','O','Ø','P','Þ','Q','R','S','T','U','V','W','X','Y','Z',
							    		'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ñ','Ň','Ó','Ò','Ö','Ô','Õ','Ř','Š','Ť','Ů','Ú','Ù','Ü','Ý','Ÿ','Ž',
							    		'a','æ','b','c','d','đ','e','f','g','h','i','j','k','l','m','n','o','ø','p','þ','q','r','s','ß','t','u','v','w','x','y','z',
							    		'á','à','ä','å','â','ã','ç','č','ď','é','è','ë','ê','í','ì','ï','î','ľ','ñ','ň','ó','ò','ö','ô','õ','ř','š','ť','ů','ú','ù','ü','ý','ÿ','ž',
							    		'0','1','2','3','4','5','6','7','8','9','=','+','/','\\','(',')','<','>','-',',','.',':','!','?','¡','¿','\'',' '};
   										kerning=1;
					widths=new short[]{7,9,5,5,5,6,5,4,6,5,1,4,6,5,7,5,6,6,5,5,6,5,5,5,5,7,9,7,7,
									   6,7,7,7,7,7,7,5,5,5,5,5,5,5,2,2,3,3,4,5,5,6,6,6,6,6,5,5,5,5,5,5,
									   5,7,7,6,4,7,4,4,4,5,4,3,4,4,1,2,4,1,7,4,4,4,4,4,4,2,4,5,3,4,5,7,
									   5,5,5,4,4,4,4,4,4,4,4,6,4,4,4,4,2,2,3,3,3,4,4,4,4,4,4,4,3,4,4,4,
									   4,4,4,5,5,5,5,3,5,5,6,5,5,5,5,5,5,6,3,3,3,3,4,4,3,1,1,1,1,6,1,4,
									   1,5};
    		 	
    		 		break;
    		 	
    		 	// Heights 22 and 25 share one glyph table; the if below picks the matching widths
    		 	// and kerning for each height.
    		 	case 22:
			 	case 25:
	     		chars=new char[]{	'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','W','V','X','Y','Z',
    											'Æ','Ç','Á','À','Ä','Å','Â','Ã','Ç','É','È','Ë','Ê','Í','Ì','Ï','Î','Ñ','Ó','Ò','Ö','Ô','Õ','Ù','Ú','Ü','Û','Ý',				    				
    						   					'?','!','¿','¡',
    						   					
    				    				'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','Ě','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß',
    				    				'$','#','&','@','*','\\','\\','/','€','(',')','%','°','+','=','÷','~','^','.',',',':',';','\'','"','!','?','¡','¿','_','-',
    				    				'0','1','2','3','4','5','6','7','8','9',' '};
	    			if (image.getHeight()==25)
	    			{
    						kerning=2;
    		 		widths=new short[]{6,7,7,6,5,6,7,7,3,6,7,6,8,6,6,7,7,6,6,6,6,10,7,7,6,6,9,7,6,
    		 						   7,6,6,7,6,6,6,6,5,5,3,3,5,4,7,7,6,6,7,7,6,6,7,7,6,6,3,7,3,7,6,7,
    		 						   6,7,7,6,6,6,6,6,5,5,6,4,4,5,4,6,6,6,7,7,6,6,7,7,6,7,7,7,7,6,6,6,
    		 						   6,6,6,6,6,8,8,7,6,6,7,7,10,4,5,7,5,6,6,10,8,5,3,2,2,2,3,7,2,6,4,
    		 						   6,5,4,7,4,7,6,7,7,6,6,7,7,6};
	    			}
    					else	
    					{
    					kerning=1;
    		 		widths=new short[]{5,6,6,5,5,5,5,6,3,6,6,5,7,6,6,5,6,6,6,5,6,9,6,6,6,6,8,5,6,
    		 						   5,6,6,6,6,5,5,5,4,5,4,3,4,4,6,6,6,5,6,6,5,6,6,6,6,6,3,6,2,6,5,6,
    		 						   5,6,5,6,6,5,5,5,5,5,5,3,3,5,4,5,6,6,6,6,6,5,6,6,5,5,6,5,6,6,6,6,
    		 						   6,6,6,6,5,7,7,6,6,6,6,6,10,4,4,6,6,6,5,9,8,4,2,3,3,2,3,8,3,5,3,5,
    		 						   5,4,5,4,6,6,6,5,6,5,6,6,5};
    					}
    		 		break;

    		 }
    		
    		 // Because space is the final glyph in each table, the last width serves as the space
    		 // width.
    		 return new BitmapFont(image,chars,widths,kerning,widths[widths.length-1]);
    	}
    	
    	/**
    	 * Glyphs are the ten digits plus space, and the widths are again chosen by image height.
    	 */
    	private static  BitmapFont buildNumberFont(Image image)
    	{
    		char[] chars=new char[]{'0','1','2','3','4','5','6','7','8','9',' '};
    		 short[] widths=null;
    		 int kerning=0; 
    		 switch (image.getHeight())
    		 {
    		 	// An 18 px high strip is monospaced: every glyph, space included, is 14 px wide
    		 	// with no kerning.
    		 	case 18:
    		 		kerning=0;
    		 		widths=new short[11];
    		 		for (int i=0;i<widths.length;i++)
    		 			widths[i]=14;
    		 		break;
    		 	// A 13 px strip is also monospaced, at 10 px per glyph.
    		 	case 13:
    		 		kerning=0;
    		 		widths=new short[11];
    		 		for (int i=0;i<widths.length;i++)
    		 			widths[i]=10;
    		 		break;
    		 	// The 5 px strip is proportional: '1' and space are 2 px, '7' is 3 px, the other
    		 	// digits are 4 px, with 1 px of kerning.
    		 	case 5: {
    		 		kerning=1; 
    		 		widths=new short[]{4,2,4,4,4,4,4,3,4,4,2};
    		 		break; 
    		 	}
    		 		
    		 	 		
    		 }
    		 // Heights other than 18, 13 and 5 leave widths null and throw here.
    		 return new BitmapFont(image,chars,widths,kerning,widths[widths.length-1]);
    	}    
    
    public static  void loadFont(int ID)
    {
    	// An ID of 3 or more throws ArrayIndexOutOfBoundsException at this check, before the
    	// switch is reached.
    	if (fonts[ID]!=null)
    		return;
        Image im=null;
        switch (ID)
        {
	        case 0:
	        	 // The image is assigned inside the condition, so a failed load leaves the slot
	        	 // null and a later call can retry.
	        	 if ((im=createImage(basePath+"fontSvetly.png"))!=null)
	        	 	fonts[ID]=buildWideFont(im);
	        	 break;
	        case 1:
	        	 if ((im=createImage(basePath+"fontStredny.png"))!=null)
	        	 	fonts[ID]=buildWideFont(im);
	        	 break;
	        
	        case 2:
	        	 // Font 2 uses the digits-only builder; fonts 0 and 1 use the wide builder.
	        	 if ((im=createImage(basePath+"fontNumbers.png"))!=null)
	        	 	fonts[ID]=buildNumberFont(im);
	        	 break;
        }
    }
    
    /**
     * Loads each listed font ID in order; fonts already built are kept as they are.
     */
    public static  void loadFonts(int[] ids)
    {
        for (int i=0;i<ids.length;i++)
            loadFont(ids[i]);
    }
    
    /**
     * For example, "sk" gives langPath "/lang/sk/".
     */
    public static void setLanguage(String lang)
    {
    	language=lang;
    	langPath="/lang/"+language+"/";
    }
    
    /**
     * The ID is ignored, and a new TextResource replaces rs[0] on every call, with no cache check.
     */
    public static void loadTextResource(int ID)
    {
        // With language "sk" this reads "/lang/sk/m.csr"; before any setLanguage call it reads
        // "/m.csr".
        String path=langPath+"m.csr";
    	rs[0]=new TextResource(TextSource.instance, path);
    }
    
}
