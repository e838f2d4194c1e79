/*
 * Shows a scrollable payout table panel: layout() sizes the panel once from the shared game images
 * and computes the scroll limits, toggle() opens or closes it, update() moves the shared slide
 * position and scrolls on each frame, and paint() draws it. Panel geometry and scroll state live
 * in static fields read by both update() and paint(), so layout() must run before either of them.
 * paint() draws three stacked sections inside a clip: ten symbol payout entries, three bonus rows
 * and a grid of nine line patterns. Each section's y is moved up by scrollOffset, and scroll
 * arrows appear only while scrolling is possible in that direction.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;
import sk.minotra.gfx.BitmapFont;
import sk.minotra.game.GameScreen;

public final class PayoutTable
{
 private static int panelX = 0 ;
 private static int panelY = 0 ;
 private static int panelWidth = 0 ;
 private static int panelHeight = 0 ;
 /**
  * Pixels the content is moved up; kept between 0 and maxScrollOffset by the key handlers and
  * reset to 0 by layout() and on opening.
  */
 public static int scrollOffset = 0 ;
 /**
  * Set by layout() as content height minus visible height; the down arrow shows and down-scrolling
  * works only while scrollOffset is below it.
  */
 private static int maxScrollOffset = 0 ;
 /**
  * Sum of the three section heights plus two edge paddings, used only to derive maxScrollOffset.
  */
 private static int contentHeight = 0 ;
 private static int sectionAHeight = 0 ;
 private static int sectionBHeight = 0 ;
 private static int sectionCHeight = 0 ;
 private static int rowSpacing = 0 ;
 private static int rowGap = 0 ;
 private static int edgePadding = 0 ;
 /**
  * True while the panel is open; update() and handleKey() do nothing for scrolling without it.
  */
 public static boolean active = false ;
 /**
  * Set on opening and cleared only by update() once the closing slide reaches its target, so it
  * stays true for the whole time the panel is open.
  */
 public static boolean animating = false ;
 
 /**
  * Screen-space arrow rectangles built once in layout(); paint() adds slidePos to their x so the
  * arrows slide with the panel.
  */
 private static Rect scrollUpArea ;
 private static Rect scrollDownArea ;
 
 
 /**
  * Initializes the payout table panel layout and scroll limits.
  */
 public static void layout()
 {
  // Geometry is computed only on the first call, while width or height is still zero; later calls
  // skip to the scroll-limit recomputation below.
  if ((PayoutTable.panelWidth==0)||(PayoutTable.panelHeight==0))
   {
    PayoutTable.panelX=(GameView.width>>1)-(GameScreen.boxWidth>>1);
    PayoutTable.panelY=(GameView.height>>1)-(GameScreen.arrowSprite.getHeight()>>1)-(GameScreen.boxHeight>>1);
    PayoutTable.panelWidth=GameScreen.boxWidth;
    PayoutTable.panelHeight=GameScreen.boxHeight;
    // Row spacing is an eighth of the coin height, at least 1, e.g. a 32 px coin gives 4; a coin
    // under 8 px would give 0, hence the clamp.
    PayoutTable.rowSpacing=(GameScreen.coinImage.getHeight()>>3);
    if (PayoutTable.rowSpacing<1) PayoutTable.rowSpacing=1;
    PayoutTable.rowGap=1;
    // Padding is half minus an eighth of the header height, e.g. 40 px gives 20 - 5 = 15.
    PayoutTable.edgePadding=(GameScreen.headerImage.getHeight()>>1)-(GameScreen.headerImage.getHeight()>>3);
    // Five coin rows with four spacings under one header, e.g. header 40, coin 32, spacing 4: 40 +
    // 160 + 1 + 16 = 217.
    PayoutTable.sectionAHeight=GameScreen.headerImage.getHeight()+GameScreen.coinImage.getHeight()*5+PayoutTable.rowGap+(PayoutTable.rowSpacing<<2);
    PayoutTable.sectionBHeight=GameScreen.headerImage.getHeight()+GameScreen.coinImage.getHeight()*3+PayoutTable.rowGap+(PayoutTable.rowSpacing<<1);
    PayoutTable.sectionCHeight=GameScreen.headerImage.getHeight()+GameScreen.dotImage.getHeight()*3+PayoutTable.rowGap+(PayoutTable.rowSpacing<<2);
    PayoutTable.contentHeight=PayoutTable.sectionAHeight+PayoutTable.sectionBHeight+PayoutTable.sectionCHeight+(PayoutTable.edgePadding<<1);
    int boxWidth=GameScreen.boxWidth; int boxHeight=GameScreen.boxHeight; int centerY=PayoutTable.panelY+(PayoutTable.panelHeight>>1); int inset=GameScreen.unitSize(boxWidth);
    // upY and downY sit just inside the top and bottom of the box; arrowShift, about 5/8 of the
    // arrow height, pushes the up arrow higher and the down arrow lower.
    int upY=centerY-(boxHeight>>1)+inset-(GameScreen.arrowSprite.getHeight()>>1); int downY=centerY+(boxHeight>>1)-inset+(GameScreen.arrowSprite.getHeight()>>1)+1; int arrowShift=(GameScreen.arrowSprite.getHeight()>>1)+(GameScreen.arrowSprite.getHeight()>>3);
    // Only screens smaller than 360x640 get extra arrow spacing, and each size band adds its own
    // fraction of the arrow height; bands not matched keep the base shift.
    if ((GameView.width<360)||(GameView.height<640))
     {
      if ((GameView.width>=320)&&(GameView.height>=480))
       { arrowShift=arrowShift+(GameScreen.arrowSprite.getHeight()>>4); }
      else if ((GameView.width>=240)&&(GameView.height>=320))
       {
        if (GameView.height>=400)
         { arrowShift=arrowShift+(GameScreen.arrowSprite.getHeight()>>2); }
        else if (GameView.height>=360)
         { arrowShift=arrowShift+(GameScreen.arrowSprite.getHeight()>>3); }
       }
      else if ((GameView.width>=176)&&(GameView.height>=220))
       {
        if (GameView.height>=287)
         { arrowShift=arrowShift+(GameScreen.arrowSprite.getHeight()>>2); }
        else if (GameView.height>=260)
         { arrowShift=arrowShift+(GameScreen.arrowSprite.getHeight()>>3); }
       }
     }
    scrollUpArea=new Rect((GameView.width>>1)-(GameScreen.arrowSprite.getWidth()>>1),upY-arrowShift,GameScreen.arrowSprite.getWidth(),GameScreen.arrowSprite.getHeight());
    scrollDownArea=new Rect((GameView.width>>1)-(GameScreen.arrowSprite.getWidth()>>1),downY-GameScreen.arrowSprite.getHeight()+arrowShift,GameScreen.arrowSprite.getWidth(),GameScreen.arrowSprite.getHeight());
   }
  // Runs on every call: the visible height is the box height minus an inset on each side, and
  // resetting scrollOffset here means each layout shows the top of the table.
  int inset=GameScreen.unitSize(GameScreen.boxHeight);
  int visibleHeight=GameScreen.boxHeight-(inset<<1);
  // If the content fits within the visible height this is zero or negative, so neither arrow
  // appears and neither scroll direction moves.
  PayoutTable.maxScrollOffset=PayoutTable.contentHeight-visibleHeight;
  PayoutTable.scrollOffset=0;
 }
 
 /**
  * Runs per-frame updates for the payout table.
  */
 public static void update()
 {
  // While closing, slidePos steps down toward slideTarget, clamped so it cannot pass it; on
  // arrival the animation ends, sound is re-enabled and GameScreen.slideIn() runs once.
  if (PayoutTable.animating)
   {
    if (!PayoutTable.active)
     {
      if (GameScreen.slidePos!=GameScreen.slideTarget)
       {
        GameScreen.slidePos-=GameScreen.slideStep;
        if (GameScreen.slidePos<GameScreen.slideTarget)
         { GameScreen.slidePos=GameScreen.slideTarget; }
        if (GameScreen.slidePos==GameScreen.slideTarget)
         {
          PayoutTable.animating=false;
          SlotMachine.soundEnabled=true;
          GameScreen.slideIn();
         }
       }
     }
    else
     {
      // While open, slidePos steps down toward 0 and is clamped there.
      if (GameScreen.slidePos!=0)
       {
        GameScreen.slidePos-=GameScreen.slideStep;
        if (GameScreen.slidePos<0) GameScreen.slidePos=0;
       }
     }
   }
  if (PayoutTable.active)
   {
    // Each press or held key moves one font height; e.g. offset 5 with a 12 px font gives -7,
    // which is clamped to 0, and the guard stops any change once the offset is already 0.
    if (KeyInput.isPressed(1)||KeyInput.isHeld(50))
     { if ((PayoutTable.scrollOffset>0)&&((PayoutTable.scrollOffset-=GameScreen.font.getHeight())<0)) PayoutTable.scrollOffset=0; }
    // Same step downward, clamped at the maximum, e.g. offset 96 with max 100 and a 12 px font:
    // 108 becomes 100.
    if (KeyInput.isPressed(2)||KeyInput.isHeld(56))
     { if ((PayoutTable.scrollOffset<PayoutTable.maxScrollOffset)&&((PayoutTable.scrollOffset+=GameScreen.font.getHeight())>PayoutTable.maxScrollOffset)) PayoutTable.scrollOffset=PayoutTable.maxScrollOffset; }
   }
 }
 
 /**
  * Renders the payout table content into the panel.
  */
 public static void paint(final Graphics graphics)
 {
  // Adding slidePos to the centre x makes the whole panel, frame and content included, move
  // horizontally with the slide animation.
  int centerX=GameScreen.slidePos+PayoutTable.panelX+(PayoutTable.panelWidth>>1); int centerY=PayoutTable.panelY+(PayoutTable.panelHeight>>1);
  int titleShift=-(GameScreen.font.getHeight()>>3);
  // titleShift is subtracted from title y, so each decrement moves titles one pixel down; only
  // screens at least 320x480 but below 480x800 get the extra pixel.
  if ((GameView.width<480)||(GameView.height<800))
   { if ((GameView.width>=360)&&(GameView.height>=640)) titleShift--; else if ((GameView.width>=320)&&(GameView.height>=480)) titleShift--; }
  int lineGap;
  if ((GameView.width>=480)&&(GameView.height>=800)) lineGap=4; else if ((GameView.width>=360)&&(GameView.height>=640)) lineGap=4; else if ((GameView.width>=320)&&(GameView.height>=480)) lineGap=4; else lineGap=1;
  final Rect frameRect=new Rect(centerX-(PayoutTable.panelWidth>>1),centerY-(PayoutTable.panelHeight>>1),PayoutTable.panelWidth,PayoutTable.panelHeight);
  BitmapFont.drawFrame(graphics,GameScreen.panelFrame,frameRect);
  int boxWidth=GameScreen.boxWidth; int boxHeight=GameScreen.boxHeight; int inset=GameScreen.unitSize(boxWidth); int clipTop=centerY-(boxHeight>>1)+inset;
  // clipTop is lowered per screen band before headerY is computed, then raised back below for the
  // three largest bands, so on those screens the first header starts above the clip edge.
  if ((GameView.width>=480)&&(GameView.height>=800)) clipTop-=16;
  else if ((GameView.width>=360)&&(GameView.height>=640)) clipTop-=12;
  else if ((GameView.width>=320)&&(GameView.height>=480)) clipTop-=12;
  else if ((GameView.width>=240)&&(GameView.height>=320)) clipTop-=1;
  else if ((GameView.width>=176)&&(GameView.height>=200)) clipTop-=2;
  int clipBottom=centerY+(boxHeight>>1)-inset;
  if ((GameView.width>=240)&&(GameView.height>=320)) clipBottom+=2;
  else if ((GameView.width>=176)&&(GameView.height>=200)) clipBottom+=2;
  // headerY follows the scroll offset and sits a quarter minus a sixteenth of the header height
  // below the lowered clipTop.
  int headerY=clipTop-PayoutTable.scrollOffset+((GameScreen.headerImage.getHeight()>>2)-(GameScreen.headerImage.getHeight()>>4));
  if ((GameView.width>=480)&&(GameView.height>=800)) clipTop+=16;
  else if ((GameView.width>=360)&&(GameView.height>=640)) clipTop+=12;
  else if ((GameView.width>=320)&&(GameView.height>=480)) clipTop+=12;
  // Everything drawn until the clip is reset is confined to the band between clipTop and
  // clipBottom, so scrolled-out rows are cut off.
  graphics.setClip(0,clipTop,GameView.width,clipBottom-clipTop);
  // Anchor 20 is Graphics.TOP|Graphics.LEFT, so images are placed by their top-left corner.
  graphics.drawImage(GameScreen.headerImage,centerX-(GameScreen.headerImage.getWidth()>>1),headerY,20);
  int lineGap2=0;
  if ((GameView.width<320)||(GameView.height<480)) lineGap2=1;
  String titleLine1="";
  String titleLine2="";
  // Titles longer than 13 characters are drawn on two lines: German uses a fixed split, and other
  // languages split at the last space.
  if (GameScreen.topTitle.length()>13)
   {
    if (ResourceCache.language.compareTo("de")==0)
     { titleLine1="AUSZAHLUNGS-"; titleLine2="TABELLE"; }
    else
     {
      int splitAt=GameScreen.topTitle.lastIndexOf(' ');
      titleLine1=GameScreen.topTitle.substring(0,splitAt); titleLine2=GameScreen.topTitle.substring(splitAt+1,GameScreen.topTitle.length()); }
   }
  if (GameScreen.topTitle.length()>13)
   {
    // First line goes half a font height above the single-line position and the second half a font
    // height below; the lineGap terms pull the two lines toward each other.
    GameScreen.font.drawText(graphics,titleLine1.toCharArray(),centerX,headerY+(GameScreen.headerImage.getHeight()>>1)-(GameScreen.font.getHeight()>>1)-titleShift-(GameScreen.font.getHeight()>>1)+lineGap+lineGap2,17);
    GameScreen.font.drawText(graphics,titleLine2.toCharArray(),centerX,headerY+(GameScreen.headerImage.getHeight()>>1)-(GameScreen.font.getHeight()>>1)-titleShift+(GameScreen.font.getHeight()>>1)-lineGap,17);
   }
  else GameScreen.font.drawText(graphics,GameScreen.topTitle.toCharArray(),centerX,headerY+(GameScreen.headerImage.getHeight()>>1)-(GameScreen.font.getHeight()>>1)-titleShift,17);
  int textOffset;
  // Text starts a fixed number of character widths right of each coin: 6, 4, 3 or 2 from the
  // largest screen band down.
  if ((GameView.width>=480)&&(GameView.height>=800)) textOffset=GameScreen.font.getCharWidth()*6;
  else if ((GameView.width>=360)&&(GameView.height>=640)) textOffset=(GameScreen.font.getCharWidth()<<2);
  else if ((GameView.width>=320)&&(GameView.height>=480)) textOffset=GameScreen.font.getCharWidth()*3;
  else textOffset=(GameScreen.font.getCharWidth()<<1);
  // Row width is the box width less both insets, narrowed further by a fraction of the box width
  // in some screen-width bands.
  int rowWidth=boxWidth-(inset<<1);
  if ((GameView.width<480)||(GameView.height<800))
   {
    if ((GameView.width>=360)&&(GameView.height>=640))
     { if (GameView.width>=480) rowWidth=rowWidth-(boxWidth>>3); }
    else if ((GameView.width>=320)&&(GameView.height>=480))
     { if (GameView.width>=640) rowWidth=rowWidth-(boxWidth>>3); else if (GameView.width>=360) rowWidth=rowWidth-(boxWidth>>4); }
    else if ((GameView.width>=240)&&(GameView.height>=320))
     { if (GameView.width>=480) rowWidth=rowWidth-(boxWidth>>3); else if (GameView.width>=360) rowWidth=rowWidth-(boxWidth>>2); else if (GameView.width>=352) rowWidth=rowWidth-((boxWidth>>3)+(boxWidth>>4)); }
    else if ((GameView.width>=176)&&(GameView.height>=220))
     { if (GameView.width>=320) rowWidth=rowWidth-(boxWidth>>4); else if (GameView.width>=240) rowWidth=rowWidth-((boxWidth>>3)+(boxWidth>>5)); }
   }
  // Left column coins start at the left edge of the row and right column coins end at its right
  // edge.
  int[] columnX={centerX-(rowWidth>>1),centerX+(rowWidth>>1)-GameScreen.coinImage.getWidth()};
  // Entries are read in row-major order, five rows by two columns, so symbolFrames[i] and
  // payouts[i] pair up; e.g. entry 0 draws frame 1 with "=1000X".
  final int[] symbolFrames={1,10,5,7,4,9,3,8,3,6}; final int[] payouts={1000,25,100,20,75,15,50,10,15,5}; int entry=0; int rowY=headerY+(GameScreen.headerImage.getHeight()+PayoutTable.rowGap);
  String countText="3X"; String anyText=" "+GameScreen.multiplierLabel;
  if ((GameView.width>=360)&&(GameView.height>=640)) anyText="  "+GameScreen.multiplierLabel;
  final String equalsText="=";
  String timesText="X";
  for (int row=0;row<5;row++)
   {
    int rowCenterY=rowY+(GameScreen.coinImage.getHeight()>>1);
    for (int column=0;column<2;column++)
     {
      graphics.drawImage(GameScreen.coinImage,columnX[column],rowY,20);
      int x=columnX[column]+textOffset;
      // Entry 8 also draws the multiplier label, so its text starts further left to make room.
      if (entry==8)
       { if ((GameView.width>=480)&&(GameView.height>=800)) x=x-(GameScreen.font.getCharWidth()*3); else x=x-(GameScreen.font.getCharWidth()>>1); }
      if ((GameView.width<240)||(GameView.height<320))
       { if (column==1) x=x+(GameScreen.font.getCharWidth()>>1); }
      GameScreen.font.drawText(graphics,countText.toCharArray(),x,rowCenterY-(GameScreen.font.getHeight()>>1),20);
      x=x+GameScreen.font.getTextWidth(countText.toCharArray());
      if (entry==8)
       { if ((GameView.width<480)||(GameView.height<800)) x=x-GameScreen.font.getCharWidth(); GameScreen.font.drawText(graphics,anyText.toCharArray(),x,rowCenterY-(GameScreen.font.getHeight()>>1),20); x=x+GameScreen.font.getTextWidth(anyText.toCharArray()); }
      if ((GameView.width<240)||(GameView.height<320))
       { if (entry!=8) x=x-(GameScreen.font.getCharWidth()>>1); }
      GameScreen.markerSprite.setFrame(symbolFrames[entry]);
      GameScreen.markerSprite.setPosition(x,rowCenterY-(GameScreen.markerSprite.getHeight()>>1));
      GameScreen.markerSprite.paint(graphics);
      x=x+GameScreen.markerSprite.getWidth();
      // Payout text is "=", the amount and "X", e.g. "=25X" for entry 1.
      String payoutText=equalsText+payouts[entry]+timesText;
      GameScreen.font.drawText(graphics,payoutText.toCharArray(),x,rowCenterY-(GameScreen.font.getHeight()>>1),20);
      payoutText.toCharArray();
      entry++;
     }
    // Rows step by coin height plus rowSpacing, matching the spacing counted in sectionAHeight.
    rowY+=GameScreen.coinImage.getHeight()+PayoutTable.rowSpacing;
   }
  // Bonus section y uses the restored clipTop, so it is measured from the clip edge plus the first
  // section and one padding, moved up by the scroll.
  int sectionBY=clipTop+PayoutTable.sectionAHeight+PayoutTable.edgePadding-PayoutTable.scrollOffset;
  graphics.drawImage(GameScreen.headerImage,centerX-(GameScreen.headerImage.getWidth()>>1),sectionBY,20);
  GameScreen.font.drawText(graphics,GameScreen.bottomTitleText.toCharArray(),centerX,sectionBY+(GameScreen.headerImage.getHeight()>>1)-(GameScreen.font.getHeight()>>1)-titleShift,17);
  // Three bonus rows pair a marker frame with a label; the first label repeats the section title
  // and the others show coin counts.
  final int[] bonusFrames={2,0,0}; final String[] bonusTexts={GameScreen.bottomTitleText,"5 "+GameScreen.coinsLabel,"3 "+GameScreen.coinsLabel}; final int[] bonusX; int bonusTextOffset;
  if ((GameView.width>=240)&&(GameView.height>=320))
   {
    // On screens at least 240x320, Spanish, Brazilian and French use altImage as the row icon and
    // other languages use coinImage; smaller screens always use altImage.
    if ((ResourceCache.language.compareTo("es")==0)||(ResourceCache.language.compareTo("br")==0)||(ResourceCache.language.compareTo("fr")==0))
     { bonusX=new int[]{centerX-(GameScreen.altImage.getWidth()>>1)}; }
    else
     { bonusX=new int[]{centerX-(GameScreen.coinImage.getWidth()>>1)}; }
   }
  else
   { bonusX=new int[]{centerX-(GameScreen.altImage.getWidth()>>1)}; }
  if ((GameView.width>=480)&&(GameView.height>=800)) bonusTextOffset=GameScreen.font.getCharWidth()*5;
  else if ((GameView.width>=360)&&(GameView.height>=640)) bonusTextOffset=(GameScreen.font.getCharWidth()<<2);
  else if ((GameView.width>=320)&&(GameView.height>=480)) bonusTextOffset=GameScreen.font.getCharWidth()*3;
  else bonusTextOffset=(GameScreen.font.getCharWidth()<<1);
  int bonusEntry=0; int bonusRowY=sectionBY+(GameScreen.headerImage.getHeight()+PayoutTable.rowGap);
  String threeText="3X"; String twoText="2X";
  final String bonusEquals="=";
  for (int row=0;row<3;row++)
   {
    int rowCenterY=bonusRowY+(GameScreen.coinImage.getHeight()>>1);
    if ((GameView.width>=240)&&(GameView.height>=320))
     {
      if ((ResourceCache.language.compareTo("es")==0)||(ResourceCache.language.compareTo("br")==0)||(ResourceCache.language.compareTo("fr")==0))
       { graphics.drawImage(GameScreen.altImage,bonusX[0],bonusRowY,20); }
      else
       { graphics.drawImage(GameScreen.coinImage,bonusX[0],bonusRowY,20); }
     }
    else
     { graphics.drawImage(GameScreen.altImage,bonusX[0],bonusRowY,20); }
    int x=bonusX[0]+bonusTextOffset;
    if ((GameView.width>=240)&&(GameView.height>=320))
     { if (!((ResourceCache.language.compareTo("es")==0)||(ResourceCache.language.compareTo("br")==0)||(ResourceCache.language.compareTo("fr")==0))) x=x-(GameScreen.font.getCharWidth()>>1); }
    // Row 1 is prefixed "3X", and rows 0 and 2 are prefixed "2X".
    if (bonusEntry!=0)
     { if (bonusEntry==1) { GameScreen.font.drawText(graphics,threeText.toCharArray(),x,rowCenterY-(GameScreen.font.getHeight()>>1),20); x=x+GameScreen.font.getTextWidth(threeText.toCharArray()); } else { GameScreen.font.drawText(graphics,twoText.toCharArray(),x,rowCenterY-(GameScreen.font.getHeight()>>1),20); x=x+GameScreen.font.getTextWidth(twoText.toCharArray()); } }
    else
     { GameScreen.font.drawText(graphics,twoText.toCharArray(),x,rowCenterY-(GameScreen.font.getHeight()>>1),20); x=x+GameScreen.font.getTextWidth(twoText.toCharArray()); }
    GameScreen.markerSprite.setFrame(bonusFrames[bonusEntry]);
    GameScreen.markerSprite.setPosition(x,rowCenterY-(GameScreen.markerSprite.getHeight()>>1));
    GameScreen.markerSprite.paint(graphics);
    x=x+GameScreen.markerSprite.getWidth();
    String bonusText=bonusEquals+bonusTexts[bonusEntry];
    GameScreen.font.drawText(graphics,bonusText.toCharArray(),x,rowCenterY-(GameScreen.font.getHeight()>>1),20);
    bonusText.toCharArray();
    bonusEntry++;
    bonusRowY+=GameScreen.coinImage.getHeight()+PayoutTable.rowSpacing;
   }
  // Line-pattern section follows the first two sections and two paddings, measured from the same
  // restored clipTop.
  int sectionCY=clipTop+PayoutTable.sectionAHeight+PayoutTable.sectionBHeight+(PayoutTable.edgePadding<<1)-PayoutTable.scrollOffset;
  graphics.drawImage(GameScreen.headerImage,centerX-(GameScreen.headerImage.getWidth()>>1),sectionCY,20);
  String linesLine1="";
  String linesLine2="";
  // Same two-line title rule as the first header, with a German fixed split and a one-pixel
  // Spanish nudge on screens at least 240x320.
  if (GameScreen.bottomTitle.length()>13)
   {
    if (ResourceCache.language.compareTo("de")==0)
     { linesLine1="AUSZAHLUNGS-"; linesLine2="REIHEN"; }
    else
     {
      int splitAt=GameScreen.bottomTitle.lastIndexOf(' ');
      linesLine1=GameScreen.bottomTitle.substring(0,splitAt); linesLine2=GameScreen.bottomTitle.substring(splitAt+1,GameScreen.bottomTitle.length()); }
   }
  int esShift=0;
  if ((GameView.width>=240)&&(GameView.height>=320))
   { if (ResourceCache.language.compareTo("es")==0) esShift=1; }
  if (GameScreen.bottomTitle.length()>13)
   {
    GameScreen.font.drawText(graphics,linesLine1.toCharArray(),centerX,sectionCY+(GameScreen.headerImage.getHeight()>>1)-(GameScreen.font.getHeight()>>1)-titleShift-(GameScreen.font.getHeight()>>1)+lineGap+esShift+lineGap2,17);
    GameScreen.font.drawText(graphics,linesLine2.toCharArray(),centerX,sectionCY+(GameScreen.headerImage.getHeight()>>1)-(GameScreen.font.getHeight()>>1)-titleShift+(GameScreen.font.getHeight()>>1)-lineGap,17);
   }
  else GameScreen.font.drawText(graphics,GameScreen.bottomTitle.toCharArray(),centerX,sectionCY+(GameScreen.headerImage.getHeight()>>1)-(GameScreen.font.getHeight()>>1)-titleShift,17);
  // Each cell is a dot image plus the line sprite drawn to its left; the spare row width is split
  // into four gaps, e.g. row 300, cell 80: (300 - 240) >> 2 = 15.
  final int cellWidth=GameScreen.dotImage.getWidth()+GameScreen.dotSprite.getWidth(); int cellGap=(rowWidth-cellWidth*3)>>2;
  // Left cell starts one gap in, the middle cell is centred, and the right cell ends one gap
  // before the row edge.
  int[] cellX={centerX-(rowWidth>>1)+cellGap+cellWidth-GameScreen.dotImage.getWidth()-1,centerX-(GameScreen.dotImage.getWidth()>>1)+(cellWidth-GameScreen.dotImage.getWidth()>>1)-1,centerX+(rowWidth>>1)-cellGap-GameScreen.dotImage.getWidth()-1};
  if ((GameView.width<240)||(GameView.height<320))
   { cellX[0]=cellX[0]-1; cellX[2]=cellX[2]+1; }
  int lineFrame=0; int cellY=sectionCY+(GameScreen.headerImage.getHeight()+PayoutTable.rowGap),dotInsetX=GameScreen.dotImage.getWidth()>>4;
  if (dotInsetX<1) dotInsetX=1;
  int dotInsetY=GameScreen.dotImage.getHeight()>>4;
  if (dotInsetY<1) dotInsetY=1;
  if ((GameView.width>=360)&&(GameView.height>=640)) dotInsetY--;
  // Three dot columns and rows inside a cell: near one edge, centre, near the other edge; e.g. a
  // 48 px image with inset 3 gives x offsets 10, 24 and 37.
  final int[] dotOffsetX={dotInsetX+(GameScreen.dotImage.getWidth()>>1)/3-1,GameScreen.dotImage.getWidth()>>1,GameScreen.dotImage.getWidth()-(GameScreen.dotImage.getWidth()>>1)/3-dotInsetX},dotOffsetY={dotInsetY+(GameScreen.dotImage.getHeight()>>1)/3,GameScreen.dotImage.getHeight()>>1,GameScreen.dotImage.getHeight()-(GameScreen.dotImage.getHeight()>>1)/3-dotInsetY};
  if (((GameView.width<320)||(GameView.height<480))&&(GameView.width>=240)&&(GameView.height>=320))
   { dotOffsetX[0]=dotOffsetX[0]+1; dotOffsetX[2]=dotOffsetX[2]-1; }
  // row (0..2) of each dot, three dots per cell, cells in order
  final int[] dotRows={1,1,1,0,0,0,2,2,2,0,1,2,2,1,0,1,0,1,1,2,1,0,1,0,2,1,2}; int dotIndex=0;
  // Nine cells are drawn row by row, each with three small dots whose columns run left to right
  // and whose rows come from dotRows; e.g. the fourth cell reads 0, 1, 2, a top-left to
  // bottom-right diagonal.
  for (int row=0;row<3;row++)
   {
    int rowCenterY=cellY+(GameScreen.dotImage.getHeight()>>1)+(GameScreen.dotImage.getHeight()>>4);
    for (int column=0;column<3;column++)
     {
      graphics.drawImage(GameScreen.dotImage,cellX[column],cellY,20);
      for (int dot=0;dot<3;dot++)
       {
        graphics.drawImage(GameScreen.dotImage2,cellX[column]+dotOffsetX[dot]-(GameScreen.dotImage2.getWidth()>>1),cellY+dotOffsetY[dotRows[dotIndex]]-(GameScreen.dotImage2.getHeight()>>1),20);
        dotIndex++;
       }
      // lineFrame counts 0 to 8 across the cells, so each cell's sprite frame matches its position
      // in drawing order.
      GameScreen.dotSprite.setFrame(lineFrame);
      GameScreen.dotSprite.setPosition(cellX[column]-GameScreen.dotSprite.getWidth()+1,rowCenterY-(GameScreen.dotSprite.getHeight()>>1)-1);
      GameScreen.dotSprite.paint(graphics);
      lineFrame++;
     }
    // Cell rows advance by dot height plus two spacings, matching the four spacings counted in
    // sectionCHeight for three rows.
    cellY+=GameScreen.dotImage.getHeight()+((rowSpacing)<<1);
   }
  // Clip is reset to the full screen before the arrows are drawn, so they show outside the content
  // band.
  graphics.setClip(0,0,GameView.width,GameView.height);
  if (PayoutTable.scrollOffset>0)
   {
    GameScreen.arrowSprite.setFrame(15);
    GameScreen.arrowSprite.setPosition(GameScreen.slidePos+scrollUpArea.x,scrollUpArea.y);
    GameScreen.arrowSprite.paint(graphics);
   }
  if (PayoutTable.scrollOffset<PayoutTable.maxScrollOffset)
   {
    GameScreen.arrowSprite.setFrame(14);
    GameScreen.arrowSprite.setPosition(GameScreen.slidePos+scrollDownArea.x,scrollDownArea.y);
    GameScreen.arrowSprite.paint(graphics);
   }
 }
 
 /**
  * Toggles the payout table panel with its animation.
  */
 public static void toggle()
 {
  // Opening or closing is ignored while the screen is busy, another flow is active, a bonus pick
  // has started or the machine mode is not 0.
  if ((GameScreen.busy||GameFlow.active)||(BonusPicker.started||(SlotMachine.mode!=0))) return;
  if (!PayoutTable.active)
   {
    // Opening resets the scroll and starts the slide; closing only clears active, and update()
    // then runs the closing slide and clears animating.
    PayoutTable.scrollOffset=0;
    PayoutTable.active=true;
    PayoutTable.animating=true;
    SlotMachine.startShineA();
    GameScreen.slideOut(true);
   }
  else
   { PayoutTable.active=false; }
 }
 
 /**
  * Handles key input for scrolling and closing the payout table.
  */
 public static void handleKey(final int code)
 {
  // Only handles keys while the panel is open.
  if (!PayoutTable.active) return;
  // The passed key closes the panel through toggle(), which may still ignore it under its own
  // guard.
  if (KeyInput.wasPressed(code)) { PayoutTable.toggle(); return; }
  // Up and down keys scroll by one font height with the same clamping as update(); since animating
  // stays true while open, the extra check passes whenever active is true.
  if ((KeyInput.isPressed(1))||(KeyInput.isHeld(50)))
   { if (PayoutTable.animating && active) { if ((PayoutTable.scrollOffset>0)&&((PayoutTable.scrollOffset-=GameScreen.font.getHeight())<0)) PayoutTable.scrollOffset=0; } return; }
  if ((KeyInput.isPressed(2))||(KeyInput.isHeld(56)))
   { if (PayoutTable.animating && active) { if ((PayoutTable.scrollOffset<PayoutTable.maxScrollOffset)&&((PayoutTable.scrollOffset+=GameScreen.font.getHeight())>PayoutTable.maxScrollOffset)) PayoutTable.scrollOffset=PayoutTable.maxScrollOffset; } }
 }
 
}
