/*
 * Base class for screens that draws a shared frame of soft keys, a top header and bar tiles from
 * fixed sprite slots. init must run first: it loads any missing images, sprites and font 2, and it
 * keeps references that every other instance method uses. computeLayout then splits the canvas
 * into top, middle and bottom rectangles, which paintSoftKeys, paintCenter and paintBottomBar read
 * for positions. Several paint paths switch to a compact or two-tile layout for landscape screens,
 * for heights up to 400, and for the 352x416 and 360x480 sizes.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.input.Border;
import sk.minotra.input.Rect;

public class OverlayPanel {

    /**
     * leftKey is drawn as the soft-key background and rightKey as the icon on top of it, with the
     * frame chosen by the caller.
     */
    private Sprite leftKey;
    private Sprite rightKey;
    private Sprite centerKey;
    private Sprite selectKey;
    private Sprite bottomBar;
    private Image barImage;

    /**
     * Set by computeLayout and null until it runs.
     */
    private Rect topRect;
    private Rect bottomRect;
    protected Rect middleRect;

    private Border hintBox;

    private MainCanvas canvas;
    /**
     * Loads each asset only if its slot is empty, so assets a subclass has already loaded are not
     * loaded again.
     */
    public final void init(MainCanvas canvas){

        this.canvas=canvas;

        if(Resources.images[8]==null)
            Resources.loadImage(8);
        if(Resources.sprites[11]==null)
            Resources.loadSprite(11);
        if(Resources.sprites[13]==null)
            Resources.loadSprite(13);
        if(Resources.sprites[18]==null)
            Resources.loadSprite(18);
        if(Resources.sprites[12]==null)
            Resources.loadSprite(12);
        if(Resources.sprites[0]==null)
            Resources.loadSprite(0);

        leftKey=Resources.sprites[12];
        rightKey=Resources.sprites[0];
        centerKey= Resources.sprites[11];
        selectKey= Resources.sprites[13];
        bottomBar=Resources.sprites[18];

        barImage= Resources.images[8];
        Resources.loadFont(2);
        hintBox = new Border(Resources.fonts[2]);
        // The hint text is wrapped to the full screen width.
        hintBox.setText(Resources.texts[0].getText(14)+"?", MainCanvas.screenWidth);
    }

    /**
     * Unloads the same set that init loads, each slot only when it is present, and font 2 without
     * a check.
     */
    public static  void unloadResources(){
        if(Resources.images[8]!=null)
            Resources.unloadImage(8);
        if(Resources.sprites[11]!=null)
            Resources.unloadSprite(11);
        if(Resources.sprites[13]!=null)
            Resources.unloadSprite(13);
        if(Resources.sprites[18]!=null)
            Resources.unloadSprite(18);
        if(Resources.sprites[12]!=null)
            Resources.unloadSprite(12);
        if(Resources.sprites[0]!=null)
            Resources.unloadSprite(0);
        Resources.unloadFont(2);
    }

    /**
     * Repaints the canvas stored by init, so init must have run first.
     */
    public void onShow(){

        System.out.println("tyototalsas fatiav");
        canvas.repaint();

    }

    /**
     * The top strip is 1.5 centerKey heights on canvases up to 400 tall and 2 heights otherwise,
     * the bottom strip is 2 leftKey heights, and the middle takes the rest. Example: a canvas 320
     * tall with centerKey 32 and leftKey 30 gives top 0..48, bottom 260..320 and middle y 48 with
     * height 212.
     */
    public final void computeLayout(){

        if(canvas.getHeight() <= 400)
        topRect = new Rect(
                0,
                0,
                canvas.getWidth(),
                centerKey.getHeight() +
                        (centerKey.getHeight()>>1));
                 else
        topRect = new Rect(
                0,
                0,
                canvas.getWidth(),
                ( centerKey.getHeight()<<1))
;
        bottomRect = new Rect(
                0,
                canvas.getHeight() - (
                        leftKey.getHeight()<<1),
                canvas.getWidth(),
                (leftKey.getHeight()<<1));

        middleRect = new Rect(
                0,
                topRect.y + topRect.height,
                canvas.getWidth(),
                canvas.getHeight() - topRect.height - bottomRect.height);

    }
     /**
      * Draws the select key at bottom left and the back key at bottom right, each a leftKey
      * background with a rightKey icon whose frame is selectOffset or backOffset, and optionally
      * the bar.
      */
     public final void paintSoftKeys(Graphics g,boolean drawSelect,boolean drawBack, int selectOffset,int backOffset,boolean drawBar){

         int centerX=leftKey.getWidth()>>1;
         int centerY=bottomRect.y+(bottomRect.height>>1)-(leftKey.getHeight()>>1);
         // The margin is one eighth of the key height. Example: a 40x40 key gives sideDist 5,
         // centerX 20 and centerX2 25, which is the centre of a key drawn at x = 5.
         int sideDist=((leftKey.getHeight())>>3);

         int centerX2=centerX+sideDist;

         if(drawSelect){
         // The compact layout hugs the corners with sideDist margins; otherwise the keys sit
         // centerX in from the edge and are centred vertically in bottomRect.
         if(MainCanvas.screenHeight <= 400 || (MainCanvas.screenWidth==352
                 && MainCanvas.screenHeight ==416) || (MainCanvas.screenWidth==360
                 && MainCanvas.screenHeight ==480) ) {

                leftKey.setFrame(0);
                leftKey.setPosition(  sideDist, canvas.getHeight()-(leftKey.getHeight()+sideDist));
                leftKey.paint(g);

                rightKey.setFrame(selectOffset);
                rightKey.setPosition(centerX2-(rightKey.getWidth()>>1),
                        canvas.getHeight()-(leftKey.getHeight()>>1)-(rightKey.getHeight()>>1)-sideDist
                        );
                rightKey.paint(g);

    }else{

             leftKey.setFrame(0);
             leftKey.setPosition(centerX, centerY);
             leftKey.paint(g);

             rightKey.setFrame(selectOffset);
             // leftKey sits at half its width, so its centre falls at its full width, and the icon
             // is centred there.
             rightKey.setPosition(leftKey.getWidth() - rightKey
                     .getWidth() / 2, centerY + leftKey.getHeight()/ 2 - rightKey.getHeight() / 2);
             rightKey.paint(g);}

         }


         if(drawBack){

             if(MainCanvas.screenHeight <= 400 || (MainCanvas.screenWidth==352
                     && MainCanvas.screenHeight ==416) || (MainCanvas.screenWidth==360
                     && MainCanvas.screenHeight ==480)){

                 leftKey.setFrame(0);
                 leftKey.setPosition(canvas.getWidth()-leftKey.getWidth()-sideDist,
                         canvas.getHeight()-(leftKey.getHeight()+sideDist));
                 leftKey.paint(g);

                 rightKey.setFrame(backOffset);
                 rightKey.setPosition( canvas.getWidth()-(leftKey.getWidth()>>1)-sideDist
                         - rightKey.getWidth() / 2,
                         canvas.getHeight()-leftKey.getHeight()/
                                 2-sideDist-rightKey.getHeight()/2);
                 rightKey.paint(g);

             }else{
                 leftKey.setFrame(0);
                 // Mirror of the left case: the key's centre is at the canvas width minus the
                 // key's width, and the icon is centred on it.
                 leftKey.setPosition(canvas.getWidth() - leftKey.getWidth() - centerX, centerY);
                 leftKey.paint(g);

                 rightKey.setFrame(backOffset);
                 rightKey.setPosition(canvas.getWidth() - leftKey.getWidth() - rightKey.getWidth() / 2,
                         centerY + leftKey.getHeight() / 2 - rightKey.getHeight() / 2);
                 rightKey.paint(g);

             }
         }


        // Landscape and the two special sizes draw two tiles side by side and return; heights up
        // to 400 draw one tile at the same height; any other size puts one tile at the top of
        // bottomRect.
        if(drawBar){

            if( MainCanvas.screenHeight < MainCanvas.screenWidth
                    || (MainCanvas.screenWidth==352
                    && MainCanvas.screenHeight ==416) || (MainCanvas.screenWidth==360
                    && MainCanvas.screenHeight ==480)){

               bottomBar.setFrame(0);
                bottomBar.setPosition(0,canvas.getHeight()-
                        (leftKey.getHeight()+bottomBar.getHeight()*2));
                   bottomBar.paint(g);

                bottomBar.setPosition(bottomBar.getWidth(),
                        canvas.getHeight()-(leftKey.
                                getHeight()+bottomBar.getHeight()*2));
                bottomBar.paint(g);

                return;

            }else    if(MainCanvas.screenHeight <= 400
                    || (MainCanvas.screenWidth==352 && MainCanvas.screenHeight ==416 )
                    || (MainCanvas.screenWidth==360 && MainCanvas.screenHeight ==480 ) ){

                bottomBar.setFrame(0);
                bottomBar.setPosition(0,canvas.getHeight()-
                        (leftKey.getHeight()+bottomBar.getHeight()*2));
                bottomBar.paint(g);

                return;
            }

            bottomBar.setFrame(0);

            bottomBar.setPosition(0,bottomRect.y);
            bottomBar.paint(g);

        }
    }

    /**
     * Draws the header in topRect: two bar images centred horizontally a selectKey height apart,
     * then centerKey with the selectKey icon centred on it and the caller's text to its right, and
     * finally bar tiles along topRect's lower edge.
     */
    public final void paintCenter(Graphics g,Border centerBorder,int selectOffset){
        System.out.println("trao: " );

        int h = (selectKey.getHeight() >> 1);
         // Subtraction is evaluated before the shift, so this is (canvas width - bar width) / 2.
         g.drawImage(barImage, (canvas.getWidth() - barImage.getWidth() >> 1),
                 topRect.y + (topRect.height >> 1) -h ,
                 Graphics.LEFT | Graphics.TOP);
        g.drawImage(barImage, (canvas.getWidth() - barImage.getWidth() >> 1),
                topRect.y + (topRect.height >> 1) + h,
                Graphics.LEFT | Graphics.TOP);

       if( MainCanvas.screenHeight < MainCanvas.screenWidth){

          centerKey.setFrame(1);
        // In landscape the key starts one centerKey width past the bar's left edge. The icon x
        // works out to 1.5 key widths in, which is centerKey's centre, and the text begins at 2.25
        // widths.
        centerKey.setPosition((canvas.getWidth() - barImage.getWidth() >> 1)+centerKey.getWidth(),
               topRect.y + (topRect.height >> 1) - (centerKey.getHeight() >> 1));

       centerKey.paint(g);

      selectKey.setFrame(selectOffset);
        selectKey.setPosition(
                (canvas.getWidth() - barImage.getWidth() >> 1)+centerKey.getWidth()*2-centerKey.getWidth()/2-selectKey.getWidth()/2
        ,
                topRect.y + (topRect.height >> 1) - (selectKey.getHeight() >> 1)
        );
        selectKey.paint(g);

        centerBorder.paint(g,
                new Rect((canvas.getWidth() - barImage.getWidth() >> 1)+centerKey.getWidth()*2+centerKey.getWidth()/4,(topRect.y + (topRect.height >> 1)-centerBorder.getHeight()/2),
                        canvas.getWidth(), selectKey.getHeight()),0, 20);

        }else{

         // Portrait uses the same offsets measured from x = 0.
         centerKey.setFrame(1);
         centerKey.setPosition((centerKey.getWidth()),
                 topRect.y + (topRect.height >> 1) - (centerKey.getHeight() >> 1));

         centerKey.paint(g);

       selectKey.setFrame(selectOffset);
         selectKey.setPosition(
                 (centerKey.getWidth()*2-centerKey.getWidth()/2-selectKey.getWidth()/2),
                 topRect.y + (topRect.height >> 1) - (selectKey.getHeight() >> 1)
         );
         selectKey.paint(g);

         centerBorder.paint(g,
                 new Rect(centerKey.getWidth()*2+centerKey.getWidth()/4,(topRect.y + (topRect.height >> 1)-centerBorder.getHeight()/2),
                         canvas.getWidth(), selectKey.getHeight()),0, 20);

     }
       // Draws two tiles in landscape and the two special sizes and one tile otherwise, sitting on
       // topRect's bottom edge.
       if( MainCanvas.screenHeight < MainCanvas.screenWidth
               || (MainCanvas.screenWidth==352
               && MainCanvas.screenHeight ==416) || (MainCanvas.screenWidth==360
                    && MainCanvas.screenHeight ==480) ){

                    bottomBar.setFrame(0);
              bottomBar.setPosition(0,topRect.y+topRect.height-
                      bottomBar.getHeight());
                    bottomBar.paint(g);

         bottomBar.setPosition(bottomBar.getWidth(),topRect.y+topRect.height-
                 bottomBar.getHeight());
                 bottomBar.paint(g);

                }else{
        bottomBar.setFrame(0);
     bottomBar.setPosition(0,topRect.y+topRect.height-
             bottomBar.getHeight());
     bottomBar.paint(g);

  }

    }

    /**
     * Repeats only the header bar tiles of paintCenter, with the same size rule.
     */
    public final void paintBottomBar(Graphics g){

        if( MainCanvas.screenHeight < MainCanvas.screenWidth
                || (MainCanvas.screenWidth==352
                && MainCanvas.screenHeight ==416) || (MainCanvas.screenWidth==360
                && MainCanvas.screenHeight ==480)  ){

            bottomBar.setFrame(0);
            bottomBar.setPosition(0,topRect.y+topRect.height-
                    bottomBar.getHeight());
            bottomBar.paint(g);

            bottomBar.setPosition(bottomBar.getWidth(),topRect.y+topRect.height-
                    bottomBar.getHeight());
            bottomBar.paint(g);

        }else{
                bottomBar.setFrame(0);
                bottomBar.setPosition(0,topRect.y+topRect.height-
                        bottomBar.getHeight());
                bottomBar.paint(g);

            }
    }
}
