/*
 * Runs a drink-recipe browser on a MIDP display. The constructor loads strings, the drink table,
 * the stored favourites and three bitmap fonts, then shows a Display2 whose root widget reports
 * back to onEvent. onEvent builds each screen when its trigger arrives: the category list, a
 * drink's info page, the instructions and the yes/no or ok dialogs. Each is pushed with
 * display.show and left with display.pop. Images and sprites sit in static fields filled on first
 * use, so later screens and instances reuse them. Favourite flags live on the Drink objects and
 * pass through a LevelLoader, which calls load and save back.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.text.ResourceStrings;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.layer.ColorLayer;
import sk.minotra.ui.text.TextBuilder;

/**
 * Builds every screen and dialog, and routes all UI events by the id of their source item. Item
 * ids are unique within a screen and are looked up again with findChildById.
 */
public final class DrinkMenu implements EventListener, Persistable
{
	// string ids of the drink categories; 10 lists all drinks, 15 the favourites
	private static final int[] drinkSizeIds = 
	{
		10, 12, 13, 14, 17, 11, 15
	};
	
	/**
	 * Built by initDrinks. Each entry's selected flag is the favourite state that load, save,
	 * fillDrinkList and the dialog handlers read or write.
	 */
	private Drink[] drinks;
	/**
	 * Placeholder row shown when a category has no drinks. It is not in drinks, so it is never
	 * listed by category and never stored.
	 */
	private Drink emptyDrink;

	private MIDlet midlet = null;
	/**
	 * Screen stack shared by every handler. Builders push screens onto it, the back and dialog
	 * buttons pop them, and display.getCurrent and findById read the screens on it.
	 */
	private Display2 display = null;
	/**
	 * Texts are looked up by number, for example category titles through drinkSizeIds, dialog
	 * questions 30 to 32 and confirmations 51 and 52.
	 */
	private ResourceStrings strings;	
	/**
	 * Static, yet every new DrinkMenu replaces it. The quit path in case 23 saves through
	 * whichever loader was made last.
	 */
	private static LevelLoader config;
	
	// resources
	private static String fireImagePath = "/f1.png";
	/**
	 * Font sheets: fireFont1 draws list rows, fireFont2 the selected row, and fireFont3 the title
	 * bars.
	 */
	private static String fireImagePath2 = "/f2.png";
	private static String fireImagePath3 = "/f3.png";
	/**
	 * Cached across instances; the constructor loads each one only while it is still null.
	 */
	private static Image fireImage1;
	private static Image fireImage2;
	private static Image fireImage3;
	
	/**
	 * Header and footer art. Their heights fix where the title bar, the scrolling area and the
	 * soft buttons go on every screen.
	 */
	private static Image topImage;
	private static Image bottomImage;
	
	private static Image instrImage;
	private static Image quitImage;
	private static Image backImage;
	
	/**
	 * Title and dialog backgrounds. createSprite cuts the title images into three frames side by
	 * side and the dialog image into a 3 by 3 grid.
	 */
	private static Image titleImage;
	private static Image title2Image;
	private static Image dialogImage;
	private static Image yesImage;
	private static Image noImage;
	
	/**
	 * Scrollbar track and thumb art, shared by all three scrolling screens.
	 */
	private static Image scrollbarImage;
	private static Image scrollImage;
	
	/**
	 * Sprites cut from the images above. Each is made once, on first need, and then reused.
	 */
	private static Sprite scrollSprite;
	private static Sprite titleSprite;
	private static Sprite title2Sprite;
	private static Sprite dialogSprite;
	private static Sprite yesSprite;
	private static Sprite noSprite;
	
	/**
	 * The three fonts share the glyph table below and differ only in their sheet.
	 */
	private static BitmapFont fireFont1;
	private static BitmapFont fireFont2;
	private static BitmapFont fireFont3;
	
