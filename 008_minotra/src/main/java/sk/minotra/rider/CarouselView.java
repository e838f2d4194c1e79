/*
 * Draws a two-mode horizontal picker, with mode 0 showing pageImages with stat rows and mode 1
 * showing itemImages with a title, plus arrows, a price or best-score block and a status badge.
 * setImages must run before paint, because it builds the arrow rectangles and stores every image
 * that paint uses. slidePrevious and slideNext only start a slide. Each update tick then moves
 * slideOffset, and once the slide completes it commits the new index to GameScreen.carType or
 * GameScreen.themeIndex. update also eases GameScreen.coins towards SaveData.coins and drives the
 * caption shake that paintLabels draws.
 */
package sk.minotra.rider;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Rect;

public final class CarouselView {
	/**
	 * Arrow rectangles: index 0 is the left arrow and index 1 is the right arrow, mirrored about
	 * the screen centre.
	 */
	private Rect[] bounds=new Rect[2];
	public int pageIndex=0;
	public int itemIndex=0;
	/**
	 * 0 selects pageIndex with ownedCars and carPrices, 1 selects itemIndex with ownedTracks and
	 * trackPrices.
	 */
	public int mode=0;
	public int level=0;
	/**
	 * Runs from 0 to screenWidth during a slide and is reset to 0 when the slide is committed.
	 */
	private int slideOffset=0;
	private int slideStep=0;
	public boolean slidingLeft=false;
	public boolean slidingRight=false;
	/**
	 * Counts milliseconds while waiting to shake, then counts rightward swings while shaking.
	 */
	private int repeatTimer=0;
	/**
	 * Horizontal pixel shift added to the caption's x position.
	 */
	private int shakeOffset=0;
	private int shakeDirection=0;
	private int shakeStep=0;
	private boolean shaking=false;
	private Image iconImage;
	private Image[] pageImages;
	private Image badgeImage;
	private Image captionImage;
	private Image valueIcon;
	private Image[] itemImages;
	private Sprite arrowSprite;
	
	public final void setImages(Image icon,Image[] pages,Image badge,Image caption,Image valueIconImage,Image[] items,Sprite arrow){
		iconImage=icon;
		pageImages=pages;
		badgeImage=badge;
		captionImage=caption;
		valueIcon=valueIconImage;
		itemImages=items;
		arrowSprite=arrow;
		// Centres the arrows vertically, then drops them by an eighth of their height.
		int top=(MainCanvas.screenHeight>>1)-(arrowSprite.getHeight()>>1)+(arrowSprite.getHeight()>>3);
		// Puts the left arrow just outside the current page image. For example, screen 240, page
		// 200 and arrow 32 give 120-100-32=-12, which clamps to 32>>3=4, so the right arrow lands
		// at 240-4-32=204.
		int leftX=(MainCanvas.screenWidth>>1)-(pages[pageIndex].getWidth()>>1)-arrowSprite.getWidth();
		if(leftX<(arrowSprite.getWidth()>>3)){
			leftX=(arrowSprite.getWidth()>>3);
		}
		bounds[0]=new Rect(leftX,top,arrowSprite.getWidth(),arrowSprite.getHeight());
		bounds[1]=new Rect(MainCanvas.screenWidth-leftX-arrowSprite.getWidth(),top,arrowSprite.getWidth(),arrowSprite.getHeight());
	}

	public final void paint(Graphics graphics,int yOffset,int y2,Rect rect,int coins){
		if(mode==0){
			// Centres the three text rows (1.5 line heights above the midpoint) in the gap between
			// the badge bottom and the page image top.
			int startY=badgeImage.getHeight()+(((MainCanvas.screenHeight>>1)-(pageImages[pageIndex].getHeight()>>1)-badgeImage.getHeight())>>1)-(GameScreen.background.getLineHeight()*3>>1);
			int rightPad=0;
			if(MainCanvas.screenWidth<MainCanvas.screenHeight){
				if(GameAssets.language.compareTo("it")==0){
					// narrow portrait screens pull the icon rows left for the Italian labels
					if(MainCanvas.screenWidth<320||MainCanvas.screenHeight<480){
						rightPad=-(GameScreen.background.getCharWidth()>>1);
					}else{
						rightPad=0;
					}
				}
			}
			int textWidth=0;
			// The label column is as wide as the longest of the three labels plus one space.
			if(GameScreen.background.measureText(GameScreen.labelOne.toCharArray())>=GameScreen.background.measureText(GameScreen.labelTwo.toCharArray())){
				textWidth=GameScreen.background.measureText(GameScreen.labelOne.toCharArray());
			}else{
				textWidth=GameScreen.background.measureText(GameScreen.labelTwo.toCharArray());
			}
			if(GameScreen.background.measureText(GameScreen.labelThree.toCharArray())>textWidth){
				textWidth=GameScreen.background.measureText(GameScreen.labelThree.toCharArray());
			}
			textWidth+=GameScreen.background.measureText(" ".toCharArray());
			// Reserves room for eight icons after the labels, so the whole block is centred on
			// screen; startX is the right edge of the label column.
			int totalWidth=textWidth+rightPad+(iconImage.getWidth()<<3);
			int startX=(MainCanvas.screenWidth>>1)-(totalWidth>>1)+textWidth;
			int drawY=startY;
			String labelLevels=GameScreen.labelOne+" ";
			GameScreen.background.drawText(graphics,labelLevels.toCharArray(),startX,drawY,24);
			int iconX=startX+rightPad;
			int i=0;
			// The row's icon count comes from frameCounts for this page, and each icon is centred
			// vertically on its text line.
			while(i<GameTables.frameCounts[pageIndex]){
				graphics.drawImage(iconImage,iconX,drawY+(GameScreen.background.getLineHeight()>>1)-(iconImage.getHeight()>>1),20);
				iconX+=iconImage.getWidth();
				++i;
			}
			drawY=drawY+GameScreen.background.getLineHeight();
			String labelLives=GameScreen.labelTwo+" ";
			GameScreen.background.drawText(graphics,labelLives.toCharArray(),startX,drawY,24);
			iconX=startX+rightPad;
			int k=0;
			while(k<GameTables.laneCounts[pageIndex]){
				graphics.drawImage(iconImage,iconX,drawY+(GameScreen.background.getLineHeight()>>1)-(iconImage.getHeight()>>1),20);
				iconX+=iconImage.getWidth();
				++k;
			}
			drawY=drawY+GameScreen.background.getLineHeight();
			String labelEnemies=GameScreen.labelThree+" ";
			GameScreen.background.drawText(graphics,labelEnemies.toCharArray(),startX,drawY,24);
			iconX=startX+rightPad;
			int m=0;
			while(m<GameTables.stepCounts[pageIndex]){
				graphics.drawImage(iconImage,iconX,drawY+(GameScreen.background.getLineHeight()>>1)-(iconImage.getHeight()>>1),20);
				iconX+=iconImage.getWidth();
				++m;
			}
			int drawX=(MainCanvas.screenWidth>>1)-(pageImages[pageIndex].getWidth()>>1);
			int imageY=(MainCanvas.screenHeight>>1)-(pageImages[pageIndex].getHeight()>>1);
			// Screens of at least 240x320 keep the centred y, mid-size screens lift the image 2
			// pixels, and smaller ones lift it 1 pixel.
			if(MainCanvas.screenWidth>=240&&MainCanvas.screenHeight>=320){
				
			}else if(MainCanvas.screenWidth>=176&&MainCanvas.screenHeight>=220){
				imageY=imageY-2;
			}else{
				imageY=imageY-1;
			}
			// During a slide two images move together, one screen width apart. pageIndex-1 and
			// pageIndex+1 stay in range because a slide only starts when a neighbour exists
			// (indexes 0 to 3).
			if(slidingLeft||slidingRight){
				if(slidingLeft){
					graphics.drawImage(pageImages[pageIndex-1],drawX-MainCanvas.screenWidth+slideOffset,imageY,20);
					graphics.drawImage(pageImages[pageIndex],drawX+slideOffset,imageY,20);
				}else if(slidingRight){
					graphics.drawImage(pageImages[pageIndex],drawX-slideOffset,imageY,20);
					graphics.drawImage(pageImages[pageIndex+1],drawX+MainCanvas.screenWidth-slideOffset,imageY,20);
				}
			}else{
				graphics.drawImage(pageImages[pageIndex],drawX,imageY,20);
			}
		}else{
			int ix=MainCanvas.screenWidth>>1;
			// Centres the title in the gap between the badge and the item image; an itemIndex
			// outside 0 to 3 leaves the title empty.
			int iy=badgeImage.getHeight()+(((MainCanvas.screenHeight>>1)-(itemImages[itemIndex].getHeight()>>1)-badgeImage.getHeight())>>1);
			String label="";
			if(itemIndex==0){
				label=GameAssets.texts[0].getText(38);
			}else if(itemIndex==1){
				label=GameAssets.texts[0].getText(39);
			}else if(itemIndex==2){
				label=GameAssets.texts[0].getText(40);
			}else if(itemIndex==3){
				label=GameAssets.texts[0].getText(41);
			}
			GameScreen.background.drawText(graphics,label.toCharArray(),ix,iy,17);
			int itemX=(MainCanvas.screenWidth>>1)-(itemImages[itemIndex].getWidth()>>1);
			int itemY=(MainCanvas.screenHeight>>1)-(itemImages[itemIndex].getHeight()>>1);
			if(MainCanvas.screenWidth>=240&&MainCanvas.screenHeight>=320){
				
			}else if(MainCanvas.screenWidth>=176&&MainCanvas.screenHeight>=220){
				itemY=itemY-2;
			}else{
				itemY=itemY-1;
			}
			if(slidingLeft||slidingRight){
				if(slidingLeft){
					graphics.drawImage(itemImages[itemIndex-1],itemX-MainCanvas.screenWidth+slideOffset,itemY,20);
					graphics.drawImage(itemImages[itemIndex],itemX+slideOffset,itemY,20);
				}else if(slidingRight){
					graphics.drawImage(itemImages[itemIndex],itemX-slideOffset,itemY,20);
					graphics.drawImage(itemImages[itemIndex+1],itemX+MainCanvas.screenWidth-slideOffset,itemY,20);
				}
			}else{
				graphics.drawImage(itemImages[itemIndex],itemX,itemY,20);
			}
		}
		// The arrows, labels and badge are drawn after the images so they sit on top.
		paintArrows(graphics);
		paintLabels(graphics,rect,0);
		paintStatus(graphics,rect,coins);
	}