	/**
	 * Glyphs in sheet order: capitals, digits, '-', '.' and six accented capitals, 44 in all.
	 * There are no lower-case glyphs, which is why initDrinks upper-cases the names.
	 */
	private static char[] letters =
		{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.', 'Š', 'Ľ', 'É', 'Ú', 'Ó', 'Í'};
	
	/**
	 * One width per glyph, in the same order as letters. Both arrays hold 44 entries and must stay
	 * in step when either changes.
	 */
	private static short[] letterWidths = 
		{9, 7, 7, 8, 7, 7, 7, 7, 4, 6, 8, 6, 9, 8, 8, 6, 7, 7, 6, 7, 8, 8, 10, 8, 8, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 2, 6, 6, 7, 8, 7, 5};
		
	/**
	 * Set by the drink list's event type 13 and cleared by the main menu container (id 1) on its
	 * next event. That event moves the scrollbar to the list's current offset.
	 */
	private boolean refreshPending = false;
	
	/**
	 * Fills drinks and emptyDrink. In each Drink, the int array lists the category ids matched
	 * against drinkSizeIds values in fillDrinkList. An entry can sit in several categories, such
	 * as {12, 11}.
	 */
	private void initDrinks()
	{
		// The position of each drink in this array is its identity: fillDrinkList gives entry i
		// the id 10001 + i, the info screen turns that back into an index with drinkId - 10001,
		// and load and save store one flag per position. Inserting, removing or
		// reordering entries shifts every id and makes stored favourites land on other drinks.
		drinks = new Drink[]
		{
			new Drink("Allegria", 10051, "/d_Allegria.png", new int[] {17}, false),
			new Drink("B-52", 10031, "/d_B52.png", new int[] {14}, false),
			new Drink("Banane Milksha.", "Banane Milk.", 10052, "/d_BananeMilkshake.png", new int[] {17}, false),
			new Drink("Bloody Mary", 10001, "/d_BloodyMary.png", new int[] {13}, false),
			new Drink("Blow Job", 10032, "/d_BlowJob.png", new int[] {14}, false),
			new Drink("Blue Hawaiian", 10002, "/d_BlueHawaiian.png", new int[] {12, 11}, false),
			new Drink("Blue Lagoon", 10003, "/d_BlueLagoon.png", new int[] {12}, false),
			new Drink("Blue Moon", 10004, "/d_BlueMoon.png", new int[] {12}, false),
			new Drink("Body Shot", 10033, "/d_BodyShot.png", new int[] {14}, false),
			new Drink("Buttery Nipple", 10034, "/d_ButteryNipple.png", new int[] {14, 11}, false),
			new Drink("Caipirinha", 10005, "/d_Caipirinha.png", new int[] {13}, false),
			new Drink("Caribou Lou", 10006, "/d_CaribouLou.png", new int[] {12}, false),
			new Drink("Chocolate Cake", "Chocola. Cake", 10035, "/d_ChocolateCake.png", new int[] {14}, false),
			new Drink("Coco Choco", 10036, "/d_CocoChoco.png", new int[] {17, 11}, false),
			new Drink("Coconut Kiss", 10053, "/d_CoconutKiss.png", new int[] {17}, false),
			new Drink("Cosmopolitan", 10007, "/d_Cosmopolitan.png", new int[] {13}, false),
			new Drink("Crispy Crunch", 10037, "/d_CrispyCrunch.png", new int[] {14}, false),
			new Drink("Daiquiri", 10008, "/d_Daiquiri.png", new int[] {13}, false),
			new Drink("Dead Nazi", 10038, "/d_DeadNazi.png", new int[] {14}, false),
			new Drink("Fat Frog", 10009, "/d_FatFrog.png", new int[] {12}, false),
			new Drink("Flami.  Dr. Pepper", "Fla. Dr. Pepper", 10048, "/d_FlamingDrPepper.png", new int[] {14}, false),
			new Drink("Four Horsemen", 10039, "/d_FourHorsemen.png", new int[] {14}, false),
			new Drink("French Martini", 10010, "/d_FrenchMartini.png", new int[] {13}, false),
			new Drink("Grateful Dead", 10011, "/d_GratefulDead.png", new int[] {12}, false),
			new Drink("Honeymoon", 10056, "/d_Honeymoon.png", new int[] {17}, false),
			new Drink("Hot Chocolate", 10055, "/d_HotChocolate.png", new int[] {17}, false),
			new Drink("Ice Bomb", 10012, "/d_IceBomb.png", new int[] {12}, false),
			new Drink("Irish Car Bomb", 10040, "/d_IrishCarBomb.png", new int[] {14}, false),
			new Drink("Jager Bomb", 10041, "/d_JagerBomb.png", new int[] {14}, false),
			new Drink("Jello Shots", 10042, "/d_JelloShots.png", new int[] {14}, false),
			new Drink("Kamikazie", 10043, "/d_Kamikazie.png", new int[] {14}, false),
			new Drink("Lava Flow", 10013, "/d_LavaFlow.png", new int[] {12, 11}, false),
			new Drink("Lemon Drop", 10044, "/d_LemonDrop.png", new int[] {14}, false),
			new Drink("Liquid Cocaine", 10045, "/d_LiquidCocaine.png", new int[] {14}, false),
			new Drink("Long Is. Iced Tea", "Long Island I.", 10023, "/d_LongIslandIcedTea.png", new int[] {12}, false),
			new Drink("Mai Tai", 10014, "/d_MaiTai.png", new int[] {12}, false),
			new Drink("Manhattan", 10015, "/d_Manhattan.png", new int[] {13}, false),
			new Drink("Margarita", 10016, "/d_Margarita.png", new int[] {13}, false),
			new Drink("Martini", 10017, "/d_Martini.png", new int[] {13}, false),
			new Drink("Miami Vice", 10018, "/d_MiamiVice.png", new int[] {13}, false),
			new Drink("Midori Sour", 10019, "/d_MidoriSour.png", new int[] {12}, false),
			new Drink("Mimosa", 10020, "/d_Mimosa.png", new int[] {12}, false),
			new Drink("Mind Eraser", 10046, "/d_MindEraser.png", new int[] {14}, false),
			new Drink("Mojito", 10021, "/d_Mojito.png", new int[] {12}, false),
			new Drink("Mountain Breeze", "Mount. Breeze", 10022, "/d_MountainBreeze.png", new int[] {12}, false),
			new Drink("Painkiller", 10024, "/d_Painkiller.png", new int[] {13}, false),
			new Drink("Pina Colada", 10025, "/d_PinaColada.png", new int[] {12, 11}, false),
			new Drink("Polar Bear", 10047, "/d_PolarBear.png", new int[] {14}, false),
			new Drink("Purple Hooter", 10049, "/d_PurpleHooter.png", new int[] {14}, false),
			new Drink("Safe Sex on the.", "Safe Sex on ..", 10054, "/d_SafeSexOnTheBeach.png", new int[] {17}, false),
			new Drink("Scooby Snack", 10050, "/d_ScoobySnack.png", new int[] {14, 11}, false),
			new Drink("Screwdriver", 10026, "/d_Screwdriver.png", new int[] {12}, false),
			new Drink("Sex on the beach", "Sex on the bea.", 10027, "/d_SexOnTheBeach.png", new int[] {12}, false),
			new Drink("Singapore Sling", "Singapo. Sling", 10028, "/d_SingaporeSling.png", new int[] {12}, false),
			new Drink("Tequila Sunrise", "Tequila Sunri.", 10029, "/d_TequilaSunrise.png", new int[] {12}, false),
			new Drink("Virgin Mary", 10057, "/d_VirginMary.png", new int[] {17}, false),
			new Drink("White Russian", 10030, "/d_WhiteRussian.png", new int[] {13, 11}, false),
		};
		
		// Built after the table because its name comes from string 16. Its id 10000 is below every
		// list id that fillDrinkList hands out.
		emptyDrink = new Drink(strings.get(16), 10000, "/empty.png", new int[] {-1}, false);
		
		// Both names are upper-cased so that every character can be found in the capital-only
		// glyph table.
		for (int i = 0; i < drinks.length; i++)
		{
			drinks[i].name = drinks[i].name.toUpperCase();
			drinks[i].shortName = drinks[i].shortName.toUpperCase();
		}
	}
	
	/**
	 * Order matters here. strings must exist before initDrinks, drinks before the loader reads
	 * into it, and fireFont1 before fireFont3 takes its height.
	 */
	public DrinkMenu(MIDlet midlet)
	{
		this.midlet = midlet;
		
		// Every text in the UI is read from this resource by number.
		strings = new ResourceStrings(midlet, "/drinks/g.csr");
		// The root gets id 0 and this object as its listener. Case 0 of onEvent therefore builds
		// the main menu when the root reports event type 21.
		display = new Display2(new ColorLayer());
		display.getRoot().setId(0);
		display.getRoot().setListener(this);
		
		// The drinks array has to exist before the config is created or loaded, because load
		// and save walk it. initDrinks also needs strings, which is set above.
		initDrinks();
				
		// The loader is given this object as its Persistable, so it calls load and save below with
		// the stored stream.
		config = new LevelLoader("drinks.conf", this);
		
		// If nothing stored can be read, create is called. The favourite flags then keep whatever
		// the Drink constructors gave them.
		if (config.load() == false)
		{
			config.create();
		}
		
		// setup static resources
		if (fireImage1 == null)
			fireImage1 = loadImage(fireImagePath);
		
		fireFont1 = new BitmapFont(fireImage1, letters, letterWidths, 0, 5);
	
		if (fireImage2 == null)
			fireImage2 = loadImage(fireImagePath2);
		
		fireFont2 = new BitmapFont(fireImage2, letters, letterWidths, 0, 5);
	
		if (fireImage3 == null)
			fireImage3 = loadImage(fireImagePath3);
		
		fireFont3 = new BitmapFont(fireImage3, letters, letterWidths, 0, 5);
		// The title font is sized from fireFont1's height minus 3. For example, a 20 px list font
		// gives 17 px titles.
		fireFont3.setHeight(fireFont1.getHeight() - 3);
		
		// Only the root is shown here; the main menu is built later in case 0.
		Display.getDisplay(midlet).setCurrent(display);
	}
	
	/**
	 * Puts the same Display2 back on screen, with whatever screen was on top of its stack.
	 */
	public final void showMenu()
	{
		Display.getDisplay(midlet).setCurrent(display);
	}
	
	/**
	 * Any Throwable from Image.createImage, such as a missing resource or an undecodable file, is
	 * swallowed and null is returned. Callers that read the size of the result need the image to
	 * exist.
	 */
	private static Image loadImage(String path)
	{
		Image resultImage = null;
		
		try
		{
			resultImage = Image.createImage(path);
		}
		catch (Throwable e)
		{
		}
		
		return resultImage;
	}
	
	/**
	 * Cuts image into a grid of equal frames. For example, a 90x30 image with 3 columns and 1 row
	 * gives 30x30 frames. A null image, a zero count (ArithmeticException) or a size that is not a
	 * whole multiple (Sprite throws IllegalArgumentException) all end in null.
	 */
	private static Sprite createSprite(Image image, int columns, int rows)
	{
		Sprite resultSprite = null;
		
		try
		{
			int width = image.getWidth() / columns;
			int height = image.getHeight() / rows;
			
			resultSprite = new Sprite(image, width, height);
		}
		catch (Exception e)
		{
		}
		
		return resultSprite;
	}
	
	/**
	 * Each case acts only on specific event types and returns. Every other event leaves the switch
	 * and is dropped. Handlers find sibling widgets through getParent().findChildById or
	 * display.findById, so the ids set while a screen is built are the contract between builders
	 * and handlers. Reusing an id on one screen would route events to the wrong case.
	 */
	public final void onEvent(CommandEvent event)
	{
		switch (event.getSource().getId())
		{
			/*
			 * Root: build the main menu
			 */
			case 0:
				// The main menu is built only on event type 21. Type 18 falls back to
				// Display2.hasSizeChanged.
				if (event.getType() == 21)
				{
					Display2 menuDisplay = display;
					
					ColorLayer menuLayer = new ColorLayer();
					menuLayer.setColor(0x3E005E);
					
					// Main menu root with id 1, drawing on the root's Graphics. Its own events
					// come to case 1, which uses them to apply a pending scroll refresh.
					RootWidget menuContainer = new RootWidget(menuLayer, menuDisplay.getRoot().getGraphics());
					menuContainer.setId(1);
					menuContainer.setListener(this);
					menuContainer.setTarget(this);
					
					ContentRenderer menuFont = new ContentRenderer();
					menuFont.setFont(Font.getDefaultFont());
					
					// Header and footer are image buttons with ids 2 and 3 and no listener, so
					// presses on them are not handled.
					Button menuTopButton = new Button(menuFont, false);
					menuTopButton.setId(2);
					if (topImage == null)
						topImage = loadImage("/top.png");
					menuTopButton.setContent(topImage);
					
					Button menuBottomButton = new Button(menuFont, false);
					menuBottomButton.setId(3);
					if (bottomImage == null)
						bottomImage = loadImage("/bottom.png");
					menuBottomButton.setContent(bottomImage);
					
					ContentRenderer arrowFont = new ContentRenderer();
					arrowFont.setColors(-1, -1);
					
					// The arrow buttons get no content; their bounds are set over the two ends of
					// the title bar. With this as listener, their events come to cases 9 and 10.
					Button menuLeftButton = new Button(arrowFont, false);
					menuLeftButton.setId(9);
					menuLeftButton.setListener(this);
					
					Button menuRightButton = new Button(arrowFont, false);
					menuRightButton.setId(10);
					menuRightButton.setListener(this);
					
					ContentRenderer titleLayer = new ContentRenderer();
					if (titleImage == null)
						titleImage = loadImage("/sTitle.png");
					if (titleSprite == null)
						titleSprite = createSprite(titleImage, 3, 1);
					titleLayer.setBackground(titleSprite, titleSprite);
					titleLayer.setCharFonts(fireFont3, fireFont3);
					
					Button menuTitleButton = new Button(titleLayer, false);
					menuTitleButton.setId(11);
					menuTitleButton.setContent(strings.get(drinkSizeIds[0]));
					// The tag is the index into drinkSizeIds of the category shown. Cases 9, 10
					// and 23 read it, so it must start at 0 to match the title text.
					menuTitleButton.setTag(new Integer(0));
					
					Button instrButton = new Button(menuFont, false);
					instrButton.setId(5);
					if (instrImage == null)
						instrImage = loadImage("/fnInstr.png");
					instrButton.setContent(instrImage);
					instrButton.setListener(this);
					
					Button quitButton = new Button(menuFont, false);
					quitButton.setId(6);
					if (quitImage == null)
						quitImage = loadImage("/fnQuit.png");
					quitButton.setContent(quitImage);
					quitButton.setListener(this);
					
					if (scrollImage == null)
						scrollImage = loadImage("/scroll.png");
					if (scrollSprite == null)
						scrollSprite = createSprite(scrollImage, 3, 1);
					
					ContentRenderer scrollLayer = new ContentRenderer();
					scrollLayer.setBackground(scrollSprite, scrollSprite);
					
					ItemRenderer scrollPanel = new ItemRenderer();
					
					if (scrollbarImage == null)
						scrollbarImage = loadImage("/sScrollbar.png");
					
					scrollPanel.setImage(scrollbarImage);
					scrollPanel.setThumbSkin(scrollLayer);
						
					// Id 8 and tag 0. The tag keeps the last thumb position already applied to the
					// list, so case 8 scrolls by the difference.
					ScrollBarItem scrollBarItem = new ScrollBarItem(scrollPanel, menuDisplay.getRoot().getGraphics(), (short)0);
					scrollBarItem.setId(8);
					scrollBarItem.setDraggable(true);
					scrollBarItem.setListener(this);
					scrollBarItem.setTag(new Integer(0));
					scrollBarItem.setFocusable(false);
	
					// List rows use fireFont1 and the selected row fireFont2.
					FireText fireText = new FireText();
					fireText.setFont(fireFont1);
					fireText.setSelectedFont(fireFont2);
	
					// The list is focusable, so key events reach it and come to case 4 for
					// category switching and opening a drink.
					ListScreenItem listItem = new ListScreenItem(fireText, menuDisplay.getRoot().getGraphics());
					listItem.setId(4);
					listItem.setFocusable(true);
					listItem.setListener(this);
					
					// Children are added before the layout block, because that block finds each
					// one by id and would get nothing for a child not yet added.
					menuContainer.addChild(menuTopButton);
					menuContainer.addChild(menuBottomButton);
					menuContainer.addChild(menuTitleButton);
					menuContainer.addChild((Widget)listItem);
					menuContainer.addChild((Widget)scrollBarItem);
					menuContainer.addChild(menuLeftButton);
					menuContainer.addChild(menuRightButton);
					menuContainer.addChild(instrButton);
					menuContainer.addChild(quitButton);
					// Instructions and quit double as the container's left and right buttons.
					menuContainer.setLeftButton(instrButton);
					menuContainer.setRightButton(quitButton);
					
					// setup fixed parts
					{
						menuContainer.setBounds(new Rect(0, 0, Display2.screenWidth, Display2.screenHeight));
						menuContainer.findChildById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
						menuContainer.findChildById(3).setBounds(new Rect(0, Display2.screenHeight - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
						
						// The title bar sits 2 px above the header's lower edge. For example, a 60
						// px header and a 20 px title give y = 38.
						int y = topImage.getHeight() - titleImage.getHeight() - 2;
						
						menuContainer.findChildById(11).setBounds(new Rect(5, y, Display2.screenWidth - 10, titleImage.getHeight()));
						menuContainer.findChildById(9).setBounds(new Rect(5, y, titleSprite.getWidth(), titleImage.getHeight()));
						// The right arrow spans the last title frame, 5 px inside the right screen
						// edge, mirroring the left one.
						menuContainer.findChildById(10).setBounds(new Rect(Display2.screenWidth - 5 - titleSprite.getWidth(), y, titleSprite.getWidth(), titleImage.getHeight()));
						menuContainer.findChildById(5).setBounds(new Rect(0, Display2.screenHeight - instrImage.getHeight(), instrImage.getWidth(), instrImage.getHeight()));
						menuContainer.findChildById(6).setBounds(new Rect(Display2.screenWidth - quitImage.getWidth(), Display2.screenHeight - quitImage.getHeight(), quitImage.getWidth(), quitImage.getHeight()));
						
						int w = scrollImage.getWidth();
						
						Rect r = menuContainer.getSurface().getInnerBounds(menuContainer);
						
						// The list takes the inner area minus the scrollbar width on the right and
						// minus the header and footer. For example, inner 240x320, header 60,
						// footer 40 and a 10 px scrollbar give a 230 px wide list from y 60, 220
						// high, with the scrollbar at x 230.
						r.width -= w;
						r.y += topImage.getHeight();
						r.height -= bottomImage.getHeight() + topImage.getHeight();
						
						menuContainer.findChildById(8).setBounds(new Rect(Display2.screenWidth - w, r.y, w, r.height));
						menuContainer.findChildById(4).setBounds(r);
					}
					
					// Starts on category 10, the entry at index 0 of drinkSizeIds, matching the
					// title's tag of 0.
					fillDrinkList(listItem, scrollBarItem, 10);
					
					menuDisplay.show(menuContainer);
					return;
				}
				else
				{
					if (event.getType() == 18)
					{
						if (Display2.hasSizeChanged())
							return;
					}
				}
				break;

			/*
			 * Main menu: apply a pending scroll refresh
			 */
			case 1:
				// The list only flags the refresh with type 13. The thumb is set here from how far
				// the first row lies above the list's top edge, clamped at 0.
				if (refreshPending)
				{
					refreshPending = false;
					
					ListScreenItem listItem = (ListScreenItem)((WidgetGroup)event.getSource()).findChildById(4);
					ScrollBarItem scrollBarItem = (ScrollBarItem)((WidgetGroup)event.getSource()).findChildById(8);
					// For example, a list top of 60 and a first row at y -40 give 100. The tag is
					// set to the same value so the next drag continues from there.
					int max = listItem.getBounds().y - listItem.getFirst().getBounds().y;
					scrollBarItem.setPosition( max >= 0 ? max : 0);
					scrollBarItem.setTag(new Integer(max >= 0 ? max : 0));
					listItem.getParent().invalidate();
					return;
				}
				break;
			
			/*
			 * Drink list
			 */
			case 4:
				// Event type 13 from the list only raises the flag; the container's next event
				// does the work.
				if (event.getType() == 13)
				{
					refreshPending = true;
					return;
				}
				
				if (event.getType() == 0)
				{
					Display2 menuDisplay = display;

					// Row ids are 10001 plus the array index, so drinkId - 10001 below indexes
					// drinks directly.
					int drinkId = ((ListScreenItem)event.getSource()).getSelected().getId();
					
					ColorLayer menuLayer = new ColorLayer();
					menuLayer.setColor(0x3E005E);
					
					RootWidget menuContainer = new RootWidget(menuLayer, menuDisplay.getRoot().getGraphics());
					menuContainer.setId(101);
					// Stores the drink's array index on the info screen. The favourite dialogs
					// read it back through findById(101).
					menuContainer.setTag(new Integer(drinkId - 10001));
					menuContainer.setListener(this);
					menuContainer.setTarget(this);
					
					ContentRenderer menuFont = new ContentRenderer();
					
					// The info screen repeats the main menu frame: header 2, footer 3, title 105,
					// scrollbar 104, text 102, instructions 5 and back 7.
					Button menuTopButton = new Button(menuFont, false);
					menuTopButton.setId(2);
					if (topImage == null)
						topImage = loadImage("/top.png");
					menuTopButton.setContent(topImage);
					
					Button menuBottomButton = new Button(menuFont, false);
					menuBottomButton.setId(3);
					if (bottomImage == null)
						bottomImage = loadImage("/bottom.png");
					menuBottomButton.setContent(bottomImage);
					
					ContentRenderer titleLayer = new ContentRenderer();
					if (title2Image == null)
						title2Image = loadImage("/sTitle2.png");
					if (title2Sprite == null)
						title2Sprite = createSprite(title2Image, 3, 1);
					titleLayer.setBackground(title2Sprite, title2Sprite);
					titleLayer.setCharFonts(fireFont3, fireFont3);
					
					Button menuTitleButton = new Button(titleLayer, false);
					menuTitleButton.setId(105);
					menuTitleButton.setContent(drinks[drinkId - 10001].name);
					menuTitleButton.setTag(new Integer(0));
					
					Button instrButton = new Button(menuFont, false);
					instrButton.setId(5);
					if (instrImage == null)
						instrImage = loadImage("/fnInstr.png");
					instrButton.setContent(instrImage);
					instrButton.setListener(this);
					
					Button backButton = new Button(menuFont, false);
					backButton.setId(7);
					if (backImage == null)
						backImage = loadImage("/fnBack.png");
					backButton.setContent(backImage);
					backButton.setListener(this);
					
					if (scrollImage == null)
						scrollImage = loadImage("/scroll.png");
					if (scrollSprite == null)
						scrollSprite = createSprite(scrollImage, 3, 1);
					
					ContentRenderer scrollLayer = new ContentRenderer();
					scrollLayer.setBackground(scrollSprite, scrollSprite);
					
					ItemRenderer scrollPanel = new ItemRenderer();
					
					if (scrollbarImage == null)
						scrollbarImage = loadImage("/sScrollbar.png");
					
					scrollPanel.setImage(scrollbarImage);
					scrollPanel.setThumbSkin(scrollLayer);
						
					// The tag plays the same role as on the main list's scrollbar; case 104 reads
					// it.
					ScrollBarItem scrollBarItem = new ScrollBarItem(scrollPanel, menuDisplay.getRoot().getGraphics(), (short)0);
					scrollBarItem.setId(104);
					scrollBarItem.setDraggable(true);
					scrollBarItem.setListener(this);
					scrollBarItem.setTag(new Integer(0));
					scrollBarItem.setFocusable(false);
	
					DefaultRenderer backLayer = new DefaultRenderer();
					backLayer.setColors(0x3E005E, 0x3E005E);
	
					// The text list is not focusable, but its events still come to case 102, which
					// opens the favourite question.
					ListScreenItem descItem = new ListScreenItem(backLayer, menuDisplay.getRoot().getGraphics());
					descItem.setId(102);
					descItem.setListener(this);
					descItem.setFocusable(false);
					
					scrollBarItem.setMinimum(0);
					scrollBarItem.setPosition(0);
					
					menuContainer.addChild(menuTopButton);
					menuContainer.addChild(menuBottomButton);
					menuContainer.addChild(menuTitleButton);
					menuContainer.addChild((Widget)descItem);
					menuContainer.addChild((Widget)scrollBarItem);
					menuContainer.addChild(instrButton);
					menuContainer.addChild(backButton);
					menuContainer.setLeftButton(instrButton);
					menuContainer.setRightButton(backButton);
					
					// setup fixed parts
					{
						menuContainer.setBounds(new Rect(0, 0, Display2.screenWidth, Display2.screenHeight));
						menuContainer.findChildById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
						menuContainer.findChildById(3).setBounds(new Rect(0, Display2.screenHeight - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
						
						int y = topImage.getHeight() - title2Image.getHeight() - 2;
						
						menuContainer.findChildById(105).setBounds(new Rect(5, y, Display2.screenWidth - 10, title2Image.getHeight()));
						
						menuContainer.findChildById(5).setBounds(new Rect(0, Display2.screenHeight - instrImage.getHeight(), instrImage.getWidth(), instrImage.getHeight()));
						menuContainer.findChildById(7).setBounds(new Rect(Display2.screenWidth - backImage.getWidth(), Display2.screenHeight - backImage.getHeight(), backImage.getWidth(), backImage.getHeight()));
						
						int w = scrollImage.getWidth();
						
						Rect r = menuContainer.getSurface().getInnerBounds(menuContainer);
						
						// The text is inset 10 px from the left and ends 10 px before the
						// scrollbar, so its width shrinks by the scrollbar width plus 20.
						r.x += 10;
						r.width -= w + 20;
						r.y += topImage.getHeight();
						r.height -= bottomImage.getHeight() + topImage.getHeight();
						
						menuContainer.findChildById(104).setBounds(new Rect(Display2.screenWidth - w, r.y, w, r.height));
						menuContainer.findChildById(102).setBounds(r);
					}
					
					{
						// Builds a bullet image twice as wide as /li.png and one default-font line
						// high, with the bullet centred vertically at its left over the background
						// colour.
						Image liImage = loadImage("/li.png");
						Image itemImage = Image.createImage(2 * liImage.getWidth(), Font.getDefaultFont().getHeight());
						Graphics g = itemImage.getGraphics();
						g.setColor(0x3E005E);
						g.fillRect(0, 0, itemImage.getWidth(), itemImage.getHeight());
						
						g.drawImage(liImage, 0, itemImage.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
						
						TextBuilder tb = new TextBuilder();
						
						// The drink picture and the bullet are registered under keys i1 and i2
						// before build lays out the description.
						tb.addImage("i1", loadImage(drinks[drinkId - 10001].imagePath));
						tb.addImage("i2", itemImage);
						
						// Layout happens after setBounds above, because build wraps the text to
						// descItem's width.
						tb.build(descItem, strings.get(drinks[drinkId - 10001].descriptionId), descItem.getBounds().width, 103);
					}

					// The scroll range is how far the laid-out text exceeds the visible height.
					// For example, text from y 60 to 500 in a 220 px area gives 220. When the text
					// fits, the result is 0 or less, the maximum becomes -1 and the scrollbar is
					// hidden.
					int max = descItem.getLast().getBounds().getBottom() - descItem.getFirst().getBounds().y - descItem.getBounds().height;
					
					scrollBarItem.setMaximum(max > 0 ? max : -1);
					
					scrollBarItem.setVisible(max > 0 ? true : false);
					scrollBarItem.update();
					
					menuDisplay.show(menuContainer);
					return;
				}
				else
				{
					// left key or '4' selects the previous category, right key or '6' the next one
					if (event.getGameAction() == 2 || event.getKey() == 52)
					{
						// The key is forwarded as a new event of type 0 to the arrow button's
						// listener, so key presses and arrow taps share the code in cases 9 and
						// 10.
						Button buttonItem = (Button)event.getSource().getParent().findChildById(9);
						buttonItem.getListener().onEvent(new CommandEvent(buttonItem, (short)0));
						return;
					}
					else if (event.getGameAction() == 5 || event.getKey() == 54)
					{
						Button buttonItem = (Button)event.getSource().getParent().findChildById(10);
						buttonItem.getListener().onEvent(new CommandEvent(buttonItem, (short)0));
						return;
					}
				}
				// Other key events on the list are ignored here.
				break;

			/*
			 * Instructions
			 */
			case 5:
				{
					Display2 menuDisplay = display;
					
					// String 41 is the body text and string 42 is the title.
					String instrString = strings.get(41);
					
					ColorLayer menuLayer = new ColorLayer();
					menuLayer.setColor(0x3E005E);
					
					// The instructions screen has id 41, text 301, scrollbar 303 and title 304.
					// There is no left button, only back on the right.
					RootWidget menuContainer = new RootWidget(menuLayer, menuDisplay.getRoot().getGraphics());
					menuContainer.setId(41);
					menuContainer.setListener(this);
					menuContainer.setTarget(this);
					
					ContentRenderer menuFont = new ContentRenderer();
					
					Button menuTopButton = new Button(menuFont, false);
					menuTopButton.setId(2);
					if (topImage == null)
						topImage = loadImage("/top.png");
					menuTopButton.setContent(topImage);
					
					Button menuBottomButton = new Button(menuFont, false);
					menuBottomButton.setId(3);
					if (bottomImage == null)
						bottomImage = loadImage("/bottom.png");
					menuBottomButton.setContent(bottomImage);
					
					ContentRenderer titleLayer = new ContentRenderer();
					if (title2Image == null)
						title2Image = loadImage("/sTitle2.png");
					if (title2Sprite == null)
						title2Sprite = createSprite(title2Image, 3, 1);
					titleLayer.setBackground(title2Sprite, title2Sprite);
					titleLayer.setCharFonts(fireFont3, fireFont3);
					
					Button menuTitleButton = new Button(titleLayer, false);
					menuTitleButton.setId(304);
					menuTitleButton.setContent(strings.get(42));
					menuTitleButton.setTag(new Integer(0));
					
					Button backButton = new Button(menuFont, false);
					backButton.setId(7);
					if (backImage == null)
						backImage = loadImage("/fnBack.png");
					backButton.setContent(backImage);
					backButton.setListener(this);
					
					if (scrollImage == null)
						scrollImage = loadImage("/scroll.png");
					if (scrollSprite == null)
						scrollSprite = createSprite(scrollImage, 3, 1);
					
					ContentRenderer scrollLayer = new ContentRenderer();
					scrollLayer.setBackground(scrollSprite, scrollSprite);
					
					ItemRenderer scrollPanel = new ItemRenderer();
					
					if (scrollbarImage == null)
						scrollbarImage = loadImage("/sScrollbar.png");
					
					scrollPanel.setImage(scrollbarImage);
					scrollPanel.setThumbSkin(scrollLayer);
						
					ScrollBarItem scrollBarItem = new ScrollBarItem(scrollPanel, menuDisplay.getRoot().getGraphics(), (short)0);
					scrollBarItem.setId(303);
					scrollBarItem.setDraggable(true);
					scrollBarItem.setListener(this);
					scrollBarItem.setTag(new Integer(0));
					scrollBarItem.setFocusable(false);
	
					DefaultRenderer backLayer = new DefaultRenderer();
					backLayer.setColors(0x3E005E, 0x3E005E);
	
					ListScreenItem descItem = new ListScreenItem(backLayer, menuDisplay.getRoot().getGraphics());
					descItem.setId(301);
					descItem.setListener(this);
					descItem.setFocusable(false);
					
					scrollBarItem.setMinimum(0);
					scrollBarItem.setPosition(0);
					
					menuContainer.addChild(menuTopButton);
					menuContainer.addChild(menuBottomButton);
					menuContainer.addChild(menuTitleButton);
					menuContainer.addChild((Widget)descItem);
					menuContainer.addChild((Widget)scrollBarItem);
					menuContainer.addChild(backButton);
					menuContainer.setRightButton(backButton);
					
					// setup fixed parts
					{
						menuContainer.setBounds(new Rect(0, 0, Display2.screenWidth, Display2.screenHeight));
						menuContainer.findChildById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
						menuContainer.findChildById(3).setBounds(new Rect(0, Display2.screenHeight - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
						
						int y = topImage.getHeight() - title2Image.getHeight() - 2;
						
						menuContainer.findChildById(304).setBounds(new Rect(5, y, Display2.screenWidth - 10, title2Image.getHeight()));
						
						menuContainer.findChildById(7).setBounds(new Rect(Display2.screenWidth - backImage.getWidth(), Display2.screenHeight - backImage.getHeight(), backImage.getWidth(), backImage.getHeight()));
						
						int w = scrollImage.getWidth();
						
						Rect r = menuContainer.getSurface().getInnerBounds(menuContainer);
						
						r.x += 10;
						r.width -= w + 20;
						r.y += topImage.getHeight();
						r.height -= bottomImage.getHeight() + topImage.getHeight();
						
						menuContainer.findChildById(303).setBounds(new Rect(Display2.screenWidth - w, r.y, w, r.height));
						menuContainer.findChildById(301).setBounds(r);
					}
					
					{
						TextBuilder tb = new TextBuilder();
						
						// The text gets no inline images, unlike the drink description.
						tb.build(descItem, instrString, descItem.getBounds().width, 302);
					}

					// Same range rule as the drink info text: hidden when the text fits.
					int max = descItem.getLast().getBounds().getBottom() - descItem.getFirst().getBounds().y - descItem.getBounds().height;
					
					scrollBarItem.setMaximum(max > 0 ? max : -1);
					
					scrollBarItem.setVisible(max > 0 ? true : false);
					scrollBarItem.update();
					
					menuDisplay.show(menuContainer);					
					return;
				}

			/*
			 * Quit
			 */
			case 6:
				if (event.getType() == 0)
				{
					// The dialog gets id 32 so that case 23 can tell the quit question apart from
					// the favourite questions.
					display.show(createDialog(32, strings.get(32)));
					return;
				}
				break;

			/*
			 * Back
			 */
			case 7:
				if (event.getType() == 0)
				{
					// Removes the top screen, so the screen pushed before it comes back.
					display.pop();
					return;
				}
				break;

			/*
			 * Main list scrollbar
			 */
			case 8:
				// The list moves only on type 22 while the thumb is being dragged. It scrolls by
				// the old position minus the new one; for example, tag 40 and position 70 scroll
				// by -30. The tag then takes the new position, so the next step is relative again.
				if (event.getType() == 22 && ((ScrollBarItem)event.getSource()).isDragging())
				{
					int oldPosition = ((Integer)event.getSource().getTag()).intValue();
					int position = ((ScrollBarItem)event.getSource()).getPosition();
					((ListScreenItem)event.getSource().getParent().findChildById(4)).scroll(oldPosition - position);
					event.getSource().setTag(new Integer(position));
					event.getSource().getParent().invalidate();
					return;
				}
				break;

			/*
			 * Previous category
			 */
			case 9:
				if (event.getType() == 0)
				{
					Button buttonItem = (Button)event.getSource().getParent().findChildById(11);
					
					// Stepping back from index 0 wraps to the last category, index 6.
					int selected = ((Integer)buttonItem.getTag()).intValue() - 1;
					
					if (selected < 0)
						selected = drinkSizeIds.length - 1;
					
					buttonItem.setContent(strings.get(drinkSizeIds[selected]));
					buttonItem.setTag(new Integer(selected));
					
					ListScreenItem listItem = (ListScreenItem)event.getSource().getParent().findChildById(4);
					
					// Refilling also resets the scrollbar to 0 and recomputes its range for the
					// new rows.
					fillDrinkList(listItem, (ScrollBarItem)event.getSource().getParent().findChildById(8), drinkSizeIds[selected]);
					return;
				}
				break;
				
			/*
			 * Next category
			 */
			case 10:
				if (event.getType() == 0)
				{
					Button buttonItem = (Button)event.getSource().getParent().findChildById(11);
					
					int selected = ((Integer)buttonItem.getTag()).intValue() + 1;
					
					// Stepping past the last category wraps back to index 0.
					if (selected >= drinkSizeIds.length)
						selected = 0;
					
					buttonItem.setContent(strings.get(drinkSizeIds[selected]));
					buttonItem.setTag(new Integer(selected));
					
					ListScreenItem listItem = (ListScreenItem)event.getSource().getParent().findChildById(4);
					
					fillDrinkList(listItem, (ScrollBarItem)event.getSource().getParent().findChildById(8), drinkSizeIds[selected]);
					return;
				}
				break;
				
			/*
			 * Dialog: yes
			 */
			case 23:
				if (event.getType() == 0)
				{
					// The yes button is shared by every question dialog. The id of the screen on
					// top tells which question it answers: 30 adds a favourite, 31 removes one, 32
					// quits.
					switch (display.getCurrent().getId())
					{
						case 30:
							// The drink info screen (id 101) lies under the dialog, and its tag
							// holds the drink index.
							drinks[((Integer)display.findById(101).getTag()).intValue()].selected = true;
							// The question is popped before the confirmation (id 401) is pushed,
							// so the confirmation's ok button leads back to the info screen.
							display.pop();
							display.show(createConfirmDialog(401, strings.get(51)));
							return;
						
						case 31:
							drinks[((Integer)display.findById(101).getTag()).intValue()].selected = false;
							// refresh the list when the favourites category is shown
							if (drinkSizeIds[((Integer)display.findById(1).findChildById(11).getTag()).intValue()] == 15)
								fillDrinkList((ListScreenItem)display.findById(1).findChildById(4), (ScrollBarItem)display.findById(1).findChildById(8), 15);
							// The list is refilled before the pop while both screens can still be
							// found on the stack by id.
							display.pop();
							display.show(createConfirmDialog(401, strings.get(52)));
							return;
						
						case 32:
							// This is the only call to config.save in this class, so favourite
							// changes are written only when the user quits through this dialog.
							config.save();
							DrinkMixer.exit();
							break;
					}
					return;
				}
				break;
				
			/*
			 * Dialog: no
			 */
			case 24:
				if (event.getType() == 0)
				{
					// No on any of the three questions just closes the dialog and leaves every
					// flag unchanged.
					switch (display.getCurrent().getId())
					{
						case 30:
						case 31:
						case 32:
							display.pop();
							break;
					}
					return;
				}
				break;

			/*
			 * Confirmation: ok
			 */
			case 25:
				if (event.getType() == 0)
				{
					// Closes the confirmation and shows the screen under it.
					display.pop();
					return;
				}
				break;
				
			/*
			 * Instructions screen
			 */
			case 41:
				if (event.getType() == 7)
				{
					ListScreenItem descItem = (ListScreenItem)((WidgetGroup)event.getSource()).findChildById(301);
					ScrollBarItem scrollBarItem = (ScrollBarItem)((WidgetGroup)event.getSource()).findChildById(303);
					// Moves the thumb to match the text's scroll offset, then records that
					// position.
					int max = descItem.getBounds().y - descItem.getFirst().getBounds().y;
					scrollBarItem.setPosition(max >= 0 ? max : 0);
					scrollBarItem.setTag(new Integer(max >= 0 ? max : 0));
					descItem.getParent().invalidate();
					return;
				}
				break;
			
			/*
			 * Drink info screen
			 */
			case 101:
				// Does the same resync as case 41, for text 102 and scrollbar 104.
				if (event.getType() == 7)
				{
					ListScreenItem descItem = (ListScreenItem)((WidgetGroup)event.getSource()).findChildById(102);
					ScrollBarItem scrollBarItem = (ScrollBarItem)((WidgetGroup)event.getSource()).findChildById(104);
					int max = descItem.getBounds().y - descItem.getFirst().getBounds().y;
					scrollBarItem.setPosition(max >= 0 ? max : 0);
					scrollBarItem.setTag(new Integer(max >= 0 ? max : 0));
					descItem.getParent().invalidate();
					return;
				}
				break;
			
			/*
			 * Drink info text: add to or remove from the favourites
			 */
			case 102:
				if (event.getType() == 0)
				{
					// The parent screen's tag gives the drink index. A favourite gets the remove
					// question (31); any other drink gets the add question (30).
					if (drinks[((Integer)event.getSource().getParent().getTag()).intValue()].selected)
					{
						display.show(createDialog(31, strings.get(31)));
						return;
					}
					display.show(createDialog(30, strings.get(30)));
					return;
				}
				break;
				
			/*
			 * Drink info scrollbar
			 */
			case 104:
				// Same drag scrolling as case 8, applied to the drink text (102).
				if (event.getType() == 22 && ((ScrollBarItem)event.getSource()).isDragging())
				{
					int oldPosition = ((Integer)event.getSource().getTag()).intValue();
					int position = ((ScrollBarItem)event.getSource()).getPosition();
					((ListScreenItem)event.getSource().getParent().findChildById(102)).scroll(oldPosition - position);
					event.getSource().setTag(new Integer(position));
					event.getSource().getParent().invalidate();
				}
				break;
				
			/*
			 * Instructions scrollbar
			 */
			case 303:
				// Same drag scrolling, applied to the instructions text (301).
				if (event.getType() == 22 && ((ScrollBarItem)event.getSource()).isDragging())
				{
					int oldPosition = ((Integer)event.getSource().getTag()).intValue();
					int position = ((ScrollBarItem)event.getSource()).getPosition();
					((ListScreenItem)event.getSource().getParent().findChildById(301)).scroll(oldPosition - position);
					event.getSource().setTag(new Integer(position));
					event.getSource().getParent().invalidate();
					return;
				}
				break;
		}
	}
	
	/**
	 * Refills listItem with the rows of one category id: 15 takes favourites, 10 takes every
	 * drink, and any other id takes drinks whose sizeIds contain it. Rows keep array order.
	 * Afterwards the scrollbar range is recomputed and its thumb is put back at 0.
	 */
	private void fillDrinkList(ListScreenItem listItem, ScrollBarItem scrollBarItem, int size)
	{
		if (listItem.getFirst() != null)
		{
			listItem.clear();
		}
	
		boolean addedDrinks = false;
		
		for (int i = 0; i < drinks.length; i++)
		{
			boolean addDrink = false;
			
			if (size == 15)
				addDrink = drinks[i].selected;
			else if (size == 10)
				addDrink = true;
			else
				addDrink = IntArrays.indexOf(drinks[i].sizeIds, size) >= 0;
			
			if (addDrink)
			{
				// A drink's image is loaded when it is first listed and kept on the Drink, so
				// switching categories does not reload it. A failed load stays null and is tried
				// again on the next fill.
				if (drinks[i].image == null)
				{
					System.out.println("A: " + drinks[i].imagePath);
					Image image = loadImage(drinks[i].imagePath);
					drinks[i].image = image;
				}
				
				// Row height is the picture height plus 10; without a picture it is two font lines
				// with 5 px each. For example, an 11 px font gives 32 and a 48 px picture gives
				// 58.
				int itemHeight = 2 * (fireFont1.getHeight() + 5);
				
				if (drinks[i].image != null)
					itemHeight = drinks[i].image.getHeight() + 10;
				
				// The row id, 10001 + i, is what case 4 turns back into an array index.
				listItem.addEntry(drinks[i], new Rect(0, 0, listItem.getBounds().width, itemHeight), 10001 + i, true, true);
				addedDrinks = true;
			}
		}
	
		// An empty category gets one placeholder row with id 16. Its height follows the first
		// drink's picture, if that has been loaded.
		if (addedDrinks == false)
		{
			int itemHeight = 2 * (fireFont1.getHeight() + 5);
			
			if (drinks[0].image != null)
				itemHeight = drinks[0].image.getHeight() + 10;
			
			listItem.addEntry(emptyDrink, new Rect(0, 0, listItem.getBounds().width, itemHeight), 16, false, true);
		}
		
		// Layout must run first, because the range below reads the rows' final bounds.
		listItem.layout();
		
		int max = listItem.getLast().getBounds().getBottom() - listItem.getFirst().getBounds().y - listItem.getBounds().height;
		
		scrollBarItem.setMinimum(0);
		scrollBarItem.setMaximum(max > 0 ? max : -1);
		scrollBarItem.setPosition(0);
		scrollBarItem.setVisible(max > 0 ? true : false);
		scrollBarItem.update();
	}

	/**
	 * Builds a yes/no dialog with screen id component: text list 21, yes 23, no 24. It is first
	 * laid out at full screen height so the text wraps at the final width. It is then shrunk to
	 * the text height and centred vertically.
	 */
	private RootWidget createDialog(int component, String text)
	{
		RootWidget dialogContainer;
		
		ColorLayer dialogLayer = new ColorLayer();
		dialogLayer.setColor(0x3E005E);
		
		if (dialogImage == null)
			dialogImage = loadImage("/sDialog.png");
		
		if (dialogSprite == null)
			dialogSprite = createSprite(dialogImage, 3, 3);
		
		dialogLayer.setSprite(dialogSprite);
		
		dialogContainer = new RootWidget(dialogLayer, display.getRoot().getGraphics());
		dialogContainer.setId(component);
		dialogContainer.setListener(this);
		
		DefaultRenderer backgroundLayer;
		
		backgroundLayer = new DefaultRenderer();
		backgroundLayer.setColors(0x3E005E, 0x3E005E);
		ListScreenItem dialogItem = new ListScreenItem(backgroundLayer, display.getRoot().getGraphics(), false);
		dialogItem.setId(21);
		
		
		ButtonGroup buttonsPanel = new ButtonGroup();
		
		Button yesButton = new Button(buttonsPanel, true);
		yesButton.setId(23);
		if (yesImage == null)
			yesImage = loadImage("/yes.png");
		
		if (yesSprite == null)
			yesSprite = createSprite(yesImage, 2, 1);
		yesButton.setContent(yesSprite);
		yesButton.setListener(this);
		Button noButton = new Button(buttonsPanel, true);
		noButton.setId(24);
		if (noImage == null)
			noImage = loadImage("/no.png");
		
		if (noSprite == null)
			noSprite = createSprite(noImage, 2, 1);
		noButton.setContent(noSprite);
		noButton.setListener(this);
		
		dialogContainer.addChild((Widget)dialogItem);
		dialogContainer.addChild(yesButton);
		dialogContainer.addChild(noButton);

		{
			RootWidget parent = dialogContainer;
			// The dialog starts 5 px in from each side. Its height is replaced once the text has
			// been measured.
			parent.setBounds(new Rect(5, 0, Display2.screenWidth - 10, Display2.screenHeight));
			
			Rect r = parent.getSurface().getInnerBounds(parent);
			
			ListScreenItem listItem = (ListScreenItem)parent.findChildById(21);
			Button yesItem = (Button)parent.findChildById(23);
			Button noItem = (Button)parent.findChildById(24);
			
			// Room kept under the text for the buttons: the button image height plus a 5 px gap.
			int innerItemsHeight = yesImage.getHeight() + 5;
			
			listItem.setBounds(new Rect(r.x, r.y, r.width, r.height - innerItemsHeight));
			
			yesItem.setBounds(new Rect(r.x + 5, listItem.getBounds().getBottom() + 5, yesSprite.getWidth(), yesImage.getHeight()));
			// The no button ends 5 px inside the dialog's right edge. For example, a 240 px screen
			// and a 40 px sprite give x = 240 - 5 - 40 - 5 = 190.
			noItem.setBounds(new Rect(Display2.screenWidth - parent.getBounds().x - noSprite.getWidth() - 5, listItem.getBounds().getBottom() + 5, noSprite.getWidth(), noImage.getHeight()));
		}
		
		{
			TextBuilder tb = new TextBuilder();
			
			tb.build(dialogItem, text, dialogItem.getBounds().width, 22);
		}
		
		// shrink the dialog to its text and center it vertically
		{
			RootWidget parent = dialogContainer;
			
			Rect pr = parent.getBounds();
			
			Rect r = parent.getSurface().getInnerBounds(parent);
						
			ListScreenItem listItem = (ListScreenItem)parent.findChildById(21);
			Button yesItem = (Button)parent.findChildById(23);
			Button noItem = (Button)parent.findChildById(24);
			
			// The text list is cut to the height of its laid-out rows.
			listItem.setBounds(new Rect(r.x, r.y, r.width, listItem.getLast().getBounds().getBottom() - listItem.getFirst().getBounds().y));
			
			// Total height is the border (outer minus inner height) plus text, gap and button row.
			// For example, outer 320 with inner 300, 60 px of text and a 30 px button give 20 + 95
			// = 115. The dialog is then placed at y (320 - 115) / 2 = 102.
			int height = parent.getBounds().height - r.height;
			height += listItem.getBounds().height + 5 + yesItem.getBounds().height;
			
			parent.setBounds(new Rect(pr.x, (Display2.screenHeight - height) / 2, pr.width, height));
			// The list and its rows are moved down by the same offset as the dialog, then the
			// buttons are placed 5 px under the list.
			listItem.getBounds().y += (Display2.screenHeight - height) / 2;
			listItem.scroll((Display2.screenHeight - height) / 2);
			yesItem.getBounds().y = listItem.getBounds().getBottom() + 5;
			noItem.getBounds().y = yesItem.getBounds().y;
		}
		
		return dialogContainer;
	}
	
	/**
	 * Builds a dialog in the same way as createDialog, with a single ok button (id 25) centred
	 * under the text; case 25 pops it.
	 */
	private RootWidget createConfirmDialog(int component, String text)
	{
		RootWidget dialogContainer;
		
		ColorLayer dialogLayer = new ColorLayer();
		dialogLayer.setColor(0x3E005E);
		
		if (dialogImage == null)
			dialogImage = loadImage("/sDialog.png");
		
		if (dialogSprite == null)
			dialogSprite = createSprite(dialogImage, 3, 3);
		
		dialogLayer.setSprite(dialogSprite);
		
		dialogContainer = new RootWidget(dialogLayer, display.getRoot().getGraphics());
		dialogContainer.setId(component);
		dialogContainer.setListener(this);
		
		ContentRenderer fontLayer = new ContentRenderer();
		fontLayer.setFont(Font.getDefaultFont());
		
		DefaultRenderer backgroundLayer;
		
		backgroundLayer = new DefaultRenderer();
		backgroundLayer.setColors(0x3E005E, 0x3E005E);
		ListScreenItem dialogItem = new ListScreenItem(backgroundLayer, display.getRoot().getGraphics(), false);
		dialogItem.setId(21);
		
		
		ButtonGroup buttonsPanel = new ButtonGroup();
		
		Button yesButton = new Button(buttonsPanel, true);
		yesButton.setId(25);
		if (yesImage == null)
			yesImage = loadImage("/yes.png");
		
		if (yesSprite == null)
			yesSprite = createSprite(yesImage, 2, 1);
		yesButton.setContent(yesSprite);
		yesButton.setListener(this);
		
		dialogContainer.addChild((Widget)dialogItem);
		dialogContainer.addChild(yesButton);

		{
			RootWidget parent = dialogContainer;
			parent.setBounds(new Rect(5, 0, Display2.screenWidth - 10, Display2.screenHeight));
			
			Rect r = parent.getSurface().getInnerBounds(parent);
			
			ListScreenItem listItem = (ListScreenItem)parent.findChildById(21);
			Button yesItem = (Button)parent.findChildById(25);
			
			int innerItemsHeight = yesImage.getHeight() + 5;
			
			listItem.setBounds(new Rect(r.x, r.y, r.width, r.height - innerItemsHeight));
			
			// The button is centred by taking half the sprite width off the inner area's centre.
			yesItem.setBounds(new Rect(r.getCenterX() - yesSprite.getWidth() / 2, listItem.getBounds().getBottom() + 5, yesSprite.getWidth(), yesImage.getHeight()));
		}
		
		{
			TextBuilder tb = new TextBuilder();
			
			tb.build(dialogItem, text, dialogItem.getBounds().width, 22);
		}
		
		// shrink the dialog to its text and center it vertically
		{
			RootWidget parent = dialogContainer;
			
			Rect pr = parent.getBounds();
			
			Rect r = parent.getSurface().getInnerBounds(parent);
						
			ListScreenItem listItem = (ListScreenItem)parent.findChildById(21);
			Button yesItem = (Button)parent.findChildById(25);
			
			listItem.setBounds(new Rect(r.x, r.y, r.width, listItem.getLast().getBounds().getBottom() - listItem.getFirst().getBounds().y));
			
			int height = parent.getBounds().height - r.height;
			height += listItem.getBounds().height + 5 + yesItem.getBounds().height;
			
			parent.setBounds(new Rect(pr.x, (Display2.screenHeight - height) / 2, pr.width, height));
			listItem.getBounds().y += (Display2.screenHeight - height) / 2;
			listItem.scroll((Display2.screenHeight - height) / 2);
			yesItem.getBounds().y = listItem.getBounds().getBottom() + 5;
		}
		
		return dialogContainer;
	}
	
	public final void load(DataInputStream dis) throws IOException
	{
		// Exactly drinks.length booleans are read, in array order, matching save. Data
		// written with a different drink count is misread or runs out with an EOFException.
		for (int i = 0; i < drinks.length; i++)
		{
			drinks[i].selected = dis.readBoolean();
		}
	}
	
	/**
	 * Writes one boolean per drink in array order, the layout load reads back.
	 */
	public final void save(DataOutputStream dos) throws IOException
	{
		for (int i = 0; i < drinks.length; i++)
		{
			dos.writeBoolean(drinks[i].selected);
		}
	}
	
	/**
	 * Writes the same flags, in the same order, as save.
	 */
	public final void saveCleared(DataOutputStream dos) throws IOException
	{
		int i;
		for (i = 0; i < drinks.length; i++)
		{
			dos.writeBoolean(drinks[i].selected);
		}
	}
}