	private void paintArrows(Graphics graphics){
		// Frames 0 and 1 are the idle left and right arrows, and frames 2 and 3 show the arrow for
		// the slide in progress. The left arrow is hidden at index 0 and the right arrow at index
		// 3.
		if(mode==0){
			if(pageIndex>0){
				if(slidingLeft){
					arrowSprite.setFrame(2);
				}else{
					arrowSprite.setFrame(0);
				}
				arrowSprite.setPosition(bounds[0].x,bounds[0].y);
				arrowSprite.paint(graphics);
			}
			if(pageIndex<3){
				if(slidingRight){
					arrowSprite.setFrame(3);
				}else{
					arrowSprite.setFrame(1);
				}
				arrowSprite.setPosition(bounds[1].x,bounds[1].y);
				arrowSprite.paint(graphics);
			}
		}else if(mode==1){
			if(itemIndex>0){
				if(slidingLeft){
					arrowSprite.setFrame(2);
				}else{
					arrowSprite.setFrame(0);
				}
				arrowSprite.setPosition(bounds[0].x,bounds[0].y);
				arrowSprite.paint(graphics);
			}
			if(itemIndex<3){
				if(slidingRight){
					arrowSprite.setFrame(3);
				}else{
					arrowSprite.setFrame(1);
				}
				arrowSprite.setPosition(bounds[1].x,bounds[1].y);
				arrowSprite.paint(graphics);
			}
		}
	}

	/**
	 * liftY moves the text rows up; paint always passes 0.
	 */
	private void paintLabels(Graphics graphics,Rect rect,int liftY){
		if(mode==0){
			if(!SaveData.ownedCars[pageIndex]){
				// ix is the midpoint between the image bottom and rect.y. The caption and price
				// block, il tall, is centred on it.
				int ix=(MainCanvas.screenHeight>>1)+(pageImages[pageIndex].getHeight()>>1)+(((rect.y-((MainCanvas.screenHeight>>1)+(pageImages[pageIndex].getHeight()>>1)))>>1));
				int il=captionImage.getHeight()+GameScreen.background.getLineHeight()+(GameScreen.background.getLineHeight()>>2);
				int iy=ix-(il>>1);
				if(MainCanvas.screenWidth<176||MainCanvas.screenHeight<200){
					++iy;
				}
				graphics.drawImage(captionImage,(MainCanvas.screenWidth>>1)+shakeOffset,iy,17);
				int iconGap=ix+(il>>1)-GameScreen.background.getLineHeight();
				String textValue=GameTables.carPrices[pageIndex]+"";
				// The price text and valueIcon are centred as one unit, ll wide, with a gap of an
				// eighth of the icon width, and the unit is shifted right by half a character.
				// valueIcon uses anchor 24 (TOP|RIGHT), so it ends at iconX.
				int ll=GameScreen.background.measureText(textValue.toCharArray())+valueIcon.getWidth()+(valueIcon.getWidth()>>3);
				int spaceOffset=GameScreen.background.getCharWidth()>>1;
				GameScreen.background.drawText(graphics,textValue.toCharArray(),(MainCanvas.screenWidth>>1)-(ll>>1)+spaceOffset,iconGap-liftY,20);
				int iconX=(MainCanvas.screenWidth>>1)+(ll>>1)+spaceOffset;
				graphics.drawImage(valueIcon,iconX,iconGap+(GameScreen.background.getLineHeight()>>1)-(valueIcon.getHeight()>>1),24);
			}else{
				// A negative best score means none is recorded, and nothing is drawn.
				if(SaveData.bestScores[pageIndex]<0){
					return;
				}
				// The best-score label and value take two lines centred on the same midpoint used
				// for the price block.
				int iy=(MainCanvas.screenHeight>>1)+(pageImages[pageIndex].getHeight()>>1)+(((rect.y-((MainCanvas.screenHeight>>1)+(pageImages[pageIndex].getHeight()>>1)))>>1))-GameScreen.background.getLineHeight();
				GameScreen.background.drawText(graphics,GameScreen.bestLabel.toCharArray(),MainCanvas.screenWidth>>1,iy-liftY,17);
				iy+=GameScreen.background.getLineHeight();
				String label=SaveData.bestScores[pageIndex]+"";
				GameScreen.background.drawText(graphics,label.toCharArray(),MainCanvas.screenWidth>>1,iy-liftY,17);
			}
		}else if(mode==1){
			if(!SaveData.ownedTracks[itemIndex]){
				int ix=(MainCanvas.screenHeight>>1)+(itemImages[itemIndex].getHeight()>>1)+(((rect.y-((MainCanvas.screenHeight>>1)+(itemImages[itemIndex].getHeight()>>1)))>>1));
				int il=captionImage.getHeight()+GameScreen.background.getLineHeight()+(GameScreen.background.getLineHeight()>>2);
				int iy=ix-(il>>1);
				if(MainCanvas.screenWidth<176||MainCanvas.screenHeight<200){
					++iy;
				}
				graphics.drawImage(captionImage,(MainCanvas.screenWidth>>1)+shakeOffset,iy,17);
				int iconGap=ix+(il>>1)-GameScreen.background.getLineHeight();
				String textValue=GameTables.trackPrices[itemIndex]+"";
				int ll=GameScreen.background.measureText(textValue.toCharArray())+valueIcon.getWidth()+(valueIcon.getWidth()>>3);
				int spaceOffset=GameScreen.background.getCharWidth()>>1;
				GameScreen.background.drawText(graphics,textValue.toCharArray(),(MainCanvas.screenWidth>>1)-(ll>>1)+spaceOffset,iconGap-liftY,20);
				int iconX=(MainCanvas.screenWidth>>1)+(ll>>1)+spaceOffset;
				graphics.drawImage(valueIcon,iconX,iconGap+(GameScreen.background.getLineHeight()>>1)-(valueIcon.getHeight()>>1),24);
			}
		}
	}

	/**
	 * A locked entry shows the badge only once coins reach its price in carPrices or
	 * trackPrices.
	 */
	private void paintStatus(Graphics graphics,Rect rect,int coins){
		// An owned entry shows unlockedLabel, an affordable locked one shows lockedLabel, and an
		// unaffordable one draws nothing. The badge is left-aligned at rect.x and centred
		// vertically on rect.
		if(mode==0){
			if(SaveData.ownedCars[pageIndex]){
				graphics.drawImage(badgeImage,rect.x,rect.getCenterY()-(badgeImage.getHeight()>>1),20);
				GameScreen.background.drawText(graphics,GameScreen.unlockedLabel.toCharArray(),rect.getCenterX(),rect.getCenterY()-(GameScreen.background.getLineHeight()>>1),17);
			}else if(coins>=GameTables.carPrices[pageIndex]){
				graphics.drawImage(badgeImage,rect.x,rect.getCenterY()-(badgeImage.getHeight()>>1),20);
				GameScreen.background.drawText(graphics,GameScreen.lockedLabel.toCharArray(),rect.getCenterX(),rect.getCenterY()-(GameScreen.background.getLineHeight()>>1),17);
			}
		}else if(mode==1){
			if(SaveData.ownedTracks[itemIndex]){
				graphics.drawImage(badgeImage,rect.x,rect.getCenterY()-(badgeImage.getHeight()>>1),20);
				GameScreen.background.drawText(graphics,GameScreen.unlockedLabel.toCharArray(),rect.getCenterX(),rect.getCenterY()-(GameScreen.background.getLineHeight()>>1),17);
			}else if(coins>=GameTables.trackPrices[itemIndex]){
				graphics.drawImage(badgeImage,rect.x,rect.getCenterY()-(badgeImage.getHeight()>>1),20);
				GameScreen.background.drawText(graphics,GameScreen.lockedLabel.toCharArray(),rect.getCenterX(),rect.getCenterY()-(GameScreen.background.getLineHeight()>>1),17);
			}
		}
	}

	/**
	 * Only sets the slide flag; the index changes in update once slideOffset reaches screenWidth.
	 * A call made during a slide is dropped.
	 */
	public final void slidePrevious(){
		if(slidingLeft||slidingRight){
			return;
		}
		if(mode==0){
			if(pageIndex>0){
				slideOffset=0;
				slidingLeft=true;
				resetAnimation();
			}
		}else{
			if(itemIndex>0){
				slideOffset=0;
				slidingLeft=true;
				resetAnimation();
			}
		}
	}

	/**
	 * Mirrors slidePrevious, with 3 as the last valid index.
	 */
	public final void slideNext(){
		if(slidingLeft||slidingRight){
			return;
		}
		if(mode==0){
			if(pageIndex<3){
				slideOffset=0;
				slidingRight=true;
				resetAnimation();
			}
		}else if(itemIndex<3){
			slideOffset=0;
			slidingRight=true;
			resetAnimation();
		}
	}

	/**
	 * elapsed is the number of milliseconds since the previous tick.
	 */
	public final void update(long elapsed){
		// The step is fixed on the first tick at an eighth of the screen width. For example, width
		// 240 gives 30, so eight ticks reach 240.
		if(slideStep==0){
			slideStep=MainCanvas.screenWidth>>3;
		}
		if((slidingLeft||slidingRight)!=false){
			if(slideOffset!=MainCanvas.screenWidth){
				// The clamp makes the offset land exactly on screenWidth. For example, width 220
				// gives a step of 27, and 216+27=243 clamps to 220.
				slideOffset+=slideStep;
				if(slideOffset>MainCanvas.screenWidth){
					slideOffset=MainCanvas.screenWidth;
				}
			}else{
				// The commit happens on the tick after the offset reaches screenWidth, and the
				// offset then goes back to 0 for the next slide.
				if(slidingLeft){
					slidingLeft=false;
					if(mode==0){
						if(pageIndex>0){
							--pageIndex;
							GameScreen.carType=pageIndex;
						}
					}else if(itemIndex>0){
						--itemIndex;
						GameScreen.themeIndex=itemIndex;
					}
				}else if(slidingRight){
					slidingRight=false;
					if(mode==0){
						if(pageIndex<3){
							++pageIndex;
							GameScreen.carType=pageIndex;
						}
					}else if(itemIndex<3){
						++itemIndex;
						GameScreen.themeIndex=itemIndex;
					}
				}
				slideOffset=0;
			}
		}
		// moves the displayed value towards the saved one
		if(GameScreen.coins!=SaveData.coins){
			// Steps by coinIncrement and clamps so the value lands exactly. For example, 90 moving
			// towards 100 by 25 stops at 100.
			if(GameScreen.coins<SaveData.coins){
				GameScreen.coins+=GameScreen.coinIncrement;
				if(GameScreen.coins>SaveData.coins){
					GameScreen.coins=SaveData.coins;
				}
			}else{
				GameScreen.coins-=GameScreen.coinIncrement;
				if(GameScreen.coins<SaveData.coins){
					GameScreen.coins=SaveData.coins;
				}
			}
		}
		if(shakeStep==0){
			// Uses the caption width divided by 16, plus 1, so the step is never 0. A width of 64
			// gives 5.
			shakeStep=(captionImage.getWidth()>>4)+1;
			shakeOffset=0;
			shakeDirection=1;
			repeatTimer=0;
		}
		// shakes the caption once a second while the entry can be bought
		if((mode==0&&!SaveData.ownedCars[pageIndex])||(mode==1&&!SaveData.ownedTracks[itemIndex])){
			// paintStatus uses the coins argument, but this check reads GameScreen.coins.
			if((mode==0&&GameScreen.coins>=GameTables.carPrices[pageIndex])||(mode==1&&GameScreen.coins>=GameTables.trackPrices[itemIndex])){
				if(shaking){
					// With step s, the offset goes s,0,-s,0,s,0,-s,0,s,0. Each positive peak adds
					// one to repeatTimer, and the third return to 0 ends the shake.
					if(shakeDirection>0){
						shakeOffset+=shakeStep;
						if(shakeOffset>0){
							++repeatTimer;
							shakeDirection=-1;
						}
					}else if(shakeDirection<0){
						shakeOffset-=shakeStep;
						if(shakeOffset==0){
							if(repeatTimer>=3){
								shaking=false;
								repeatTimer=0;
							}
						}else if(shakeOffset<0){
							shakeDirection=1;
						}
					}
				}else if(repeatTimer<1000){
					// elapsed is a long, so the compound assignment narrows it to int. After 1000
					// ms the counter is reused for swings.
					repeatTimer+=elapsed;
					if(repeatTimer>=1000){
						repeatTimer=0;
						shaking=true;
					}
				}
			}
		}else{
			// An owned entry resets the shake so its caption, if later shown, starts centred and
			// idle.
			if(shaking){
				shaking=false;
			}
			if(repeatTimer!=0){
				repeatTimer=0;
			}
			if(shakeDirection!=1){
				shakeDirection=1;
			}
			if(shakeOffset!=0){
				shakeOffset=0;
			}
		}
	}

	/**
	 * Called when a slide starts so the next entry begins a fresh one-second wait with its caption
	 * centred.
	 */
	private void resetAnimation(){
		shaking=false;
		shakeOffset=0;
		shakeDirection=1;
		repeatTimer=0;
	}
}
