/*
 * Runs a three-reel, nine-line slot machine. layout places every control once from image and
 * screen sizes, the tick methods advance its timers each frame, paint draws it, and keyPressed or
 * pointerPressed turn input into actions. A spin starts in requestSpin, which takes the bet and
 * lifts the reels. updateReelFlags then calls startSpinning, tickReelStop turns the reels while
 * stopReel draws new symbols, and tickResultDelay calls spin, which scores the lines and sets
 * state and substate for the next phase. Those two fields and the feature flags are shared with
 * GameCore, its bonusWheel and cellBoard. layout must run before paint or any tap.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameCore;
import sk.minotra.game.SaveData;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.game.KeyInput;
import sk.minotra.ui.Rect;
import sk.minotra.game.RandomUtil;

public final class SlotMachine
{
	/**
	 * Pay table button at the top left; a tap on it sets GameCore.pendingSpin, as does fire on
	 * cursor 10.
	 */
	public Rect payTableArea;
	/**
	 * Top right button that shows the bonus level; it lights while cellFlashOn runs.
	 */
	private Rect winTableArea;
	/**
	 * Three hold buttons under the reels, indexed like the reels.
	 */
	public Rect[] holdButtonAreas=new Rect[3];
	/**
	 * Line number cells beside the reels: 0 to 8 in the left lane and 9 to 17 in the right, each
	 * lane top to bottom; GameConstants.sequenceA gives each cell its 1-based line number.
	 */
	private Rect[] reelCellAreas=new Rect[18];
	private Rect winDisplayArea;
	/**
	 * Displays for lines, bet per line and total bet, in that order; drawDisplayValue reaches them
	 * as index 1 to 3.
	 */
	private Rect[] infoDisplayAreas=new Rect[3];
	private Rect creditDisplayArea;
	private Rect bonusArea;
	public Rect betArea;
	public Rect startArea;
	public Rect nudgeLeftArea;
	public Rect nudgeRightArea;
	public Rect collectArea;
	public Rect gambleHighArea;
	public Rect gambleLowArea;
	/**
	 * Win of the last scored spin; the gamble doubles or zeroes it, and startCoinMove zeroes it
	 * once it is on its way to credit.
	 */
	public int winAmount=0;
	public int activeLines=0;
	public int betPerLine=0;
	public int totalBet=0;
	public int credit=0;
	/**
	 * Counters on screen; stepDisplayed walks them toward winAmount and credit.
	 */
	public int displayedWin=0;
	public int displayedCredit=0;
	/**
	 * Gamble card, 1 to 16 once startGamble has drawn it: 1 to 8 wins a low guess and 9 to 16 a
	 * high guess. It is also the card sprite frame shown in the gamble result.
	 */
	public int gambleCard=0;
	/**
	 * 0 is idle, 1 reels running, 2 result phases. With state 2, substate 0 is the hold offer, 1
	 * the reel flash, 2 the win count, 3 the gamble choice, 4 the gamble result and 5 the bonus
	 * countdown; resetToIdle sets -1, and 6 is tested in tickPayoutCells but not set in this
	 * class.
	 */
	public int state=0;
	public int substate=0;
	/**
	 * Keypad cursor; moveSelection documents the ids and keyPressed acts on them.
	 */
	public int menuIndex=0;
	/**
	 * Bet auto-repeat counters; the timers count calls of tickBetRepeat, not milliseconds.
	 */
	private int downTimer=0;
	private int upTimer=0;
	private int downSteps=0;
	private int upSteps=0;
	private int midAreaWidth=0;
	private int midAreaHeight=0;
	private int midAreaX=0;
	private int midAreaY=0;
	private int lampWidth=0;
	private int lampHeight=0;
	private int lampX=0;
	private int lampY=0;
	private int leftLampX=0;
	private int rightLampX=0;
	/**
	 * Five x centres of the display row: win, lines, bet per line, total bet and credit. The
	 * labels use the same centres.
	 */
	private int[] reelCenters;
	private int bonusX=0;
	private int midX=0;
	private int startX=0;
	private int nudgeLeftX=0;
	private int nudgeRightX=0;
	private int betX=0;
	private int collectX=0;
	private int buttonRowY=0;
	private int holdRowY=0;
	private int displayRowY=0;
	private int reelRowY=0;
	private int bonusCenterY=0;
	private int gambleHighY=0;
	private int gambleLowY=0;
	private int startY=0;
	private int nudgeY=0;
	private int betY=0;
	private int collectY=0;
	private int bonusWidth=0;
	private int bonusHeight=0;
	public int centerY=0;
	private int boardX=0;
	private int boardY=0;
	/**
	 * Reel column centres, left to right.
	 */
	private int[] reelXs;
	/**
	 * Row centres from bottom to top: rowYs[0] is the bottom visible row, rowYs[2] the top one and
	 * rowYs[3] the row above them, where a symbol scrolls in.
	 */
	private int[] rowYs;
	private int clipY=0;
	private int clipHeight=0;
	/**
	 * Ring of ten symbol indices per reel; -1 marks a slot not drawn yet, and drawReels skips it.
	 */
	public int[] reelSymbolsA;
	public int[] reelSymbolsB;
	public int[] reelSymbolsC;
	/**
	 * Per reel, the ring slot shown in the bottom row; row i shows slot (offset+i)%10.
	 */
	public int[] reelOffsets;
	/**
	 * Pixels each reel has moved down within the current step, from 0 up to stepSize.
	 */
	public int[] reelDrops;
	/**
	 * stepSize is one row height; stepSpeed is the pixels a running reel moves per call, half a
	 * row and at least 4.
	 */
	private int stepSize=0;
	private int stepSpeed=0;
	/**
	 * Milliseconds of free spinning before the reels begin to stop one by one.
	 */
	public int spinTimer;
	private int tmpIndex=0;
	private int lineThickness=0;
	public int spinStep=0;
	/**
	 * Calls to wait after one reel stops before the next may stop.
	 */
	public int reelStopCooldown=0;
	/**
	 * Short bounce per reel: a negative offset lifts a reel before it spins, a positive one drops
	 * it after it stops. reelKickTimers counts the updateReelFlags calls left.
	 */
	public int[] reelKickOffsets=new int[3];
	public int[] reelKickTimers=new int[3];
	/**
	 * Pay multiplier of each line that won in the last spin, 0 for none.
	 */
	public int[] lineFlash=new int[9];
	/**
	 * creditGain counts visible cells of kind 0 and bonusCountStep cells of kind 2 in the last
	 * spin; two or more start the bonus spins or the cell board.
	 */
	public int creditGain=0;
	public int bonusCountStep=0;
	private int reelFrameTimer=0;
	public int stepCount=0;
	public int coinTimer=0;
	private int bonusMoveTimer=0;
	/**
	 * Cumulative weights of GameConstants.durations for the symbol draw, and their total.
	 */
	private int[] winThresholds;
	private int totalWeight=0;
	/**
	 * Milliseconds to the next step of the button lighting sequence run by update.
	 */
	int winHighlightTimer=0;
	private int blinkTimer=0;
	private int bonusTimer=0;
	private int bonusBlinksLeft=0;
	/**
	 * Bonus spins left, 0 to 99. Two kind-0 cells add 3 and three or more add 5; tickBonus takes
	 * one per spin.
	 */
	public int bonusLevel=0;
	public boolean[] holdButtonsEnabled=new boolean[3];
	private int finishTimer=0;
	/**
	 * 0, 1 or 2 from lastWinScore, set by startWinCount.
	 */
	public int winTier=0;
	/**
	 * Milliseconds each lit payline stays on; tickLineTimers counts them down.
	 */
	public int[] cellTimers=new int[9];
	/**
	 * Amounts stepDisplayed moves the counters by per call; 0 once a counter has caught up.
	 */
	public int creditStep=0;
	public int winStep=0;
	/**
	 * Short highlight per display, started by startFlash; the callers use 0 for the win, 1 for
	 * lines, 2 and 3 for the bet and 4 for credit.
	 */
	private int[] flashTimers=new int[5];
	int flashTimer=0;
	private int lineFlashTimer=0;
	private int cellFlashTimer=0;
	/**
	 * Coin flight: coinShift sets the step length as a power of two, and coinSpeedX and coinSpeedY
	 * move the targets each call.
	 */
	private int coinShift=0;
	private int coinSpeedX=0;
	private int coinSpeedY=0;
	/**
	 * Coin positions; coinPosX and coinPosY hold the moving target each coin heads for.
	 */
	public int[] coinStartX=new int[3];
	public int[] coinStartY=new int[3];
	public int[] coinPosX=new int[3];
	public int[] coinPosY=new int[3];
	/**
	 * Animation frame per coin; a negative value marks a coin still waiting to start.
	 */
	public int[] coinFrame=new int[3];
	/**
	 * Win in flight, added to credit when the first coin lands.
	 */
	public int coinCount=0;
	/**
	 * Highest line multiplier of the spin, 1 when nothing paid; a won gamble doubles it and
	 * startWinCount reads it.
	 */
	public int lastWinScore=0;
	/**
	 * Milliseconds from the last reel stop until spin scores the result.
	 */
	public int bonusDelay=0;
	private int labelOffset=0;
	private int payTableOffsetA=0;
	private int payTableOffsetB=0;
	/**
	 * Rise of the bonus sprite over the gamble card: full height, step per call and current
	 * offset.
	 */
	private int bonusOpenHeight=0;
	private int bonusOpenStep=0;
	private int bonusOpenOffset=0;
	/**
	 * Last step of the idle lighting sequence; requestSpin needs it, and it lights the lines
	 * button.
	 */
	public boolean payTableReady=false;
	/**
	 * betLit lights the start button; the nudge flags light the bet arrows and let betDown and
	 * betUp act.
	 */
	public boolean betLit=false;
	public boolean nudgeLeftLit=false;
	public boolean nudgeRightLit=false;
	/**
	 * Holds are on offer; set with the hold offer after a losing spin.
	 */
	public boolean betEnabled=false;
	public boolean collectLit=false;
	public boolean gambleHighLit=false;
	public boolean gambleLowLit=false;
	/**
	 * Reels the player holds; a held reel neither lifts nor spins.
	 */
	public boolean[] holdLocked=new boolean[3];
	public boolean reelsSpinning=false;
	public boolean upHeld=false;
	public boolean downHeld=false;
	/**
	 * The result delay after the reels stop is running.
	 */
	public boolean bonusDelayActive=false;
	/**
	 * stopAfterWin keeps the next losing spin from offering holds; retryPending marks that the
	 * previous spin made a hold offer.
	 */
	public boolean stopAfterWin=false;
	public boolean retryPending=false;
	/**
	 * Reels still turning in the current spin.
	 */
	public boolean[] reelRunning=new boolean[3];
	/**
	 * Visible cells of kind 0 and kind 2 in the last spin, and which lines paid.
	 */
	public boolean[] scoreCells=new boolean[9];
	public boolean[] bonusCells=new boolean[9];
	public boolean[] linesHit=new boolean[9];
	/**
	 * Cells drawn with their highlight frame while reelFrameOn is set; the index is row*3+reel
	 * with row 0 at the bottom.
	 */
	public boolean[] highlightCells=new boolean[9];
	/**
	 * Blink phase of the reel flash; its off phase also hides the paylines.
	 */
	public boolean reelFrameOn=true;
	/**
	 * The button lighting sequence of update is running; it also freezes tickDelays.
	 */
	public boolean introActive=false;
	/**
	 * Button blink phase, toggled every 300 ms by tickBlink.
	 */
	public boolean blinkOn=true;
	public boolean bonusBlinkOn=true;
	/**
	 * Pressed looks of the buttons, cleared together by resetFlags.
	 */
	public boolean pendingEffect=false;
	public boolean requestLines=false;
	public boolean requestBetDown=false;
	public boolean requestBetUp=false;
	public boolean requestGamble=false;
	public boolean requestDouble=false;
	public boolean requestHalve=false;
	public boolean requestInfo=false;
	/**
	 * Bonus spins are under way; requestSpin clears it once bonusLevel reaches 0.
	 */
	public boolean bonusActive=false;
	/**
	 * holdCountActive runs the coinTimer wait inside the win count; bonusWaitActive blocks input
	 * until tickWinCount routes on.
	 */
	public boolean holdCountActive=false;
	public boolean bonusCountdownActive=false;
	public boolean bonusWaitActive=false;
	/**
	 * Gamble result window: windowOpen shows the drawn card and windowDone lets tickFinish run.
	 */
	public boolean windowOpen=false;
	public boolean windowDone=false;
	/**
	 * lineLit draws a payline and cellLit lights a line number cell.
	 */
	public boolean[] lineLit=new boolean[9];
	public boolean[] cellLit=new boolean[18];
	private boolean[] flashOn=new boolean[5];
	boolean lineFlashOn=false;
	public boolean lineFlashActive=false;
	private boolean cellFlashOn=false;
	/**
	 * Set by requestSpin so that updateReelFlags starts the spin once the lift bounce ends.
	 */
	public boolean stopRequested=false;
	public boolean coinsMoving=false;
	private boolean cardRising=false;
	public boolean[] bonusStamp=new boolean[9];
	/**
	 * Keys act only when this is set, after the lighting sequence.
	 */
	public boolean inputEnabled=false;
	public boolean cellsDone=true;
	private boolean initialized=false;
	/**
	 * Idle hold-button chase: holdAutoIndex -3 to -1 are dark pauses and 0 to 2 light that hold
	 * button; it steps every holdAutoTimer milliseconds.
	 */
	private int holdAutoTimer=200;
	private int holdAutoIndex=-3;
	private int reelTempOffset=0;
	/**
	 * Calls left before the stop sound after the last reel settles.
	 */
	private int stopDelay=0;
	/**
	 * Scratch ring indices for stopReel.
	 */
	private int[] reelCursorA=new int[10];
	private int[] reelCursorB=new int[10];
	private int[] reelCursorC=new int[10];
	/**
	 * Milliseconds a held bet key has changed the bet, timing its flashes.
	 */
	private int repeatTimer=0;
	private boolean pendingSound=false;
	private Rect tempArea=null;
	// Kept for GameCore, which saves, restores or sets them; the machine's own state is in the fields above.
	public boolean autoSpin, autoSpinPending, bonusAwarded, bonusEnding, bonusStarted, featureDone, featureShown, featureUsed, featureWon;
	public boolean gambleActive, gambleLost, gambleWon, jackpotHit, jackpotShown, marksDone, marksEnabled, marksVisible, overlayHidden;
	public boolean paused, reelsLocked, winCounted, winPending, winShowing, revealDone;
	public int lineIndex, lineTimer, markY, previousState, roundCounter, roundIndex, roundPhase, roundStep, roundTimer, roundTotal;
	public int[] lineCounts=new int[9], lineLengths=new int[9], linePayouts=new int[9], lineSymbols=new int[9];
	public boolean[] lineMarked=new boolean[9];
	public int[] reelSpeeds=new int[3], reelTargets=new int[3], reelSpins=new int[3], reelDelays=new int[3];
	public int[] reelStates=new int[3], reelNudges=new int[3], reelTops=new int[3], reelMiddles=new int[3], reelBottoms=new int[3];
	public int[] reelLast=new int[3], reelPrevious=new int[3];
	public boolean[] reelHeld=new boolean[3], reelLocked=new boolean[3];

	/**
	 * Ends a round: it releases every hold and stops the reel flash. With useVisuals it also
	 * closes the gamble window, puts the card back to 0 and returns to idle. clampBet runs last so
	 * the bet fits the credit left. startSpinning calls it with false, finishSpin with true.
	 */
	public final void reset(boolean useVisuals)
	{
		// Only a hint to the VM to collect garbage between rounds.
		System.gc();
		for(int i=0; i<3; i++)
		{
			if(holdLocked[i])
			holdLocked[i]=false;
		}
		reelFrameOn=false;
		if(useVisuals)
		{
			windowOpen=false;
			windowDone=false;
		}
		if(useVisuals)
		gambleCard=0;
		menuIndex=0;
		if(useVisuals)
		resetToIdle();
		clampBet();
	}

	/**
	 * Computes all positions once; initialized makes later calls do nothing. It reads the sizes of
	 * images in GameCore and of Screen, so those must be loaded first. The screen-size tests sort
	 * screens into classes at 480x800, 360x640, 320x480 and 240x320 and nudge positions by a pixel
	 * or two.
	 */
	public final void layout()
	{
		if(!initialized)
		{
			initialized=true;
			for(int ofsList=0; ofsList<5; ofsList++)
			{
				flashTimers[ofsList]=0;
				flashOn[ofsList]=false;
			}
			flashTimer=0;
			lineFlashOn=false;
			lineFlashTimer=0;
			lineFlashActive=false;
			cellFlashTimer=0;
			cellFlashOn=false;
			centerY=GameCore.paylineCenter;
			boardX=(Screen.width>>1)-(GameCore.bgImage.getWidth()>>1);
			boardY=centerY-(GameCore.bgImage.getHeight()>>1);
			// Shift binds looser than minus, so this is reelStart plus half of (boardY -
			// reelStart): the top buttons sit midway between reelStart and the board top. The same
			// precedence holds in every a-b>>1 below.
			buttonRowY=GameCore.reelStart+(boardY-GameCore.reelStart>>1);
			// The hold row sits midway between the board bottom and reelEnd, then moves up by a
			// sixteenth of the button height.
			holdRowY=centerY+(GameCore.bgImage.getHeight()>>1)+(GameCore.reelEnd-(centerY+(GameCore.bgImage.getHeight()>>1))>>1);
			holdRowY-=GameCore.holdButtonOn.getHeight()>>4;
			if((Screen.width<240||Screen.height<320)&&Screen.height<220)
			holdRowY-=GameCore.holdButtonOn.getHeight()>>3;
			// Three sixteenths of the card height, used as a spacing unit; fontPad, a quarter of
			// it but at least 2, pads the card box.
			int fontHeightB=(GameCore.cardSprite.getHeight()>>3)+(GameCore.cardSprite.getHeight()>>4);
			int fontPad=fontHeightB>>2;
			if(fontPad<2)
			fontPad=2;
			bonusWidth=GameCore.cardSprite.getWidth()+fontPad;
			bonusHeight=GameCore.cardSprite.getHeight()+fontPad;
			int fontHeightA=GameCore.font.getHeight();
			int fontHeightC=GameCore.cardsBgSprite.getHeight();
			// Height of the card and button block under the displays, trimmed on smaller screens.
			int gapBlock=bonusHeight+fontHeightB*3;
			if(Screen.width<320||Screen.height<480)
			{
				if(Screen.width>=240&&Screen.height>=320)
				gapBlock-=fontHeightB+(fontHeightB>>1);
				else if(Screen.height<220)
				gapBlock-=fontHeightB+(fontHeightB>>1);
				else if(Screen.height>260)
				gapBlock-=fontHeightB;
				else
				gapBlock-=fontHeightB<<1;
			}
			// Spare height split four ways: reelAreaTop 100 with heights 10, 20 and 50 leaves 20,
			// so gapPad is 5. It is at least 1.
			int gapPad=(GameCore.reelAreaTop-(fontHeightA+fontHeightC+gapBlock))/4;
			if(gapPad<1)
			gapPad=1;
			displayRowY=GameCore.reelEnd+gapPad+(fontHeightA>>1);
			if(Screen.width<240||Screen.height<320)
			{
				if(Screen.height>260)
				displayRowY-=4;
				else if(Screen.height<220)
				displayRowY-=5;
			}
			// The display boxes sit under their labels, half a label, one gap and half a box
			// further down.
			reelRowY=displayRowY+(fontHeightA>>1)+gapPad+(fontHeightC>>1);
			int gapC=fontHeightC>>1;
			// When the gap is wider than half a box, the label row moves down by the difference.
			if(gapPad>gapC)
			displayRowY+=gapPad-gapC;
			if((Screen.width<320||Screen.height<480)&&Screen.width>=240&&Screen.height>=320)
			gapPad+=2;
			// Three sixteenths of the gamble button height, adjusted by a thirty-second or a
			// sixteenth per screen class; rowSpan below shrinks by it.
			int bonusStep=(GameCore.cardsButtonSprite.getHeight()>>3)+(GameCore.cardsButtonSprite.getHeight()>>4);
			if(Screen.width<480||Screen.height<800)
			{
				if(Screen.width>=360&&Screen.height>=640)
				bonusStep+=GameCore.cardsButtonSprite.getHeight()>>5;
				else if(Screen.width>=320&&Screen.height>=480)
				bonusStep+=GameCore.cardsButtonSprite.getHeight()>>5;
				else if(Screen.width>=240&&Screen.height>=320||Screen.height<=260)
				bonusStep-=GameCore.cardsButtonSprite.getHeight()>>4;
			}
			// Middle of the button block, one gap below the display boxes.
			int centerRowY=reelRowY+(fontHeightC>>1)+gapPad+(gapBlock>>1);
			// Upper buttons get their top edge at centerRowY - rowSpan and lower buttons their
			// bottom edge at centerRowY + rowSpan, hence the half heights added and taken below.
			int rowSpan=(gapBlock>>1)-bonusStep;
			reelRowY-=fontHeightA>>2;
			if((Screen.width<320||Screen.height<480)&&Screen.width>=240&&Screen.height>=320&&Screen.height<=320)
			reelRowY+=2;
			bonusCenterY=centerRowY;
			gambleHighY=bonusCenterY-rowSpan+(GameCore.cardsButtonSprite.getHeight()>>1);
			gambleLowY=bonusCenterY+rowSpan-(GameCore.cardsButtonSprite.getHeight()>>1);
			startY=bonusCenterY-rowSpan+(GameCore.playButtonOn.getHeight()>>1);
			nudgeY=bonusCenterY+rowSpan-(GameCore.plusButtonSprite.getHeight()>>1);
			betY=bonusCenterY+rowSpan-(GameCore.linesButtonOn.getHeight()>>1);
			collectY=bonusCenterY-rowSpan+(GameCore.takeWinButtonOn.getHeight()>>1);
			if(Screen.width<320||Screen.height<480)
			{
				if(Screen.width>=240&&Screen.height>=320)
				nudgeY+=2;
				else
				betY--;
			}
			// The top buttons are inset an eighth of buttonImage's width from each board edge;
			// leftLampX and rightLampX are their centres.
			int payTableInset=GameCore.buttonImage.getWidth()>>3;
			int lampLeft=boardX+payTableInset;
			int lampRight=boardX+GameCore.bgImage.getWidth()-payTableInset;
			leftLampX=lampLeft+(GameCore.payTableButtonOn.getWidth()>>1);
			rightLampX=lampRight-(GameCore.payTableButtonOn.getWidth()>>1);
			if((Screen.width<480||Screen.height<800)&&(Screen.width<360||Screen.height<640)&&(Screen.width<320||Screen.height<480)&&(Screen.width<240||Screen.height<320))
			{
				leftLampX-=4;
				rightLampX+=4;
			}
			int lampGap=GameCore.payTableButtonOn.getWidth()>>4;
			// keep the two top buttons from overlapping
			if(leftLampX+(GameCore.payTableButtonOn.getWidth()>>1)>=rightLampX-(GameCore.payTableButtonOn.getWidth()>>1)-lampGap)
			{
				// Overlap plus the gap, split between both buttons: with width 60, centres 100 and
				// 150 and gap 3, the edges 130 and 117 give dx 13, so each moves out by 6.
				int dx=leftLampX+(GameCore.payTableButtonOn.getWidth()>>1)-(rightLampX-(GameCore.payTableButtonOn.getWidth()>>1)-lampGap);
				leftLampX-=dx/2;
				rightLampX+=dx/2;
			}
			// Five display columns: the outer two are btnWidth wide and the inner three midColW
			// wide.
			int sideInset=GameCore.buttonImage.getWidth()>>2;
			int btnWidth=GameCore.linesButtonOn.getWidth();
			int midColW=GameCore.cardsButtonSprite.getWidth();
			if(Screen.width<240||Screen.height<320)
			{
				midColW+=3;
				if(Screen.width>=240)
				midColW+=2;
			}
			int totalCols=(btnWidth<<1)+midColW*3;
			// A sixth of the reel area's spare width, after the side insets, goes to each gap; the
			// row of five columns and four gaps is centred on the screen.
			int colGap=(GameCore.reelWidth-(sideInset<<1)-totalCols)/6;
			int colLeft=(Screen.width>>1)-(totalCols+(colGap<<2)>>1);
			reelCenters=new int[5];
			// Each centre adds half of both neighbouring widths and one gap to the previous one.
			reelCenters[0]=colLeft+(btnWidth>>1);
			reelCenters[1]=reelCenters[0]+(btnWidth>>1)+colGap+(midColW>>1);
			reelCenters[2]=reelCenters[1]+colGap+midColW;
			reelCenters[3]=reelCenters[2]+colGap+midColW;
			reelCenters[4]=reelCenters[3]+(midColW>>1)+colGap+(btnWidth>>1);
			// Left panel behind the card and the gamble buttons, spanning from colLeft to the
			// right edge of column 1, less holdAreaW.
			int holdAreaW=(GameCore.cardsButtonSprite.getWidth()>>2)+(GameCore.cardsButtonSprite.getWidth()>>4);
			midAreaWidth=reelCenters[1]+(midColW>>1)-colLeft-holdAreaW;
			midAreaHeight=gapBlock;
			midAreaX=colLeft+(midAreaWidth>>1)-(GameCore.cardsButtonSprite.getWidth()>>5);
			midAreaY=centerRowY;
			int sideGapC=GameCore.cardsButtonSprite.getWidth()>>4;
			int sideGapD=GameCore.cardsButtonSprite.getWidth()>>3;
			// Card centre near the left of the panel, and the gamble button column near its right.
			bonusX=colLeft+(bonusWidth+fontHeightB>>1)+sideGapC;
			midX=colLeft+midAreaWidth-(GameCore.cardsButtonSprite.getWidth()>>1)-sideGapD;
			int buttonShift=(GameCore.cardsButtonSprite.getWidth()>>3)+(GameCore.cardsButtonSprite.getWidth()>>4);
			// Start sits between columns 2 and 3, the bet arrows under 2 and 3, and the lines
			// button (betArea) and collect under column 4, each moved left by buttonShift; collect
			// and the lines button share x and differ only in y.
			startX=reelCenters[2]+(reelCenters[3]-reelCenters[2]>>1)-buttonShift;
			nudgeLeftX=reelCenters[2]-buttonShift;
			nudgeRightX=reelCenters[3]-buttonShift;
			betX=reelCenters[4]-buttonShift;
			collectX=reelCenters[4]-buttonShift;
			if(Screen.width<360||Screen.height<640)
			{
				if(Screen.width>=320&&Screen.height>=480)
				bonusX-=2;
				else if(Screen.width>=240&&Screen.height>=320)
				{
					if(Screen.width==480&&Screen.height==360)
					{
						nudgeLeftX+=2;
						nudgeRightX-=2;
					}
				}
				else if(Screen.width>=240)
				{
					nudgeLeftX+=2;
					nudgeRightX-=2;
				}
			}
			// Hit and draw areas are top-left rectangles built from the centres computed above.
			payTableArea=new Rect(leftLampX-(GameCore.payTableButtonOn.getWidth()>>1),buttonRowY-(GameCore.payTableButtonOn.getHeight()>>1),GameCore.payTableButtonOn.getWidth(),GameCore.payTableButtonOn.getHeight());
			winTableArea=new Rect(rightLampX-(GameCore.payTableButtonOn.getWidth()>>1),buttonRowY-(GameCore.payTableButtonOn.getHeight()>>1),GameCore.payTableButtonOn.getWidth(),GameCore.payTableButtonOn.getHeight());
			new Rect(0-(GameCore.buttonImage.getWidth()>>1),buttonRowY+(GameCore.payTableButtonOn.getHeight()>>1)-GameCore.buttonImage.getHeight(),GameCore.buttonImage.getWidth(),GameCore.buttonImage.getHeight());
			winDisplayArea=new Rect(reelCenters[0]-(btnWidth>>1),reelRowY-(fontHeightC>>1),btnWidth,fontHeightC);
			for(int j=0; j<3; j++)
			{
				infoDisplayAreas[j]=new Rect(reelCenters[j+1]-(midColW>>1),reelRowY-(fontHeightC>>1),midColW,fontHeightC);
			}
			creditDisplayArea=new Rect(reelCenters[4]-(btnWidth>>1),reelRowY-(fontHeightC>>1),btnWidth,fontHeightC);
			bonusArea=new Rect(bonusX-(bonusWidth>>1),bonusCenterY-(bonusHeight>>1),bonusWidth,bonusHeight);
			betArea=new Rect(betX-(GameCore.linesButtonOn.getWidth()>>1),betY-(GameCore.linesButtonOn.getHeight()>>1),GameCore.linesButtonOn.getWidth(),GameCore.linesButtonOn.getHeight());
			startArea=new Rect(startX-(GameCore.playButtonOn.getWidth()>>1),startY-(GameCore.playButtonOn.getHeight()>>1),GameCore.playButtonOn.getWidth(),GameCore.playButtonOn.getHeight());
			nudgeLeftArea=new Rect(nudgeLeftX-(GameCore.plusButtonSprite.getWidth()>>1),nudgeY-(GameCore.plusButtonSprite.getHeight()>>1),GameCore.plusButtonSprite.getWidth(),GameCore.plusButtonSprite.getHeight());
			nudgeRightArea=new Rect(nudgeRightX-(GameCore.plusButtonSprite.getWidth()>>1),nudgeY-(GameCore.plusButtonSprite.getHeight()>>1),GameCore.plusButtonSprite.getWidth(),GameCore.plusButtonSprite.getHeight());
			collectArea=new Rect(collectX-(GameCore.takeWinButtonOn.getWidth()>>1),collectY-(GameCore.takeWinButtonOn.getHeight()>>1),GameCore.takeWinButtonOn.getWidth(),GameCore.takeWinButtonOn.getHeight());
			// gambleHighArea and gambleLowArea are the gamble high and low buttons; the hold buttons
			// are holdButtonAreas.
			gambleHighArea=new Rect(midX-(GameCore.cardsButtonSprite.getWidth()>>1),gambleHighY-(GameCore.cardsButtonSprite.getHeight()>>1),GameCore.cardsButtonSprite.getWidth(),GameCore.cardsButtonSprite.getHeight());
			gambleLowArea=new Rect(midX-(GameCore.cardsButtonSprite.getWidth()>>1),gambleLowY-(GameCore.cardsButtonSprite.getHeight()>>1),GameCore.cardsButtonSprite.getWidth(),GameCore.cardsButtonSprite.getHeight());
			int holdLabelGap=(GameCore.cardsButtonSprite.getWidth()>>2)+(GameCore.cardsButtonSprite.getWidth()>>3);
			// The right panel spans from the start button to the lines button's right edge plus a
			// gap, centred by shifting half that gap back.
			lampWidth=betArea.getRight()-startArea.x+holdLabelGap;
			lampHeight=midAreaHeight;
			lampX=startArea.x+(lampWidth>>1)-(holdLabelGap>>1);
			lampY=midAreaY;
			int boardWidth=GameCore.bgImage.getWidth();
			// reelInset is 3/128 of the board width; holdGap is a third of the board width after
			// two insets, plus one inset. The three holds sit at that spacing around the screen
			// centre and start enabled.
			int reelInset=(boardWidth>>6)+(boardWidth>>7);
			int holdGap=(boardWidth-(reelInset<<1))/3+reelInset;
			int holdCenter=Screen.width>>1;
			int[] holdButtonXs=new int[]{holdCenter-holdGap,holdCenter,holdCenter+holdGap};
			for(int k=0; k<3; k++)
			{
				holdButtonAreas[k]=new Rect(holdButtonXs[k]-(GameCore.holdButtonOn.getWidth()>>1),holdRowY-(GameCore.holdButtonOn.getHeight()>>1),GameCore.holdButtonOn.getWidth(),GameCore.holdButtonOn.getHeight());
				holdButtonsEnabled[k]=true;
			}
			int bgWidth=GameCore.bgImage.getWidth();
			int bgHeight=GameCore.bgImage.getHeight();
			int boardTop=centerY-(bgHeight>>1);
			int columnSpacing=(bgWidth-(bgWidth/34<<1))/3;
			int columnCenter=Screen.width>>1;
			int topInset=bgHeight/26;
			int bottomInset=bgHeight/31;
			// reelXs are the reel column centres; columnSpacing removes bgWidth/34 at each side
			// before splitting the width into three.
			reelXs=new int[]{columnCenter-columnSpacing,columnCenter,columnCenter+columnSpacing};
			// Three visible rows share the board height less its insets: bgHeight 260 gives
			// topInset 10, bottomInset 8 and rowHeight 80, so stepSize 80 and stepSpeed 40, two
			// calls per row while spinning.
			int rowHeight=(GameCore.bgImage.getHeight()-topInset-bottomInset)/3;
			rowYs=new int[]{centerY+rowHeight,centerY,centerY-rowHeight,centerY-(rowHeight<<1)};
			stepSize=rowHeight;
			stepSpeed=stepSize>>1;
			if(stepSpeed<4)
			stepSpeed=4;
			// clipY and clipHeight limit drawReels to the board between the two insets.
			clipY=boardTop+topInset;
			clipHeight=GameCore.bgImage.getHeight()-topInset-bottomInset;
			// The rings start empty (-1) and fill as steps pass during the first spin.
			reelSymbolsA=new int[10];
			reelSymbolsB=new int[10];
			reelSymbolsC=new int[10];
			for(int reelIdx=0; reelIdx<10; reelIdx++)
			{
				reelSymbolsA[reelIdx]=-1;
				reelSymbolsB[reelIdx]=-1;
				reelSymbolsC[reelIdx]=-1;
			}
			reelOffsets=new int[3];
			reelDrops=new int[3];
			// Holds start free and the hold chase starts at its first pause.
			holdLocked=new boolean[3];
			holdAutoTimer=200;
			holdAutoIndex=-3;
			// cumulative weights for picking new reel symbols
			winThresholds=new int[11];
			// Entry k is the sum of durations 0 to k: durations 5, 3, 2 give 5, 8, 10. stopReel
			// picks the first entry above a random value below totalWeight, so a larger duration
			// makes a symbol likelier.
			for(int reelIdx=0; reelIdx<11; reelIdx++)
			{
				if(reelIdx==0)
				winThresholds[reelIdx]=GameConstants.durations[0];
				else
				winThresholds[reelIdx]=winThresholds[reelIdx-1]+GameConstants.durations[reelIdx];
			}
			// totalWeight sums the whole durations array while the table holds its first 11 sums;
			// a draw at or above winThresholds[10] matches no entry and stopReel draws again.
			totalWeight=0;
			for(int reelIdx=0; reelIdx<GameConstants.durations.length; reelIdx++)
			{
				totalWeight+=GameConstants.durations[reelIdx];
			}
			// The same cumulative table is built from GameConstants.weights into the bonus wheel's
			// buffer and threshold, which stopReel uses in wheel stage 13.
			StageController bonusRound=GameCore.bonusWheel;
			bonusRound.buffer=new int[11];
			for(int reelIdx=0; reelIdx<11; reelIdx++)
			{
				if(reelIdx==0)
				bonusRound.buffer[reelIdx]=GameConstants.weights[0];
				else
				bonusRound.buffer[reelIdx]=bonusRound.buffer[reelIdx-1]+GameConstants.weights[reelIdx];
			}
			bonusRound.threshold=0;
			for(int reelIdx=0; reelIdx<GameConstants.weights.length; reelIdx++)
			{
				bonusRound.threshold+=GameConstants.weights[reelIdx];
			}
			int cellWidth=GameCore.linesButtonSprite.getWidth();
			int cellHeight=GameCore.linesButtonSprite.getHeight();
			// Nine cells per lane spread over the clip height: cellGap is the leftover split into
			// eight gaps, and cellTop centres the column on the board.
			int cellGap=(clipHeight-cellHeight*9)/8;
			int cellTop=boardY+(GameCore.bgImage.getHeight()>>1)-(cellHeight*9+(cellGap<<3)>>1);
			// laneEdge is the left edge of the reel area plus 3/16 of a cell; the left lane is
			// centred between it and the board, and the right lane mirrors it about the screen
			// centre.
			int laneEdge=(Screen.width>>1)-(GameCore.reelWidth>>1)+(cellWidth>>3)+(cellWidth>>4);
			int leftLaneCenter=laneEdge+(boardX-laneEdge>>1);
			int[] laneCenters=new int[]{leftLaneCenter,Screen.width-leftLaneCenter};
			int[] laneStart=new int[]{laneCenters[0]-(cellWidth>>1),laneCenters[1]-(cellWidth>>1)};
			for(int laneIdx=0; laneIdx<9; laneIdx++)
			{
				reelCellAreas[laneIdx]=new Rect(laneStart[0],cellTop,cellWidth,cellHeight);
				reelCellAreas[laneIdx+9]=new Rect(laneStart[1],cellTop,cellWidth,cellHeight);
				cellTop+=cellHeight+cellGap;
			}
			for(int cellIdx=0; cellIdx<18; cellIdx++)
			{
				cellLit[cellIdx]=false;
			}
			for(int reelIdx=0; reelIdx<9; reelIdx++)
			{
				cellTimers[reelIdx]=0;
				lineLit[reelIdx]=false;
			}
			// Payline thickness: an eighth of a cell, at least 1, and one more below 360x640.
			lineThickness=cellHeight>>3;
			if(lineThickness<1)
			lineThickness=1;
			if(Screen.width<360||Screen.height<640)
			lineThickness++;
			// Per-screen pixel nudges for the labels of the top buttons.
			labelOffset=1;
			if(Screen.width>=480&&Screen.height>=800)
			{
				payTableOffsetA=3;
				payTableOffsetB=3;
			} else
			if(Screen.width>=360&&Screen.height>=640)
			{
				payTableOffsetA=2;
				payTableOffsetB=2;
			} else
			{
				payTableOffsetA=1;
				payTableOffsetB=1;
			}
		}
	}

	/**
	 * Turns all buttons dark, disables input and restarts the lighting sequence that update runs,
	 * with its first step 120 ms later. The blink restarts lit unless bonus spins are running.
	 */
	private void resetRound()
	{
		inputEnabled=false;
		payTableReady=false;
		betLit=false;
		nudgeLeftLit=false;
		nudgeRightLit=false;
		collectLit=false;
		gambleHighLit=false;
		gambleLowLit=false;
		winHighlightTimer=120;
		introActive=true;
		if(!bonusActive)
		{
			blinkTimer=300;
			blinkOn=true;
		}
	}

	/**
	 * Runs the lighting sequence once both counters have caught up, so buttons light only after
	 * win and credit stop moving. In idle it lights start, left arrow, right arrow and the lines
	 * button 120 ms apart, and the next expiry ends the sequence, so input opens about 600 ms
	 * after the counters settle. In the gamble choice it lights high, low and collect. In any
	 * state other than 0 and 2 it ends the sequence with input off.
	 */
	public final void update(long deltaMs)
	{
		if(winAmount==displayedWin&&credit==displayedCredit&&introActive)
		{
			// The compound assignment narrows the long delta to int.
			winHighlightTimer-=deltaMs;
			if(winHighlightTimer<=0)
			{
				if(state==0)
				{
					if(!betLit)
					{
						betLit=true;
						winHighlightTimer=120;
					} else
					if(!nudgeLeftLit)
					{
						nudgeLeftLit=true;
						winHighlightTimer=120;
					} else
					if(!nudgeRightLit)
					{
						nudgeRightLit=true;
						winHighlightTimer=120;
					} else
					if(!payTableReady)
					{
						payTableReady=true;
						winHighlightTimer=120;
					} else
					introActive=false;
					// This test runs after every branch, but only the final else clears
					// introActive, so input opens only after all four lights.
					if(!introActive)
					{
						menuIndex=0;
						inputEnabled=true;
						return;
					}
				} else
				if(state==2)
				{
					if(substate==3)
					{
						if(!gambleHighLit)
						{
							gambleHighLit=true;
							winHighlightTimer=120;
						} else
						if(!gambleLowLit)
						{
							gambleLowLit=true;
							winHighlightTimer=120;
						} else
						if(!collectLit)
						{
							collectLit=true;
							winHighlightTimer=120;
						} else
						introActive=false;
						// Same pattern; cursor 4 is collect.
						if(!introActive)
						{
							menuIndex=4;
							inputEnabled=true;
							return;
						}
					}
				} else
				{
					introActive=false;
					inputEnabled=false;
				}
			}
		}
	}

	/**
	 * Chases a light across the hold buttons while holds are offered in idle and at most one reel
	 * is held: every 200 ms holdAutoIndex steps through -3, -2 and -1 (dark), then 0, 1 and 2,
	 * skipping a held reel, and wraps to -3. With reel 1 held, 0 steps to 1, which is skipped to
	 * 2. In any other state the chase resets.
	 */
	public final void tickHoldCycle(long deltaMs)
	{
		if(state==0&&betEnabled)
		{
			int heldCount=0;
			for(int i=0; i<3; i++)
			{
				if(holdLocked[i])
				heldCount++;
			}
			if(heldCount<=1&&holdAutoIndex<3)
			{
				holdAutoTimer-=deltaMs;
				if(holdAutoTimer<=0)
				{
					holdAutoTimer=200;
					holdAutoIndex++;
					if(holdAutoIndex>=0&&holdAutoIndex<=2&&holdLocked[holdAutoIndex])
					holdAutoIndex++;
					if(holdAutoIndex>=3)
					holdAutoIndex=-3;
				}
			}
			return;
		}
		holdAutoTimer=200;
		holdAutoIndex=-3;
	}

	/**
	 * Toggles blinkOn every 300 ms in idle and in the gamble choice. Start, the arrows, collect
	 * and the gamble buttons light on the off phase and the lines button on the on phase, so they
	 * alternate.
	 */
	public final void tickBlink(long deltaMs)
	{
		boolean idle=false;
		if(state==0)
		idle=true;
		else
		if(state==2&&substate==3)
		idle=true;
		if(idle)
		{
			blinkTimer-=deltaMs;
			if(blinkTimer<=0)
			{
				blinkTimer=300;
				blinkOn=!blinkOn;
			}
		}
	}

	/**
	 * During the hold offer the hold buttons blink four times, 200 ms per phase; the fifth expiry
	 * turns them off and returns to idle with betEnabled still set, where the holds can be
	 * toggled. The offer lasts about one second.
	 */
	public final void tickBonusBlink(long deltaMs)
	{
		if(state==2&&substate==0&&betEnabled)
		{
			bonusTimer-=deltaMs;
			if(bonusTimer<=0)
			{
				if(bonusBlinksLeft>0)
				{
					bonusTimer=200;
					bonusBlinkOn=!bonusBlinkOn;
					bonusBlinksLeft--;
					return;
				}
				bonusBlinkOn=false;
				resetToIdle();
			}
		}
	}

	/**
	 * Fits the bet to the credit outside bonus spins and the cell board: first the bet per line,
	 * then the range 1 to 1000, then the line count if even 1 per line is too much. Credit 7, 9
	 * lines, bet 2: 18 > 7 gives bet 0, raised to 1; 9 > 7 cuts the lines to 7; total 7. With
	 * credit 0 it leaves one line at bet 1.
	 */
	public final void clampBet()
	{
		if(!GameCore.cellBoard.active&&!bonusActive)
		{
			if(betPerLine*activeLines>credit)
			betPerLine=credit/activeLines;
			if(betPerLine<1)
			betPerLine=1;
			else
			if(betPerLine>1000)
			betPerLine=1000;
			if(betPerLine==1&&activeLines>credit)
			{
				if(credit>0)
				activeLines=credit;
				else
				activeLines=1;
			}
			totalBet=activeLines*betPerLine;
		}
	}

	/**
	 * Paints four rows per reel inside the clip window: row i shows ring slot (offset+i)%10 at
	 * rowYs[i], moved down by the reel's drop and its bounce. Rows 0 to 2 use cell i*3+reel to
	 * pick the highlight frame from GameConstants.levelIds while reelFrameOn is set; other symbols
	 * use GameConstants.indexBytes.
	 */
	private void drawReels(Graphics graphics)
	{
		graphics.setClip(0,clipY,Screen.width,clipHeight);
		for(int i=0; i<4; i++)
		{
			tmpIndex=(i+reelOffsets[0])%reelSymbolsA.length;
			if(reelSymbolsA[tmpIndex]!=-1)
			{
				if(reelKickOffsets[0]!=0)
				reelTempOffset=reelKickOffsets[0];
				else
				reelTempOffset=0;
				boolean highlight=false;
				if(i<=2&&highlightCells[i*3]&&reelFrameOn)
				highlight=true;
				if(highlight)
				GameCore.symbolSprite.setFrame(GameConstants.levelIds[reelSymbolsA[tmpIndex]]);
				else
				GameCore.symbolSprite.setFrame(GameConstants.indexBytes[reelSymbolsA[tmpIndex]]);
				GameCore.symbolSprite.setPosition(reelXs[0]-(GameCore.symbolSprite.getWidth()>>1),rowYs[i]+reelDrops[0]+reelTempOffset-(GameCore.symbolSprite.getHeight()>>1));
				GameCore.symbolSprite.paint(graphics);
			}
			tmpIndex=(i+reelOffsets[1])%reelSymbolsB.length;
			if(reelSymbolsB[tmpIndex]!=-1)
			{
				if(reelKickOffsets[1]!=0)
				reelTempOffset=reelKickOffsets[1];
				else
				reelTempOffset=0;
				boolean highlight=false;
				if(i<=2&&highlightCells[i*3+1]&&reelFrameOn)
				highlight=true;
				if(highlight)
				GameCore.symbolSprite.setFrame(GameConstants.levelIds[reelSymbolsB[tmpIndex]]);
				else
				GameCore.symbolSprite.setFrame(GameConstants.indexBytes[reelSymbolsB[tmpIndex]]);
				GameCore.symbolSprite.setPosition(reelXs[1]-(GameCore.symbolSprite.getWidth()>>1),rowYs[i]+reelDrops[1]+reelTempOffset-(GameCore.symbolSprite.getHeight()>>1));
				GameCore.symbolSprite.paint(graphics);
			}
			tmpIndex=(i+reelOffsets[2])%reelSymbolsC.length;
			if(reelSymbolsC[tmpIndex]!=-1)
			{
				if(reelKickOffsets[2]!=0)
				reelTempOffset=reelKickOffsets[2];
				else
				reelTempOffset=0;
				boolean highlight=false;
				if(i<=2&&highlightCells[i*3+2]&&reelFrameOn)
				highlight=true;
				if(highlight)
				GameCore.symbolSprite.setFrame(GameConstants.levelIds[reelSymbolsC[tmpIndex]]);
				else
				GameCore.symbolSprite.setFrame(GameConstants.indexBytes[reelSymbolsC[tmpIndex]]);
				GameCore.symbolSprite.setPosition(reelXs[2]-(GameCore.symbolSprite.getWidth()>>1),rowYs[i]+reelDrops[2]+reelTempOffset-(GameCore.symbolSprite.getHeight()>>1));
				GameCore.symbolSprite.paint(graphics);
			}
		}
		// Restores the full-screen clip for everything painted after the reels.
		graphics.setClip(0,0,Screen.width,Screen.height);
	}

	/**
	 * Counts down the reel bounces, one tick per call. When a lift (negative offset) ends and a
	 * spin was requested, it starts the spin; with reelKickTimers at 3 a lift lasts four calls.
	 * When a settle (positive offset) ends and no reel is still settling, stopDelay becomes 2, and
	 * two calls later the stop sound plays if tickReelStop queued it. If a lift and a settle end
	 * in the same call, only the lift is handled.
	 */
	public final void updateReelFlags()
	{
		boolean justStartedSpin=false;
		boolean justStoppedSpin=false;
		for(int i=0; i<3; i++)
		{
			if(reelKickOffsets[i]>0)
			{
				if(reelKickTimers[i]>0)
				reelKickTimers[i]--;
				else
				{
					reelKickOffsets[i]=0;
					justStoppedSpin=true;
				}
			} else
			if(reelKickOffsets[i]<0)
			{
				if(reelKickTimers[i]>0)
				reelKickTimers[i]--;
				else
				{
					reelKickOffsets[i]=0;
					justStartedSpin=true;
				}
			}
		}
		if(justStartedSpin)
		{
			if(stopRequested)
			{
				stopRequested=false;
				startSpinning();
				return;
			}
		} else
		if(justStoppedSpin)
		{
			if(stopDelay==0)
			{
				int busyCount=0;
				for(int i=0; i<3; i++)
				{
					if(reelKickOffsets[i]>0)
					busyCount++;
				}
				if(busyCount==0)
				stopDelay=2;
				return;
			}
		} else
		if(stopDelay>0)
		{
			stopDelay--;
			if(stopDelay<=0)
			{
				stopDelay=0;
				if(pendingSound)
				{
					pendingSound=false;
					if(SaveData.soundOn)
					{
						Screen.notifier.stopAll();
						Screen.notifier.play(Sounds.END,-1);
					}
				}
			}
		}
	}

	/**
	 * Moves the running, unheld reels in two phases. While spinTimer runs, all of them drop
	 * stepSpeed per call and stopReel rolls a reel forward a symbol whenever a full row has
	 * passed. After that they stop left to right: the first running reel advances until it is
	 * within one step of a row, then stops with a settle bounce, and the next may stop only after
	 * 20 calls of cooldown while the rest keep turning.
	 */
	public final void tickReelStop(long deltaMs)
	{
		if(reelsSpinning)
		{
			int j;
			if(spinTimer>0)
			{
				spinTimer-=deltaMs;
				// When the time runs out, spinTimer is pinned at 1 until the first running reel is
				// within stepSpeed below a row boundary, so the stop phase begins near a row.
				if(spinTimer<=0)
				{
					int firstDrop=0;
					for(j=0; j<3; j++)
					{
						if(!holdLocked[j]&&reelRunning[j])
						{
							firstDrop=reelDrops[j];
							break;
						}
					}
					// keep spinning until the first running reel is close to a symbol boundary
					if(stepSize-firstDrop>stepSpeed||stepSize<firstDrop)
					spinTimer=1;
				}
				if(spinTimer>0)
				{
					for(j=0; j<3; j++)
					{
						if(!holdLocked[j]&&reelRunning[j])
						{
							reelDrops[j]+=stepSpeed;
							if(reelDrops[j]>=stepSize)
							stopReel(j);
						}
					}
				}
			}
			if(spinTimer<=0)
			{
				// stopIndex marks the reel handled this call, so the loop below turns only the
				// reels to its right; during the cooldown it stays -1 and every running reel
				// turns.
				int stopIndex=-1;
				if(reelStopCooldown<=0)
				{
					for(j=0; j<3; j++)
					{
						if(!holdLocked[j]&&reelRunning[j])
						{
							stopIndex=j;
							// With stepSize 80 and stepSpeed 40, a drop of 40 or more stops now,
							// while a drop of 0 advances to 40 and stops on the next call.
							// stopReel draws the final symbol and zeroing the drop lines the row
							// up exactly.
							if(stepSize-reelDrops[j]<=stepSpeed&&stepSize>=reelDrops[j])
							{
								stopReel(j);
								reelDrops[j]=0;
								reelRunning[j]=false;
								reelKickOffsets[j]=(stepSpeed>>1)+(stepSpeed>>3);
								reelKickTimers[j]=1;
								reelStopCooldown=20;
								break;
							}
							reelDrops[j]+=stepSpeed;
							if(reelDrops[j]>=stepSize)
							stopReel(j);
							break;
						}
					}
				} else
				reelStopCooldown--;
				for(int k=stopIndex+1; k<3; k++)
				{
					if(!holdLocked[k]&&reelRunning[k])
					{
						reelDrops[k]+=stepSpeed;
						if(reelDrops[k]>=stepSize)
						stopReel(k);
					}
				}
				// With all reels still, the bonus wheel continues on its own; otherwise an 850 ms
				// result delay leads tickResultDelay to call spin. The stop sound is queued for
				// updateReelFlags.
				if(!reelRunning[0]&&!reelRunning[1]&&!reelRunning[2])
				{
					if(GameCore.bonusWheel.active)
					{
						reelsSpinning=false;
					} else
					{
						bonusDelay=850;
						bonusDelayActive=true;
						reelsSpinning=false;
					}
					pendingSound=true;
				}
			}
		}
	}

	/**
	 * Reel flash: toggles the highlight every 250 ms. The eleventh toggle, about 2.75 s after
	 * startReelFlash, ends it and routes on to the wheel's next stage, the win count, the cell
	 * board or the bonus spins, in that order of checks. A key or tap sets stepCount to 10 so the
	 * next toggle ends it.
	 */
	public final void tickReelFrame(long deltaMs)
	{
		if(state==2&&substate==1)
		{
			reelFrameTimer-=deltaMs;
			if(reelFrameTimer<=0)
			{
				reelFrameTimer=250;
				reelFrameOn=!reelFrameOn;
				stepCount++;
				if(stepCount>10)
				{
					reelFrameOn=false;
					if(GameCore.bonusWheel.active)
					{
						GameCore.bonusWheel.nextStage();
						return;
					}
					if(winAmount>0)
					{
						startWinCount();
						return;
					}
					if(GameCore.cellBoard.active)
					{
						GameCore.cellBoard.generateCells();
						return;
					}
					if(bonusActive&&creditGain>=2)
					startBonus();
				}
			}
		}
	}

	/**
	 * Rolls one reel forward by a symbol: it keeps the leftover drop, draws a weighted symbol,
	 * writes it into the slot that has just left the bottom row, and advances the offset. With ten
	 * slots and four shown, that slot comes back in at the top row six steps later.
	 */
	public final void stopReel(int reelIndex)
	{
		// Keeps the overshoot: a drop of 100 with stepSize 80 leaves 20.
		reelDrops[reelIndex]-=stepSize;
		int lowCount=0;
		int highCount=0;
		// Each cursor list walks back from the reel's offset through all ten slots, so the counts
		// cover every ring slot of all three reels.
		reelCursorA[0]=reelOffsets[0];
		for(int refIndex=1; refIndex<10; refIndex++)
		{
			reelCursorA[refIndex]=reelCursorA[refIndex-1]-1;
			if(reelCursorA[refIndex]<0)
			reelCursorA[refIndex]=9;
		}
		reelCursorB[0]=reelOffsets[1];
		for(int refIndex=1; refIndex<10; refIndex++)
		{
			reelCursorB[refIndex]=reelCursorB[refIndex-1]-1;
			if(reelCursorB[refIndex]<0)
			reelCursorB[refIndex]=9;
		}
		reelCursorC[0]=reelOffsets[2];
		for(int refIndex=1; refIndex<10; refIndex++)
		{
			reelCursorC[refIndex]=reelCursorC[refIndex-1]-1;
			if(reelCursorC[refIndex]<0)
			reelCursorC[refIndex]=9;
		}
		for(int refIndex=0; refIndex<10; refIndex++)
		{
			if(reelSymbolsA[reelCursorA[refIndex]]==0)
			lowCount++;
			else
			if(reelSymbolsA[reelCursorA[refIndex]]==2)
			highCount++;
			if(reelSymbolsB[reelCursorB[refIndex]]==0)
			lowCount++;
			else
			if(reelSymbolsB[reelCursorB[refIndex]]==2)
			highCount++;
			if(reelSymbolsC[reelCursorC[refIndex]]==0)
			lowCount++;
			else
			if(reelSymbolsC[reelCursorC[refIndex]]==2)
			highCount++;
		}
		int symbolIndex=0;
		if(GameCore.bonusWheel.active&&GameCore.bonusWheel.stage==13)
		{
			boolean accepted;
			// In bonus-round phase 13, indices 0 and 2 are always rejected.
			// GameConstants.weights must therefore give some other index a nonzero weight,
			// or this loop never ends.
			do
			{
				int rand=RandomUtil.nextNonNegative(GameCore.bonusWheel.threshold);
				accepted=false;
				for(int rowIndex=0; rowIndex<GameCore.bonusWheel.buffer.length; rowIndex++)
				{
					if(rand<GameCore.bonusWheel.buffer[rowIndex])
					{
						symbolIndex=rowIndex;
						accepted=true;
						if(rowIndex==0)
						accepted=false;
						else
						if(rowIndex==2)
						accepted=false;
						break;
					}
				}
			}
			while(!accepted);
		} else
		{
			boolean accepted;
			// Weighted draw: the value from RandomUtil.nextNonNegative(totalWeight) picks the first index whose
			// cumulative threshold exceeds it. Symbol 0 is redrawn when three or more are already
			// counted on the reels, and symbol 2 likewise, so this draw never adds a fourth.
			do
			{
				int rand=RandomUtil.nextNonNegative(totalWeight);
				accepted=false;
				for(int rowIndex=0; rowIndex<winThresholds.length; rowIndex++)
				{
					if(rand<winThresholds[rowIndex])
					{
						symbolIndex=rowIndex;
						accepted=true;
						if(rowIndex==0)
						{
							if(lowCount>=3)
							accepted=false;
						} else
						if(rowIndex==2&&highCount>=3)
						accepted=false;
						break;
					}
				}
			}
			while(!accepted);
		}
		// After the increment below, this slot is offset+9, out of view.
		if(reelIndex==0)
		reelSymbolsA[reelOffsets[reelIndex]]=symbolIndex;
		else
		if(reelIndex==1)
		reelSymbolsB[reelOffsets[reelIndex]]=symbolIndex;
		else
		if(reelIndex==2)
		reelSymbolsC[reelOffsets[reelIndex]]=symbolIndex;
		reelOffsets[reelIndex]++;
		if(reelOffsets[reelIndex]>=10)
		reelOffsets[reelIndex]=0;
	}

	private void drawPaylines(Graphics graphics)
	{
		boolean visible=true;
		if(state==2&&substate==1&&!reelFrameOn)
		visible=false;
		if(visible)
		for(int line=0; line<9; line++)
		{
			if(lineLit[line])
			{
				int left=GameConstants.sequenceB[line<<1];
				int right=GameConstants.sequenceB[(line<<1)+1];
				graphics.setColor(GameConstants.colorPalette[line]);
				switch(line)
				{
					case 0:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelCellAreas[right].getCenterX(),reelCellAreas[left].getCenterY());
						break;
					case 1:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelCellAreas[right].getCenterX(),reelCellAreas[left].getCenterY());
						break;
					case 2:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelCellAreas[right].getCenterX(),reelCellAreas[left].getCenterY());
						break;
					case 3:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelXs[0],reelCellAreas[left].getCenterY());
						drawSlantedLine(graphics,reelXs[0],reelXs[2],reelCellAreas[left].getCenterY(),reelCellAreas[right].getCenterY());
						drawLine(graphics,reelXs[2],reelCellAreas[right].getCenterX(),reelCellAreas[right].getCenterY());
						break;
					case 4:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelXs[0],reelCellAreas[left].getCenterY());
						drawSlantedLine(graphics,reelXs[0],reelXs[2],reelCellAreas[left].getCenterY(),reelCellAreas[right].getCenterY());
						drawLine(graphics,reelXs[2],reelCellAreas[right].getCenterX(),reelCellAreas[right].getCenterY());
						break;
					case 5:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelXs[0],reelCellAreas[left].getCenterY());
						drawSlantedLine(graphics,reelXs[0],reelXs[1],reelCellAreas[left].getCenterY(),rowYs[2]);
						drawSlantedLine(graphics,reelXs[1],reelXs[2],rowYs[2],reelCellAreas[right].getCenterY());
						drawLine(graphics,reelXs[2],reelCellAreas[right].getCenterX(),reelCellAreas[right].getCenterY());
						break;
					case 6:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelXs[0],reelCellAreas[left].getCenterY());
						drawSlantedLine(graphics,reelXs[0],reelXs[1],reelCellAreas[left].getCenterY(),rowYs[0]);
						drawSlantedLine(graphics,reelXs[1],reelXs[2],rowYs[0],reelCellAreas[right].getCenterY());
						drawLine(graphics,reelXs[2],reelCellAreas[right].getCenterX(),reelCellAreas[right].getCenterY());
						break;
					case 7:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelXs[0],reelCellAreas[left].getCenterY());
						drawSlantedLine(graphics,reelXs[0],reelXs[1],reelCellAreas[left].getCenterY(),rowYs[1]);
						drawSlantedLine(graphics,reelXs[1],reelXs[2],rowYs[1],reelCellAreas[right].getCenterY());
						drawLine(graphics,reelXs[2],reelCellAreas[right].getCenterX(),reelCellAreas[right].getCenterY());
						break;
					case 8:
						drawLine(graphics,reelCellAreas[left].getCenterX(),reelXs[0],reelCellAreas[left].getCenterY());
						drawSlantedLine(graphics,reelXs[0],reelXs[1],reelCellAreas[left].getCenterY(),rowYs[1]);
						drawSlantedLine(graphics,reelXs[1],reelXs[2],rowYs[1],reelCellAreas[right].getCenterY());
						drawLine(graphics,reelXs[2],reelCellAreas[right].getCenterX(),reelCellAreas[right].getCenterY());
						break;
					default:
						break;
				}
			}
		}
		for(int cell=0; cell<18; cell++)
		{
			int lineNumber=GameConstants.sequenceA[cell];
			boolean lit=false;
			if(lineLit[lineNumber-1])
			lit=true;
			else
			if(cellLit[lineNumber-1])
			lit=true;
			else
			if(lineNumber<=activeLines)
			lit=true;
			if(!lit)
			GameCore.linesButtonSprite.setFrame(GameConstants.sequenceA[cell]);
			else
			GameCore.linesButtonSprite.setFrame(GameConstants.sequenceA[cell]+10);
			GameCore.linesButtonSprite.setPosition(reelCellAreas[cell].x,reelCellAreas[cell].y);
			GameCore.linesButtonSprite.paint(graphics);
		}
	}

	/**
	 * Horizontal bar from x to x1, lineThickness tall and centred on y.
	 */
	private void drawLine(Graphics graphics,int x,int x1,int y)
	{
		graphics.fillRect(x,y-(lineThickness>>1),x1-x,lineThickness);
	}

	/**
	 * Fills the four-corner band between the two ends, each end lineThickness tall. The four
	 * triangles are every three-corner pick of those corners, so together they cover the band
	 * whatever its shape. At an end where the line rises or falls, the corners move out by offset
	 * to close the joint with the next segment.
	 */
	private void drawSlantedLine(Graphics graphics,int x1,int x2,int y1,int y2)
	{
		int offset=(lineThickness>>1)+1;
		int topShift=0;
		int bottomShift=0;
		if(y1>y2)
		topShift=offset;
		else
		if(y1<y2)
		bottomShift=offset;
		// trim lifts the lower corners by one pixel when the line is thicker than 2, only on
		// screens of at least 480x800 or below 240x320.
		int trim=0;
		if(lineThickness>2)
		trim=1;
		if(Screen.width<480||Screen.height<800)
		{
			if(Screen.width>=360&&Screen.height>=640)
			trim=0;
			else
			if(Screen.width>=240&&Screen.height>=320)
			trim=0;
		}
		graphics.fillTriangle(x1-topShift,y1-(lineThickness>>1),x1-bottomShift,y1+(lineThickness>>1)-trim,x2+bottomShift,y2-(lineThickness>>1));
		graphics.fillTriangle(x1-topShift,y1-(lineThickness>>1),x1-bottomShift,y1+(lineThickness>>1)-trim,x2+topShift,y2+(lineThickness>>1)-trim);
		graphics.fillTriangle(x1-topShift,y1-(lineThickness>>1),x2+bottomShift,y2-(lineThickness>>1),x2+topShift,y2+(lineThickness>>1)-trim);
		graphics.fillTriangle(x1-bottomShift,y1+(lineThickness>>1)-trim,x2+bottomShift,y2-(lineThickness>>1),x2+topShift,y2+(lineThickness>>1)-trim);
	}

	/**
	 * Sets how far stepDisplayed moves each counter per call: a tenth of the gap, at least 1, so a
	 * counter catches up in about ten calls. Credit 500 shown as 380 gives step 12. It must run
	 * after credit or winAmount change, since a step of 0 leaves a counter where it is.
	 */
	public final void updateCreditSteps()
	{
		creditStep=0;
		winStep=0;
		if(displayedCredit!=credit)
		{
			if(displayedCredit>credit)
			{
				creditStep=(displayedCredit-credit)/10;
				if(creditStep<1)
				creditStep=1;
			} else
			{
				creditStep=(credit-displayedCredit)/10;
				if(creditStep<1)
				creditStep=1;
			}
		}
		if(displayedWin!=winAmount)
		{
			if(displayedWin>winAmount)
			{
				winStep=(displayedWin-winAmount)/10;
				if(winStep<1)
				winStep=1;
			} else
			{
				winStep=(winAmount-displayedWin)/10;
				if(winStep<1)
				winStep=1;
			}
		}
	}

	/**
	 * Moves both counters one step toward their targets, clamping so they do not pass them, and
	 * clears a step once its counter arrives.
	 */
	public final void stepDisplayed()
	{
		if(displayedCredit!=credit)
		{
			if(displayedCredit>credit)
			{
				displayedCredit-=creditStep;
				if(displayedCredit<credit)
				displayedCredit=credit;
			} else
			{
				displayedCredit+=creditStep;
				if(displayedCredit>credit)
				displayedCredit=credit;
			}
		} else
		if(creditStep!=0)
		creditStep=0;
		if(displayedWin!=winAmount)
		{
			if(displayedWin>winAmount)
			{
				displayedWin-=winStep;
				if(displayedWin<winAmount)
				displayedWin=winAmount;
			} else
			{
				displayedWin+=winStep;
				if(displayedWin>winAmount)
				displayedWin=winAmount;
			}
		} else
		if(winStep!=0)
		winStep=0;
	}

	/**
	 * Scores the stopped reels. It reads the nine visible cells, counts kind-0 and kind-2 cells
	 * for the features, evaluates each active line with evaluateReels and adds betPerLine times
	 * that line's multiplier. Then it picks the next phase: a wheel stage, the out-of-credit path,
	 * a loss path (hold offer or idle) or the reel flash that leads to the win count. Bet 2 and
	 * one line of quality 3 win 100.
	 */
	public final void spin()
	{
		// A start sound still playing is replaced by the stop sound at once.
		if(SaveData.soundOn&&Screen.notifier.isPlaying(Sounds.START))
		{
			pendingSound=false;
			Screen.notifier.stopAll();
			Screen.notifier.play(Sounds.END,-1);
		}
		lastWinScore=1;
		int lineBet=betPerLine;
		int winCellIndex;
		for(winCellIndex=0; winCellIndex<9; winCellIndex++)
		{
			highlightCells[winCellIndex]=false;
		}
		// Holds last one spin.
		for(winCellIndex=0; winCellIndex<3; winCellIndex++)
		{
			if(holdLocked[winCellIndex])
			holdLocked[winCellIndex]=false;
		}
		int[] idMap=new int[9];
		for(winCellIndex=0; winCellIndex<9; winCellIndex++)
		{
			idMap[winCellIndex]=-1;
			bonusCells[winCellIndex]=false;
			scoreCells[winCellIndex]=false;
		}
		creditGain=0;
		bonusCountStep=0;
		// Cell r*3+reel takes ring slot offset+r, so row 0 is the bottom row.
		for(winCellIndex=0; winCellIndex<3; winCellIndex++)
		{
			idMap[winCellIndex*3]=GameConstants.indexBytes[reelSymbolsA[(reelOffsets[0]+winCellIndex)%10]];
			idMap[winCellIndex*3+1]=GameConstants.indexBytes[reelSymbolsB[(reelOffsets[1]+winCellIndex)%10]];
			idMap[winCellIndex*3+2]=GameConstants.indexBytes[reelSymbolsC[(reelOffsets[2]+winCellIndex)%10]];
		}
		for(winCellIndex=0; winCellIndex<9; winCellIndex++)
		{
			if(idMap[winCellIndex]!=-1)
			{
				if(idMap[winCellIndex]==2)
				{
					bonusCells[winCellIndex]=true;
					bonusCountStep++;
				} else
				if(idMap[winCellIndex]==0)
				{
					scoreCells[winCellIndex]=true;
					creditGain++;
				}
			}
		}
		// Two or more kind-2 cells switch on the cell board for later phases.
		if(bonusCountStep>=2)
		{
			GameCore.cellBoard.active=true;
			for(winCellIndex=0; winCellIndex<9; winCellIndex++)
			{
				if(bonusCells[winCellIndex])
				highlightCells[winCellIndex]=true;
			}
		}
		// Two or more kind-0 cells start or extend the bonus spins and light the win table button.
		if(creditGain>=2)
		{
			bonusActive=true;
			if(creditGain>=3)
			{
				bonusLevel+=5;
			} else
			{
				bonusLevel+=3;
			}
			if(bonusLevel>99)
			bonusLevel=99;
			for(winCellIndex=0; winCellIndex<9; winCellIndex++)
			{
				if(scoreCells[winCellIndex])
				highlightCells[winCellIndex]=true;
			}
			markWinDelay();
		}
		int pointsEarned=0;
		int quality=-1;
		// Lines are tried from 0 to activeLines-1; the added offsets pick the row on each reel (+0
		// bottom, +1 middle, +2 top) and match the cells lit below.
		for(winCellIndex=0; winCellIndex<activeLines; winCellIndex++)
		{
			switch(winCellIndex)
			{
				case 0:
					quality=evaluateReels((reelOffsets[0]+1)%10,(reelOffsets[1]+1)%10,(reelOffsets[2]+1)%10);
					break;
				case 1:
					quality=evaluateReels((reelOffsets[0]+2)%10,(reelOffsets[1]+2)%10,(reelOffsets[2]+2)%10);
					break;
				case 2:
					quality=evaluateReels(reelOffsets[0],reelOffsets[1],reelOffsets[2]);
					break;
				case 3:
					quality=evaluateReels((reelOffsets[0]+2)%10,(reelOffsets[1]+1)%10,reelOffsets[2]);
					break;
				case 4:
					quality=evaluateReels(reelOffsets[0],(reelOffsets[1]+1)%10,(reelOffsets[2]+2)%10);
					break;
				case 5:
					quality=evaluateReels((reelOffsets[0]+1)%10,(reelOffsets[1]+2)%10,(reelOffsets[2]+1)%10);
					break;
				case 6:
					quality=evaluateReels((reelOffsets[0]+1)%10,reelOffsets[1],(reelOffsets[2]+1)%10);
					break;
				case 7:
					quality=evaluateReels((reelOffsets[0]+2)%10,(reelOffsets[1]+1)%10,(reelOffsets[2]+2)%10);
					break;
				case 8:
					quality=evaluateReels(reelOffsets[0],(reelOffsets[1]+1)%10,reelOffsets[2]);
					break;
				default:
					break;
			}
			if(quality!=-1)
			{
				switch(winCellIndex)
				{
					case 0:
						highlightCells[3]=true;
						highlightCells[4]=true;
						highlightCells[5]=true;
						break;
					case 1:
						highlightCells[6]=true;
						highlightCells[7]=true;
						highlightCells[8]=true;
						break;
					case 2:
						highlightCells[0]=true;
						highlightCells[1]=true;
						highlightCells[2]=true;
						break;
					case 3:
						highlightCells[6]=true;
						highlightCells[4]=true;
						highlightCells[2]=true;
						break;
					case 4:
						highlightCells[0]=true;
						highlightCells[4]=true;
						highlightCells[8]=true;
						break;
					case 5:
						highlightCells[3]=true;
						highlightCells[7]=true;
						highlightCells[5]=true;
						break;
					case 6:
						highlightCells[3]=true;
						highlightCells[1]=true;
						highlightCells[5]=true;
						break;
					case 7:
						highlightCells[6]=true;
						highlightCells[4]=true;
						highlightCells[8]=true;
						break;
					case 8:
						highlightCells[0]=true;
						highlightCells[4]=true;
						highlightCells[2]=true;
						break;
					default:
						break;
				}
				linesHit[winCellIndex]=true;
				// Each multiplier also raises lastWinScore; qualities 4 and 7 both pay 15.
				switch(quality)
				{
					case 0:
						lineFlash[winCellIndex]=1000;
						pointsEarned+=lineBet*1000;
						if(lastWinScore<1000)
						lastWinScore=1000;
						break;
					case 1:
						lineFlash[winCellIndex]=100;
						pointsEarned+=lineBet*100;
						if(lastWinScore<100)
						lastWinScore=100;
						break;
					case 2:
						lineFlash[winCellIndex]=75;
						pointsEarned+=lineBet*75;
						if(lastWinScore<75)
						lastWinScore=75;
						break;
					case 3:
						lineFlash[winCellIndex]=50;
						pointsEarned+=lineBet*50;
						if(lastWinScore<50)
						lastWinScore=50;
						break;
					case 4:
						lineFlash[winCellIndex]=15;
						pointsEarned+=lineBet*15;
						if(lastWinScore<15)
						lastWinScore=15;
						break;
					case 5:
						lineFlash[winCellIndex]=25;
						pointsEarned+=lineBet*25;
						if(lastWinScore<25)
						lastWinScore=25;
						break;
					case 6:
						lineFlash[winCellIndex]=20;
						pointsEarned+=lineBet*20;
						if(lastWinScore<20)
						lastWinScore=20;
						break;
					case 7:
						lineFlash[winCellIndex]=15;
						pointsEarned+=lineBet*15;
						if(lastWinScore<15)
						lastWinScore=15;
						break;
					case 8:
						lineFlash[winCellIndex]=10;
						pointsEarned+=lineBet*10;
						if(lastWinScore<10)
						lastWinScore=10;
						break;
					case 9:
						lineFlash[winCellIndex]=5;
						pointsEarned+=lineBet*5;
						if(lastWinScore<5)
						lastWinScore=5;
						break;
					default:
						break;
				}
			}
		}
		if(pointsEarned>0)
		winAmount=pointsEarned;
		else
		winAmount=0;
		updateCreditSteps();
		// In the bonus wheel a win moves it to its next stage. Otherwise the wheel goes to stage
		// 13, where stopReel draws from the wheel's table, and the reels restart at once with
		// spinTimer 0, skipping the timed free spin.
		if(GameCore.bonusWheel.active)
		{
			if(winAmount>0)
			{
				GameCore.bonusWheel.nextStage();
				return;
			}
			GameCore.bonusWheel.timer=10000;
			GameCore.bonusWheel.stage=13;
			startSpinning();
			spinTimer=0;
			return;
		}
		// No credit and no win left, and no feature to come: the counters go to 0 and GameCore
		// starts its round delay.
		if(credit+winAmount<=0&&!bonusActive&&!GameCore.cellBoard.active)
		{
			displayedWin=0;
			displayedCredit=0;
			betEnabled=false;
			GameCore.startRoundDelay();
			return;
		}
		// A loss with no feature triggered. A running feature takes over. Otherwise holds are
		// offered at most every other losing spin, and not right after a spin with holds or a win,
		// since both leave stopAfterWin set.
		if(winAmount<=0&&(!bonusActive||creditGain<2)&&(!GameCore.cellBoard.active||bonusCountStep<2))
		{
			if(GameCore.cellBoard.active)
			{
				stopAfterWin=true;
				retryPending=false;
				betEnabled=false;
				GameCore.cellBoard.generateCells();
				return;
			}
			if(bonusActive)
			{
				stopAfterWin=true;
				retryPending=false;
				betEnabled=false;
				startBonus();
				return;
			}
			if(stopAfterWin)
			{
				stopAfterWin=false;
				retryPending=false;
				betEnabled=false;
				resetToIdle();
			} else
			if(!retryPending)
			{
				// Hold offer: betEnabled makes the holds usable, and tickBonusBlink blinks them
				// four times before idle.
				retryPending=true;
				betEnabled=true;
				bonusBlinksLeft=4;
				bonusTimer=200;
				bonusBlinkOn=true;
				substate=0;
				state=2;
			} else
			{
				retryPending=false;
				betEnabled=false;
				resetToIdle();
			}
			clampBet();
		} else
		{
			// A win or a triggered feature: the reel flash runs first and tickReelFrame routes on.
			stopAfterWin=true;
			retryPending=false;
			betEnabled=false;
			startReelFlash();
			if(winAmount>0)
			startFlash(0);
		}
	}

	/**
	 * Waits 500 ms in substate 5; tickBonus then starts the next bonus spin.
	 */
	public final void startBonus()
	{
		bonusMoveTimer=500;
		bonusCountdownActive=true;
		state=2;
		substate=5;
	}

	/**
	 * After the wait it uses one bonus spin, lights the win table button and requests a spin;
	 * requestSpin accepts substate 5 and takes no bet while bonusActive is set. With bonusLevel 0
	 * nothing happens.
	 */
	public final void tickBonus(long deltaMs)
	{
		if(state==2&&substate==5&&bonusActive&&bonusCountdownActive&&bonusLevel>0)
		{
			bonusMoveTimer-=deltaMs;
			if(bonusMoveTimer<=0)
			{
				bonusCountdownActive=false;
				bonusLevel--;
				if(bonusLevel<0)
				bonusLevel=0;
				markWinDelay();
				requestSpin(false,false);
			}
		}
	}

	/**
	 * Shows the gamble result: substate 4 with the drawn card, 2000 ms after a win and 1500 ms
	 * after a loss. The gamble buttons go dark.
	 */
	private void enterWinState(boolean big)
	{
		substate=4;
		state=2;
		if(big)
		finishTimer=2000;
		else
		finishTimer=1500;
		windowOpen=true;
		windowDone=true;
		collectLit=false;
		gambleHighLit=false;
		gambleLowLit=false;
	}

	/**
	 * Ends a lost gamble. It runs only with winAmount at 0, so a won gamble goes through
	 * tickWinCount instead. After the timer the window closes and finishSpin picks what comes
	 * next, unless the bonus wheel is active.
	 */
	public final void tickFinish(long deltaMs)
	{
		if(windowOpen&&windowDone&&winAmount<=0)
		{
			finishTimer-=deltaMs;
			if(finishTimer<=0)
			{
				windowDone=false;
				collectLit=false;
				gambleHighLit=false;
				gambleLowLit=false;
				bonusWaitActive=false;
				if(!GameCore.bonusWheel.active)
				{
					windowOpen=false;
					finishSpin();
				}
			}
		}
	}

	/**
	 * Chooses the step after a spin's win is settled, first match wins: gamble a remaining win,
	 * run the cell board, run bonus spins, end the round on no credit, or go idle through
	 * reset(true).
	 */
	public final void finishSpin()
	{
		if(winAmount>0)
		{
			startGamble();
			return;
		}
		if(GameCore.cellBoard.active)
		{
			stopAfterWin=true;
			retryPending=false;
			betEnabled=false;
			GameCore.cellBoard.generateCells();
			return;
		}
		if(bonusActive)
		{
			stopAfterWin=true;
			retryPending=false;
			betEnabled=false;
			startBonus();
			return;
		}
		if(credit<=0)
		{
			displayedWin=0;
			displayedCredit=0;
			betEnabled=false;
			GameCore.startRoundDelay();
			return;
		}
		reset(true);
	}

	/**
	 * Starts the win count: winTier is 2 from a multiplier of 100, 1 from 25 and 0 below, so 75
	 * gives 1 and a doubled 75 gives 2. tickWinCount waits out the 3000 ms coin timer before
	 * routing on.
	 */
	public final void startWinCount()
	{
		state=2;
		substate=2;
		if(lastWinScore>=100)
		winTier=2;
		else
		if(lastWinScore>=25)
		winTier=1;
		else
		winTier=0;
		coinTimer=3000;
		holdCountActive=true;
		bonusWaitActive=true;
	}

	/**
	 * Flies up to three coins from the win display to the credit display. Each coin chases a
	 * moving target: while the coin is on the left half of the screen the target slides right, and
	 * on the right half it sits at the credit x and slides down, which bends the path. The first
	 * coin to land adds the win to credit; when all have landed the flight ends and control goes
	 * to the wheel, the cell board end or finishSpin.
	 */
	public final void tickPayoutCells()
	{
		if(coinsMoving)
		{
			int i;
			for(i=0; i<3; i++)
			{
				if(coinFrame[i]>=0)
				{
					if(coinStartX[i]<Screen.width>>1)
					{
						coinPosX[i]+=coinSpeedX;
						if(coinPosX[i]>creditDisplayArea.getCenterX())
						coinPosX[i]=creditDisplayArea.getCenterX();
					} else
					{
						if(coinPosX[i]!=creditDisplayArea.getCenterX())
						coinPosX[i]=creditDisplayArea.getCenterX();
						coinPosY[i]+=coinSpeedY;
						if(coinPosY[i]>creditDisplayArea.getCenterY())
						coinPosY[i]=creditDisplayArea.getCenterY();
					}
					int dxToTarget=coinPosX[i]-coinStartX[i];
					int dyToTarget=coinPosY[i]-coinStartY[i];
					int moveX=0;
					int moveY=0;
					int distX=coinPosX[i]-coinStartX[i];
					if(distX<0)
					distX=-distX;
					int distY=coinPosY[i]-coinStartY[i];
					if(distY<0)
					distY=-distY;
					// approximate distance without a square root
					int distance=distX+distY-((distX>distY?distY:distX)>>1);
					// distX 30 and distY 40 give distance 55 against a true 50. The step (d <<
					// coinShift)/distance is about 2^coinShift pixels long, 16 for coinShift 4.
					if(coinStartX[i]!=coinPosX[i]||coinStartY[i]!=coinPosY[i])
					{
						moveX=(dxToTarget<<coinShift)/distance;
						moveY=(dyToTarget<<coinShift)/distance;
					}
					coinStartX[i]+=moveX;
					coinStartY[i]+=moveY;
					// Within one step of the target the coin snaps onto it.
					if(Math.abs(dxToTarget)<=Math.abs(moveX)&&Math.abs(dyToTarget)<=Math.abs(moveY))
					{
						coinStartX[i]=coinPosX[i];
						coinStartY[i]=coinPosY[i];
					}
					coinFrame[i]=(coinFrame[i]+1)%GameCore.coinSprite.getFrameSequenceLength();
				}
			}
			// Credit is capped at 9,999,999.
			if(coinCount>0&&coinStartX[0]==creditDisplayArea.getCenterX()&&coinStartY[0]==creditDisplayArea.getCenterY())
			{
				if(credit+coinCount>9999999)
				credit=9999999;
				else
				credit+=coinCount;
				coinCount=0;
				clampBet();
				updateCreditSteps();
				startFlash(4);
			}
			boolean allAtTarget=true;
			// A coin still waiting (negative frame) also keeps the flight going.
			for(i=0; i<3; i++)
			{
				if(coinFrame[i]<0)
				{
					allAtTarget=false;
					break;
				}
				if(coinStartX[i]!=creditDisplayArea.getCenterX()||coinStartY[i]!=creditDisplayArea.getCenterY())
				{
					allAtTarget=false;
					break;
				}
			}
			if(allAtTarget)
			{
				coinsMoving=false;
				if(GameCore.bonusWheel.active)
				{
					GameCore.bonusWheel.nextStage();
					return;
				}
				if(state==2)
				{
					if(substate==6)
					{
						CellBoard.endRound();
						return;
					}
					if(substate==3)
					{
						finishSpin();
						return;
					}
				}
				return;
			}
			// release the next waiting coin
			for(i=0; i<3; i++)
			{
				// Waiting coins start at -3, so each needs three calls before it shows: coin 1
				// starts three calls after coin 0 and coin 2 three after that.
				if(coinFrame[i]<0)
				{
					coinFrame[i]++;
					return;
				}
			}
		}
	}

	/**
	 * Coins with a negative frame are still waiting and are not drawn.
	 */
	private void drawMovingCoins(Graphics graphics)
	{
		if(coinsMoving)
		{
			for(int i=0; i<3; i++)
			{
				if(coinFrame[i]>=0)
				{
					GameCore.coinSprite.setFrame(coinFrame[i]);
					GameCore.coinSprite.setPosition(coinStartX[i]-(GameCore.coinSprite.getWidth()>>1),coinStartY[i]-(GameCore.coinSprite.getHeight()>>1));
					GameCore.coinSprite.paint(graphics);
				}
			}
		}
	}

	/**
	 * Moves the win into coinCount, zeroes winAmount so the win counter runs down, and launches
	 * coin 0 with coins 1 and 2 waiting. Speeds scale with the distance between the two displays
	 * and the screen class; the first target sits coinSpeed pixels above the win display, which
	 * starts the arc upward.
	 */
	public final void startCoinMove()
	{
		if(winAmount>0)
		{
			coinCount=winAmount;
			int coinSpeed;
			if(Screen.width>=480&&Screen.height>=800)
			{
				coinSpeed=65;
				coinShift=5;
			} else
			if(Screen.width>=360&&Screen.height>=640)
			{
				coinSpeed=60;
				coinShift=4;
			} else
			if(Screen.width>=320&&Screen.height>=480)
			{
				coinSpeed=50;
				coinShift=4;
			} else
			if(Screen.width>=240&&Screen.height>=320)
			{
				coinSpeed=40;
				coinShift=4;
			} else
			{
				coinSpeed=30;
				coinShift=3;
			}
			int dx=creditDisplayArea.getCenterX()-winDisplayArea.getCenterX();
			// With dx 200, coinSpeed 50 and coinShift 4: X step (400*1000/50)*4/1000 = 32 and Y
			// step (100*1000/50)*4/1000 = 8 per call.
			coinSpeedX=(dx<<1)*1000/coinSpeed*coinShift/1000;
			coinSpeedY=(dx>>1)*1000/coinSpeed*coinShift/1000;
			for(int i=0; i<3; i++)
			{
				coinStartX[i]=winDisplayArea.getCenterX();
				coinStartY[i]=winDisplayArea.getCenterY();
				coinPosX[i]=coinStartX[i];
				coinPosY[i]=coinStartY[i]-coinSpeed;
				coinFrame[i]=-3;
			}
			coinFrame[0]=0;
			coinsMoving=true;
			collectLit=false;
			gambleHighLit=false;
			gambleLowLit=false;
			winAmount=0;
			updateCreditSteps();
		}
	}

	/**
	 * Turns three ring slots into a line result: -1 for no win, else a quality 0 to 9 that spin
	 * maps to a multiplier. Three equal kinds, two equal plus a kind 1, or two kind 1 plus any
	 * kind give that kind. Kind 1 gives 0, 5 gives 1, 4 gives 2, 3 gives 3, 10 gives 5, 7 gives 6,
	 * 9 gives 7, 8 gives 8 and 6 gives 9. Failing that, any mix of kinds 5, 4, 3 and 1 gives 4.
	 * Kinds 7, 1, 7 give 6; kinds 1, 1, 0 pick kind 0, which has no quality, and pay nothing.
	 */
	private int evaluateReels(int reelA,int reelB,int reelC)
	{
		int[] kinds=new int[3];
		int[] syms=new int[]{reelSymbolsA[reelA],reelSymbolsB[reelB],reelSymbolsC[reelC]};
		for(int i=0; i<3; i++)
		kinds[i]=GameConstants.indexBytes[syms[i]];
		// kind 1 acts as a wildcard
		int wildcard=-1;
		if(kinds[0]==kinds[1]&&kinds[1]==kinds[2])
		wildcard=kinds[0];
		else
		if(kinds[0]==kinds[1]&&kinds[2]==1)
		wildcard=kinds[0];
		else
		if(kinds[0]==kinds[2]&&kinds[1]==1)
		wildcard=kinds[0];
		else
		if(kinds[1]==kinds[2]&&kinds[0]==1)
		wildcard=kinds[1];
		else
		if(kinds[0]==kinds[1]&&kinds[0]==1)
		wildcard=kinds[2];
		else
		if(kinds[0]==kinds[2]&&kinds[0]==1)
		wildcard=kinds[1];
		else
		if(kinds[1]==kinds[2]&&kinds[1]==1)
		wildcard=kinds[0];
		if(wildcard!=-1)
		{
			if(wildcard==1)
			return 0;
			else
			if(wildcard==5)
			return 1;
			else
			if(wildcard==4)
			return 2;
			else
			if(wildcard==3)
			return 3;
			else
			if(wildcard==10)
			return 5;
			else
			if(wildcard==7)
			return 6;
			else
			if(wildcard==9)
			return 7;
			else
			if(wildcard==8)
			return 8;
			else
			if(wildcard==6)
			return 9;
		}
		int mixedCount=0;
		for(int i=0; i<3; i++)
		{
			if(kinds[i]==5||kinds[i]==4||kinds[i]==3||kinds[i]==1)
			mixedCount++;
		}
		if(mixedCount==3)
		return 4;
		return -1;
	}

	/**
	 * Starts a spin when allowed: not while GameCore slides or the wheel waits or is complete, nor
	 * while the reels run or the result delay counts. In idle it needs the finished lighting
	 * sequence and no feature; in substate 5 it starts a bonus spin; in the bonus wheel only stage
	 * 12 spins. Starting pays any pending win out by coins, takes totalBet outside bonus spins,
	 * clears the last spin's marks and lifts every unheld reel. autoStart sets the pressed look
	 * even when no spin starts.
	 */
	public final void requestSpin(boolean animate,boolean autoStart)
	{
		if(!GameCore.slidingIn&&!GameCore.slidingOut&&!GameCore.bonusWheel.waiting&&!GameCore.bonusWheel.complete)
		{
			boolean startSpin=false;
			if(!stopRequested&&!reelsSpinning&&!bonusDelayActive)
			{
				if(state==0)
				{
					if(payTableReady&&!GameCore.cellBoard.active&&!bonusActive)
					startSpin=true;
				} else
				if(state==2&&substate==5)
				startSpin=true;
			}
			if(!stopRequested&&!reelsSpinning&&!bonusDelayActive&&GameCore.bonusWheel.active)
			{
				if(GameCore.bonusWheel.stage==12)
				startSpin=true;
				else
				startSpin=false;
			}
			if(startSpin)
			{
				stopRequested=true;
				upHeld=false;
				downHeld=false;
				payTableReady=false;
				betLit=false;
				nudgeLeftLit=false;
				nudgeRightLit=false;
				collectLit=false;
				gambleHighLit=false;
				gambleLowLit=false;
				holdAutoTimer=200;
				holdAutoIndex=-3;
				inputEnabled=false;
				// A fresh spin outside bonus spins ends the cell board.
				if(animate&&!bonusActive&&bonusLevel==0)
				{
					GameCore.cellBoard.active=false;
					GameCore.cellBoard.finished=false;
					GameCore.cellBoard.timerRunning=false;
				}
				creditGain=0;
				bonusCountStep=0;
				for(int i=0; i<9; i++)
				{
					scoreCells[i]=false;
					bonusCells[i]=false;
					linesHit[i]=false;
					lineFlash[i]=0;
				}
				for(int i=0; i<9; i++)
				{
					cellTimers[i]=0;
					lineLit[i]=false;
				}
				windowOpen=false;
				startCoinMove();
				if(!bonusActive)
				{
					credit-=totalBet;
					if(credit<0)
					credit=0;
					startFlash(4);
				}
				// bonusActive stays set until the last bonus spin has been requested.
				if(bonusLevel==0)
				bonusActive=false;
				updateCreditSteps();
				// toggleHold allows at most two holds, so at least one reel lifts and the end of
				// its lift can start the spin.
				for(int i=0; i<3; i++)
				{
					if(!holdLocked[i])
					{
						reelKickOffsets[i]=-((stepSpeed>>1)+1);
						reelKickTimers[i]=3;
					}
				}
			}
			if(autoStart)
			pendingEffect=true;
		}
	}

	/**
	 * Puts the machine in state 1 and spins for 2000 ms. From a state 2 phase such as the bonus
	 * countdown, reset(false) runs first and frees every hold, so all reels spin; from idle the
	 * held reels stay still. It also restarts the lighting sequence, which update ends with input
	 * off in state 1.
	 */
	private void startSpinning()
	{
		if(state==2)
		reset(false);
		state=1;
		resetRound();
		reelsSpinning=true;
		spinTimer=2000;
		spinStep=0;
		reelStopCooldown=0;
		for(int i=0; i<3; i++)
		{
			reelKickOffsets[i]=0;
			reelKickTimers[i]=0;
			if(!holdLocked[i])
			reelRunning[i]=true;
		}
		cellFlashOn=false;
		lineFlashOn=false;
		if(SaveData.soundOn)
		{
			Screen.notifier.stopAll();
			Screen.notifier.play(Sounds.START,-1);
		}
	}

	/**
	 * Auto-repeat for a held bet key. The timers count calls: the first step comes after 10 calls
	 * and each later one 25 calls after it. From then on every call adds 1, 5, 11, 23 or 47 as
	 * upSteps goes from 1 to 5 and beyond. Up is capped at 1000 and by credit, down at 1. The bet
	 * displays flash while repeatTimer sits in the first half of each 500 ms.
	 */
	public final void tickBetRepeat(long deltaMs)
	{
		if(!reelsSpinning)
		{
			if(nudgeRightLit&&upHeld&&betPerLine<1000)
			{
				int previous=betPerLine;
				upTimer--;
				if(upTimer<=0)
				{
					upTimer=25;
					upSteps++;
				}
				// the longer the key is held, the faster the bet grows
				if(upSteps==1)
				betPerLine++;
				else if(upSteps==2)
				betPerLine+=5;
				else if(upSteps==3)
				betPerLine+=11;
				else if(upSteps==4)
				betPerLine+=23;
				else if(upSteps>=5)
				betPerLine+=47;
				if(upSteps>=1)
				{
					if(betPerLine>1000)
					betPerLine=1000;
					if(betPerLine*activeLines>credit)
					betPerLine=credit/activeLines;
					totalBet=activeLines*betPerLine;
				}
				if(previous!=betPerLine)
				{
					repeatTimer+=deltaMs;
					if(repeatTimer%500<250)
					{
						startFlash(2);
						startFlash(3);
					}
				}
			}
			if(nudgeLeftLit&&downHeld&&betPerLine>1)
			{
				int previous=betPerLine;
				downTimer--;
				if(downTimer<=0)
				{
					downTimer=25;
					downSteps++;
				}
				if(downSteps==1)
				betPerLine--;
				else if(downSteps==2)
				betPerLine-=5;
				else if(downSteps==3)
				betPerLine-=11;
				else if(downSteps==4)
				betPerLine-=23;
				else if(downSteps>=5)
				betPerLine-=47;
				if(downSteps>=1)
				{
					if(betPerLine<1)
					betPerLine=1;
					totalBet=activeLines*betPerLine;
				}
				if(previous!=betPerLine)
				{
					repeatTimer+=deltaMs;
					if(repeatTimer%500<250)
					{
						startFlash(2);
						startFlash(3);
					}
				}
			}
		}
	}

	/**
	 * One press lowers the bet per line by 1 and arms the repeat. It acts in idle with the left
	 * arrow lit, or at any time while the bonus wheel is active. While downHeld is still set, for
	 * example until cancelSpin or requestSpin clears it, a new press changes nothing. The pressed
	 * look is set either way.
	 */
	public final void betDown()
	{
		if((!reelsSpinning&&state==0&&nudgeLeftLit||GameCore.bonusWheel.active)&&!downHeld)
		{
			downTimer=10;
			downSteps=0;
			downHeld=true;
			if(betPerLine>1)
			{
				int previous=betPerLine;
				betPerLine--;
				if(betPerLine<1)
				betPerLine=1;
				totalBet=activeLines*betPerLine;
				if(previous!=betPerLine)
				{
					startFlash(2);
					startFlash(3);
					repeatTimer=0;
				}
			}
		}
		requestBetDown=true;
	}

	/**
	 * Like betDown, but only while betPerLine times activeLines is below credit; the new bet is
	 * capped at 1000 and at credit/activeLines.
	 */
	public final void betUp()
	{
		if((!reelsSpinning&&state==0&&nudgeRightLit||GameCore.bonusWheel.active)&&!upHeld)
		{
			upTimer=10;
			upSteps=0;
			upHeld=true;
			if(betPerLine<1000&&betPerLine*activeLines<credit)
			{
				int previous=betPerLine;
				betPerLine++;
				if(betPerLine>1000)
				betPerLine=1000;
				if(betPerLine*activeLines>credit)
				betPerLine=credit/activeLines;
				totalBet=activeLines*betPerLine;
				if(previous!=betPerLine)
				{
					startFlash(2);
					startFlash(3);
					repeatTimer=0;
				}
			}
		}
		requestBetUp=true;
	}

	/**
	 * Steps the line count from 1 to 9 and back to 1; a count whose total bet would exceed credit
	 * falls back to 1. Credit 10, bet 2: going from 5 to 6 lines needs 12, so it drops to 1. The
	 * new lines show for 1000 ms.
	 */
	public final void cycleLines()
	{
		if(!reelsSpinning&&state==0||GameCore.bonusWheel.active)
		{
			int previous=activeLines;
			activeLines++;
			if(activeLines>9)
			activeLines=1;
			if(activeLines*betPerLine>credit)
			activeLines=1;
			totalBet=betPerLine*activeLines;
			showLines(true,activeLines-1);
			if(previous!=activeLines)
			{
				startFlash(1);
				startFlash(3);
			}
		}
		requestLines=true;
	}

	/**
	 * In the gamble choice it sends the win to credit by coins, and tickPayoutCells calls
	 * finishSpin when they land.
	 */
	public final void collect()
	{
		if(!reelsSpinning&&state==2&&substate==3||GameCore.bonusWheel.active)
		{
			startCoinMove();
			startFlash(0);
			inputEnabled=false;
		}
		requestGamble=true;
	}

	/**
	 * Cards 9 to 16 win: the win and lastWinScore double and startWinCount arms the coin wait, so
	 * 40 becomes 80. Any other card loses the win. enterWinState then moves to substate 4 with the
	 * card shown.
	 */
	public final void guessHigh()
	{
		if(!reelsSpinning&&state==2&&substate==3||GameCore.bonusWheel.active)
		{
			boolean won=false;
			if(gambleCard>=9&&gambleCard<=16)
			{
				winAmount<<=1;
				won=true;
				lastWinScore<<=1;
				startWinCount();
			} else
			{
				winAmount=0;
			}
			updateCreditSteps();
			enterWinState(won);
			startFlash(0);
			inputEnabled=false;
		}
		requestDouble=true;
	}

	/**
	 * Mirror of guessHigh: cards 1 to 8 win.
	 */
	public final void guessLow()
	{
		if(!reelsSpinning&&state==2&&substate==3||GameCore.bonusWheel.active)
		{
			boolean won=false;
			if(gambleCard>=1&&gambleCard<=8)
			{
				winAmount<<=1;
				won=true;
				lastWinScore<<=1;
				startWinCount();
			} else
			{
				winAmount=0;
			}
			updateCreditSteps();
			enterWinState(won);
			startFlash(0);
			inputEnabled=false;
		}
		requestHalve=true;
	}

	/**
	 * Counts down each lit payline whose cell is lit in neither lane and turns it off at 0. It
	 * pauses during the reel flash, so winning lines stay on.
	 */
	public final void tickLineTimers(long deltaMs)
	{
		boolean active=true;
		if(state==2&&substate==1)
		active=false;
		if(active)
		{
			for(int i=0; i<9; i++)
			{
				if(lineLit[i]&&!cellLit[i]&&!cellLit[i+9])
				{
					cellTimers[i]-=deltaMs;
					if(cellTimers[i]<=0)
					lineLit[i]=false;
				}
			}
		}
	}

	/**
	 * With upTo it lights cells 0 to line and paylines 0 to line for 1000 ms and clears the rest;
	 * otherwise only that line's cell and payline, for 500 ms. line%9 keeps the payline index
	 * within 0 to 8.
	 */
	private void showLines(boolean upTo,int line)
	{
		if(upTo)
		{
			for(int i=0; i<=line; i++)
			{
				cellLit[i]=true;
			}
			for(int i=line+1; i<cellLit.length; i++)
			{
				cellLit[i]=false;
			}
			int lineIndex=line%9;
			for(int i=0; i<=lineIndex; i++)
			{
				cellTimers[i]=1000;
				lineLit[i]=true;
			}
			for(int i=lineIndex+1; i<lineLit.length; i++)
			{
				cellTimers[i]=0;
				lineLit[i]=false;
			}
			return;
		}
		for(int i=0; i<cellLit.length; i++)
		{
			cellLit[i]=false;
		}
		cellLit[line]=true;
		int lineIndex=line%9;
		for(int i=0; i<lineLit.length; i++)
		{
			cellTimers[i]=0;
			lineLit[i]=false;
		}
		cellTimers[lineIndex]=500;
		lineLit[lineIndex]=true;
	}

	/**
	 * Back to idle: fits the bet, clears the cell board cursor and restarts the lighting sequence.
	 */
	public final void resetToIdle()
	{
		clampBet();
		state=0;
		substate=-1;
		GameCore.cellBoard.cursor=-1;
		resetRound();
	}

	/**
	 * Lights the winning paylines and starts the reel flash that tickReelFrame runs.
	 */
	public final void startReelFlash()
	{
		markWinningLines(true);
		stepCount=0;
		reelFrameTimer=250;
		substate=1;
		state=2;
	}

	/**
	 * Counts the result delay and scores the spin when it ends, only while still in state 1; keys
	 * and taps cut it to 100 ms.
	 */
	public final void tickResultDelay(long deltaMs)
	{
		if(bonusDelayActive&&bonusDelay>0)
		{
			bonusDelay-=deltaMs;
			if(bonusDelay<=0&&state==1)
			{
				bonusDelay=0;
				bonusDelayActive=false;
				spin();
			}
		}
	}

	/**
	 * Draws a card from 1 to 16 other than the last one, enters the gamble choice, sets up the
	 * card rise once, and restarts the lighting sequence so update lights high, low and collect.
	 */
	public final void startGamble()
	{
		int previous=gambleCard;
		do
		{
			gambleCard=1+RandomUtil.nextNonNegative(16);
		}
		while(gambleCard==previous);
		substate=3;
		state=2;
		if(bonusOpenHeight<=0)
		initCardRise();
		cardRising=false;
		resetRound();
	}

	/**
	 * Copies linesHit into lineLit and clears bonusStamp.
	 */
	public final void markWinningLines(boolean unused)
	{
		for(int i=0; i<9; i++)
		{
			if(linesHit[i])
			lineLit[i]=true;
		}
		for(int i=0; i<9; i++)
		{
			bonusStamp[i]=false;
		}
	}

	/**
	 * In the win count or gamble result it waits for coinTimer (3000 ms, cut to 100 by a key or
	 * tap), then routes on: the wheel's next stage, or startGamble for the win, which is how a won
	 * gamble offers another guess.
	 */
	public final void tickWinCount(long deltaMs)
	{
		if(state==2&&(substate==2||substate==4)&&bonusWaitActive)
		{
			if(holdCountActive)
			{
				coinTimer-=deltaMs;
				if(coinTimer<=0)
				{
					holdCountActive=false;
					return;
				}
			} else
			{
				collectLit=false;
				gambleHighLit=false;
				gambleLowLit=false;
				if(GameCore.bonusWheel.active)
				{
					bonusWaitActive=false;
					windowOpen=false;
					GameCore.bonusWheel.nextStage();
					return;
				}
				if(state==2)
				{
					if(substate==2)
					{
						bonusWaitActive=false;
						windowOpen=false;
						startGamble();
						return;
					}
					if(substate==4)
					{
						bonusWaitActive=false;
						windowOpen=false;
						startGamble();
						resetRound();
					}
				}
			}
		}
	}

	/**
	 * Draws the machine back to front: the two top buttons, the reel border, reels, hold buttons,
	 * paylines with the line cells, displays, the two button panels, the gamble card, the buttons,
	 * and the coins last so they fly over everything. Images use anchor 20 (TOP|LEFT) and text
	 * uses 17 (TOP|HCENTER).
	 */
	public final void paint(Graphics graphics)
	{
		for(int i=0; i<3; i++)
		{
			if(i==0)
			{
				// The pay table button lights only outside states 1 and 2, with the reels still
				// and none of GameCore's roundOver, scrollBar.confirmed, pendingCash, an active
				// wheel or a finished cell board.
				if(!GameCore.roundOver&&!GameCore.scrollBar.confirmed&&!reelsSpinning&&!GameCore.bonusWheel.active&&!GameCore.cellBoard.finished
						&&!GameCore.pendingCash&&state!=1&&state!=2)
				graphics.drawImage(GameCore.payTableButtonOn,payTableArea.x,payTableArea.y,20);
				else
				graphics.drawImage(GameCore.payTableButtonOff,payTableArea.x,payTableArea.y,20);
				// Labels over 13 characters go on two lines, split at the last space; German uses
				// a fixed two-part text.
				if(GameCore.rulesLabel.length()>13)
				{
					String firstLine;
					String secondLine;
					if(GameAssets.language.compareTo("de")==0)
					{
						firstLine="AUSZAHLUNGS-";
						secondLine="TABELLE";
					} else
					{
						int split=GameCore.rulesLabel.lastIndexOf(32);
						firstLine=GameCore.rulesLabel.substring(0,split);
						secondLine=GameCore.rulesLabel.substring(split+1,GameCore.rulesLabel.length());
					}
					GameCore.font.drawChars(graphics,firstLine.toCharArray(),payTableArea.getCenterX(),
							payTableArea.getCenterY()+payTableOffsetA-GameCore.font.getHeight(),17);
					GameCore.font.drawChars(graphics,secondLine.toCharArray(),payTableArea.getCenterX(),payTableArea.getCenterY()-payTableOffsetB,17);
				} else
				{
					GameCore.font.drawChars(graphics,GameCore.rulesLabel.toCharArray(),payTableArea.getCenterX(),
							payTableArea.getCenterY()-(GameCore.font.getHeight()>>1)-labelOffset,17);
				}
			}
			if(i==1)
			{
				if(cellFlashOn)
				graphics.drawImage(GameCore.payTableButtonOn,winTableArea.x,winTableArea.y,20);
				else
				graphics.drawImage(GameCore.payTableButtonOff,winTableArea.x,winTableArea.y,20);
				String prefix=" ";
				String levelText;
				if(bonusLevel<0)
				levelText=prefix+"0";
				else
				levelText=prefix+bonusLevel;
				String firstLine="";
				String secondLine="";
				int labelX=0;
				int levelX=0;
				boolean singleLine=true;
				// The bonus label splits at a space when long, or after its hyphen for German on
				// screens under 320x480; labelX and levelX then centre the longer line plus the
				// level as one block.
				if(GameCore.bonusLabel.length()>13||GameAssets.language.compareTo("de")==0&&(Screen.width<320||Screen.height<480))
				singleLine=false;
				if(!singleLine)
				{
					int split;
					if(GameCore.bonusLabel.length()>13)
					{
						split=GameCore.bonusLabel.indexOf(" ");
						firstLine=GameCore.bonusLabel.substring(0,split);
					} else
					{
						split=GameCore.bonusLabel.indexOf("-");
						firstLine=GameCore.bonusLabel.substring(0,split+1);
					}
					secondLine=GameCore.bonusLabel.substring(split+1,GameCore.bonusLabel.length());
					String widest=firstLine.length()>secondLine.length()
							?firstLine+" "+levelText
							:secondLine+" "+levelText;
					int totalWidth=GameCore.font.measureText(widest.toCharArray());
					labelX=winTableArea.getCenterX()-(totalWidth>>1)+((firstLine.length()>secondLine.length()?GameCore.font.measureText(firstLine.toCharArray())
							:GameCore.font.measureText(secondLine.toCharArray()))>>1);
					levelX=winTableArea.getCenterX()+(totalWidth>>1)-(GameCore.font.measureText(levelText.toCharArray())>>1);
				}
				int lineShift=0;
				if(GameAssets.language.compareTo("br")==0)
				{
					if(Screen.width>=360&&Screen.height>=640)
					lineShift=2;
					else
					if(Screen.width>=240&&Screen.height>=320)
					lineShift=1;
				}
				// fontBonus is used while no bonus spins remain and the button is not flashing;
				// font otherwise.
				if(bonusLevel<=0&&!cellFlashOn)
				{
					if(!singleLine)
					{
						GameCore.fontBonus.drawChars(graphics,firstLine.toCharArray(),labelX,
								winTableArea.getCenterY()-GameCore.fontBonus.getHeight()+payTableOffsetA,17);
						GameCore.fontBonus.drawChars(graphics,secondLine.toCharArray(),labelX,winTableArea.getCenterY()-payTableOffsetB+lineShift,17);
						GameCore.fontBonus.drawChars(graphics,levelText.toCharArray(),levelX,
								winTableArea.getCenterY()-(GameCore.fontBonus.getHeight()>>1)-labelOffset,17);
					} else
					{
						GameCore.fontBonus.drawChars(graphics,(GameCore.bonusLabel+levelText).toCharArray(),
								winTableArea.getCenterX(),winTableArea.getCenterY()-(GameCore.fontBonus.getHeight()>>1)-labelOffset,17);
					}
				} else
				if(!singleLine)
				{
					GameCore.font.drawChars(graphics,firstLine.toCharArray(),labelX,winTableArea.getCenterY()-GameCore.font.getHeight()+payTableOffsetA,17);
					GameCore.font.drawChars(graphics,secondLine.toCharArray(),labelX,winTableArea.getCenterY()-payTableOffsetB+lineShift,17);
					GameCore.font.drawChars(graphics,levelText.toCharArray(),levelX,
							winTableArea.getCenterY()-(GameCore.font.getHeight()>>1)-labelOffset,17);
				} else
				{
					GameCore.font.drawChars(graphics,(GameCore.bonusLabel+levelText).toCharArray(),winTableArea.getCenterX(),
							winTableArea.getCenterY()-(GameCore.font.getHeight()>>1)-labelOffset,17);
				}
			}
		}
		int reelsX=boardX+(GameCore.bgImage.getWidth()>>1)-(GameCore.borderImage.getWidth()>>1);
		int reelsY=boardY+(GameCore.bgImage.getHeight()>>1)-(GameCore.borderImage.getHeight()>>1);
		graphics.drawImage(GameCore.borderImage,reelsX,reelsY,20);
		drawReels(graphics);
		drawHoldButtons(graphics);
		drawPaylines(graphics);
		drawDisplays(graphics);
		// The panels are tiled after the displays and before the buttons, so the buttons sit on
		// top of them.
		Rect midPanel=new Rect(midAreaX-(midAreaWidth>>1),midAreaY-(midAreaHeight>>1),midAreaWidth,midAreaHeight);
		DefaultRenderer.tileSpriteInRect(graphics,GameCore.dialogSprite,midPanel);
		Rect lampPanel=new Rect(lampX-(lampWidth>>1),lampY-(lampHeight>>1),lampWidth,lampHeight);
		DefaultRenderer.tileSpriteInRect(graphics,GameCore.dialogSprite,lampPanel);
		drawCard(graphics,false);
		drawStartButton(graphics,false,false,false);
		drawArrowButtons(graphics,false,false,false);
		drawCollectButton(graphics,false,false,false);
		drawGambleButtons(graphics,false,false,false);
		drawBetButton(graphics,false,false,false);
		drawMovingCoins(graphics);
	}

	/**
	 * Hold buttons light only while holds are offered: in state 2 on the off phase of the offer
	 * blink, otherwise when held or under the chase light. The ternary sits inside the betEnabled
	 * test. The label font also follows betEnabled.
	 */
	private void drawHoldButtons(Graphics graphics)
	{
		for(int i=0; i<3; i++)
		{
			boolean lit=false;
			if(betEnabled&&(state==2?substate==0&&!bonusBlinkOn:holdLocked[i]||holdAutoIndex==i))
			lit=true;
			if(lit)
			graphics.drawImage(GameCore.holdButtonOn,holdButtonAreas[i].x,holdButtonAreas[i].y,20);
			else
			graphics.drawImage(GameCore.holdButtonOff,holdButtonAreas[i].x,holdButtonAreas[i].y,20);
			if(betEnabled)
			GameCore.font.drawChars(graphics,GameCore.bonusLabelB.toCharArray(),holdButtonAreas[i].getCenterX(),
					holdButtonAreas[i].getCenterY()-(GameCore.font.getHeight()>>1)-labelOffset,17);
			else
			GameCore.fontBonus.drawChars(graphics,GameCore.bonusLabelB.toCharArray(),holdButtonAreas[i].getCenterX(),
					holdButtonAreas[i].getCenterY()-(GameCore.fontBonus.getHeight()>>1)-labelOffset,17);
		}
	}

	/**
	 * A running flash is not restarted, so repeated calls within 300 ms do not extend it.
	 */
	public final void startFlash(int index)
	{
		if(!flashOn[index])
		{
			flashTimers[index]=300;
			flashOn[index]=true;
		}
	}

	public final void markRespinDelay()
	{
		lineFlashTimer=300;
		lineFlashActive=true;
	}

	/**
	 * Lights the win table button for 300 ms.
	 */
	public final void markWinDelay()
	{
		cellFlashTimer=300;
		cellFlashOn=true;
	}

	/**
	 * Runs the 300 ms flashes down; all of them are frozen while the lighting sequence runs.
	 */
	public final void tickDelays(long deltaMs)
	{
		if(introActive)
		return;
		for(int i=0; i<5; i++)
		{
			if(flashOn[i])
			{
				flashTimers[i]-=deltaMs;
				if(flashTimers[i]<=0)
				flashOn[i]=false;
			}
		}
		if(lineFlashOn)
		{
			flashTimer-=deltaMs;
			if(flashTimer<=0)
			lineFlashOn=false;
		}
		if(lineFlashActive)
		{
			lineFlashTimer-=deltaMs;
			if(lineFlashTimer<=0)
			lineFlashActive=false;
		}
		if(cellFlashOn)
		{
			cellFlashTimer-=deltaMs;
			if(cellFlashTimer<=0)
			cellFlashOn=false;
		}
	}

	/**
	 * Frames first, then the values, then the labels.
	 */
	private void drawDisplays(Graphics graphics)
	{
		drawDisplayFrame(graphics,-1);
		for(int i=0; i<5; i++)
		{
			drawDisplayValue(graphics,i);
		}
		for(int i=0; i<5; i++)
		{
			drawDisplayLabel(graphics,i);
		}
	}

	/**
	 * Index 0 is the win, 1 to 3 lines, bet per line and total bet, 4 the credit; the text sits
	 * one pixel higher on screens under 220 high.
	 */
	public final void drawDisplayValue(Graphics graphics,int index)
	{
		int shift=0;
		if(Screen.height<220)
		shift=-1;
		if(index==0)
		{
			GameCore.fontSmall.drawChars(graphics,(displayedWin+"").toCharArray(),winDisplayArea.getCenterX(),
					winDisplayArea.getCenterY()-(GameCore.fontSmall.getHeight()>>1)+shift,17);
			return;
		}
		if(index>=1&&index<=3)
		{
			String text;
			if(index==1)
			text=activeLines+"";
			else
			if(index==2)
			text=betPerLine+"";
			else
			text=totalBet+"";
			GameCore.fontSmall.drawChars(graphics,text.toCharArray(),infoDisplayAreas[index-1].getCenterX(),
					infoDisplayAreas[index-1].getCenterY()-(GameCore.fontSmall.getHeight()>>1)+shift,17);
			return;
		}
		if(index==4)
		{
			GameCore.fontSmall.drawChars(graphics,(displayedCredit+"").toCharArray(),creditDisplayArea.getCenterX(),
					creditDisplayArea.getCenterY()-(GameCore.fontSmall.getHeight()>>1)+shift,17);
		}
	}

	/**
	 * Draws the label of display index centred at reelCenters[index] on the label row, with
	 * per-language shifts of a half, a quarter or a whole character width. On screens under
	 * 240x320 the French and Italian shifts replace the ones chosen above.
	 */
	public final void drawDisplayLabel(Graphics graphics,int index)
	{
		String label;
		if(index==0)
		{
			label=GameCore.prizeLabelB;
		} else
		if(index==1)
		{
			if(GameAssets.language.compareTo("de")!=0&&GameAssets.language.compareTo("es")!=0&&GameAssets.language.compareTo("br")!=0)
			{
				if(Screen.width>=240&&Screen.height>=320)
				label=GameCore.prizeLabelC;
				else
				label=GameCore.prizeLabelC;
			} else
			label=GameCore.prizeLabelC;
		} else
		if(index==2)
		{
			if(GameAssets.language.compareTo("de")!=0&&GameAssets.language.compareTo("it")!=0&&GameAssets.language.compareTo("es")!=0
					&&GameAssets.language.compareTo("br")!=0)
			label=GameCore.betLabel;
			else
			label=GameCore.prizeLabelD;
		} else
		if(index==3)
		{
			if(GameAssets.language.compareTo("de")!=0&&GameAssets.language.compareTo("it")!=0)
			{
				if(Screen.width>=240&&Screen.height>=320)
				label=GameCore.prizeLabelE;
				else
				label=GameCore.prizeLabelE;
			} else
			label=GameCore.prizeLabelE;
		} else
		{
			label=GameCore.creditLabel;
		}
		int y=displayRowY-(GameCore.fontBonus.getHeight()>>1);
		int shift=0;
		// per-language nudges so longer labels do not overlap
		if(GameAssets.language.compareTo("de")==0)
		{
			if(index==1)
			shift=-(GameCore.fontBonus.getCharWidth()>>1);
			else
			if(index==3)
			shift=GameCore.fontBonus.getCharWidth()>>1;
		} else
		if(GameAssets.language.compareTo("it")==0)
		{
			if(index==3)
			shift=GameCore.fontBonus.getCharWidth()>>2;
		} else
		if(GameAssets.language.compareTo("es")==0)
		{
			if(index==0)
			shift=GameCore.fontBonus.getCharWidth()>>2;
			else
			if(index==1)
			shift=-GameCore.fontBonus.getCharWidth();
			else
			if(index==3)
			shift=GameCore.fontBonus.getCharWidth()>>1;
		} else
		if(GameAssets.language.compareTo("br")==0&&index==1)
		shift=-(GameCore.fontBonus.getCharWidth()>>1);
		if(Screen.width<240||Screen.height<320)
		{
			if(GameAssets.language.compareTo("fr")==0)
			{
				if(index==1)
				shift=-GameCore.fontBonus.getCharWidth();
				else
				if(index==3)
				shift=GameCore.fontBonus.getCharWidth()>>1;
			} else
			if(GameAssets.language.compareTo("it")==0&&index==1)
			shift=-(GameCore.fontBonus.getCharWidth()>>1);
		}
		GameCore.fontBonus.drawChars(graphics,label.toCharArray(),reelCenters[index]+shift,y,17);
	}

	/**
	 * Draws the card box and the card: the drawn card face only in the gamble result, or in demo
	 * mode at wheel stage 21, frame 0 otherwise. After a lost gamble, once the coin wait is over,
	 * it draws bonusSprite frame 5 raised by bonusOpenOffset and sets cardRising, which
	 * tickCardRise reads, so the rise follows the last paint.
	 */
	public final void drawCard(Graphics graphics,boolean demo)
	{
		int x=bonusX-(bonusWidth>>1);
		int y=bonusCenterY-(bonusHeight>>1);
		int radius=(bonusWidth>>2)-(bonusWidth>>4);
		graphics.setColor(589889);
		graphics.fillRoundRect(x,y,bonusWidth,bonusHeight,radius,radius);
		int shiftX=0;
		if((Screen.width<360||Screen.height<640)&&Screen.width>=320&&Screen.height>=480)
		shiftX--;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(GameCore.bonusWheel.stage==21)
				GameCore.cardSprite.setFrame(gambleCard);
				else
				GameCore.cardSprite.setFrame(0);
			} else
			GameCore.cardSprite.setFrame(0);
		} else
		if(windowOpen&&state==2&&substate==4)
		GameCore.cardSprite.setFrame(gambleCard);
		else
		GameCore.cardSprite.setFrame(0);
		GameCore.cardSprite.setPosition(bonusArea.getCenterX()-(GameCore.cardSprite.getWidth()>>1)+shiftX,
				bonusArea.getCenterY()-(GameCore.cardSprite.getHeight()>>1));
		GameCore.cardSprite.paint(graphics);
		if(!demo)
		{
			cardRising=false;
			if(windowOpen&&state==2&&substate==4&&winAmount==0&&!holdCountActive)
			{
				cardRising=true;
				GameCore.bonusSprite.setFrame(5);
				GameCore.bonusSprite.setPosition(bonusArea.getCenterX()-(GameCore.bonusSprite.getWidth()>>1),
						bonusArea.getCenterY()-bonusOpenOffset-(GameCore.bonusSprite.getHeight()>>1));
				GameCore.bonusSprite.paint(graphics);
			}
		}
	}

	/**
	 * While rising it lifts the overlay by bonusOpenStep per call up to bonusOpenHeight; otherwise
	 * it drops it back to 0.
	 */
	public final void tickCardRise()
	{
		if(cardRising)
		{
			if(bonusOpenOffset!=bonusOpenHeight)
			{
				bonusOpenOffset+=bonusOpenStep;
				if(bonusOpenOffset>bonusOpenHeight)
				bonusOpenOffset=bonusOpenHeight;
			}
		} else
		{
			if(bonusOpenHeight<=0)
			initCardRise();
			if(bonusOpenOffset!=0)
			bonusOpenOffset=0;
		}
	}

	private void initCardRise()
	{
		// Half the card box plus 3/8 of the sprite height: a box of 60 and a sprite of 48 give
		// 30+12+6 = 48, reached in six steps of 8.
		bonusOpenHeight=(bonusArea.height>>1)+(GameCore.bonusSprite.getHeight()>>2)+(GameCore.bonusSprite.getHeight()>>3);
		bonusOpenStep=GameCore.bonusSprite.getHeight()/6;
		if(bonusOpenStep<1)
		bonusOpenStep=1;
		bonusOpenOffset=0;
	}

	/**
	 * demo mode serves the bonus wheel: firstFlash shows its visible flag and secondFlash its
	 * ready flag. Otherwise the button lights in idle once betLit is set, steadily during the
	 * sequence and then on the off phase of the blink.
	 */
	public final void drawStartButton(Graphics graphics,boolean demo,boolean firstFlash,boolean secondFlash)
	{
		int cx=startArea.getCenterX();
		int cy=startArea.getCenterY();
		boolean lit=false;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(firstFlash)
				lit=GameCore.bonusWheel.visible;
				else
				if(secondFlash)
				lit=GameCore.bonusWheel.ready;
				else
				lit=false;
			}
		} else
		if(betLit&&state==0)
		{
			if(introActive)
			lit=true;
			else
			if(!blinkOn)
			lit=true;
		}
		if(lit)
		graphics.drawImage(GameCore.playButtonOn,cx-(GameCore.playButtonOn.getWidth()>>1),cy-(GameCore.playButtonOn.getHeight()>>1),20);
		else
		graphics.drawImage(GameCore.playButtonOff,cx-(GameCore.playButtonOn.getWidth()>>1),cy-(GameCore.playButtonOn.getHeight()>>1),20);
		GameCore.fontSelected.drawChars(graphics,GameCore.hintLabel.toCharArray(),cx,cy-(GameCore.fontSelected.getHeight()>>1)-labelOffset,17);
	}

	/**
	 * Same rules as drawStartButton, with collectLit in state 2.
	 */
	public final void drawCollectButton(Graphics graphics,boolean demo,boolean firstFlash,boolean secondFlash)
	{
		int cx=collectArea.getCenterX();
		int cy=collectArea.getCenterY();
		boolean lit=false;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(firstFlash)
				lit=GameCore.bonusWheel.visible;
				else
				if(secondFlash)
				lit=GameCore.bonusWheel.ready;
				else
				lit=false;
			}
		} else
		if(collectLit&&state==2)
		{
			if(introActive)
			lit=true;
			else
			if(!blinkOn)
			lit=true;
		}
		if(lit)
		graphics.drawImage(GameCore.takeWinButtonOn,cx-(GameCore.takeWinButtonOn.getWidth()>>1),cy-(GameCore.takeWinButtonOn.getHeight()>>1),20);
		else
		graphics.drawImage(GameCore.takeWinButtonOff,cx-(GameCore.takeWinButtonOn.getWidth()>>1),cy-(GameCore.takeWinButtonOn.getHeight()>>1),20);
		GameCore.font.drawChars(graphics,GameCore.helpTitle.toCharArray(),cx,cy-(GameCore.font.getHeight()>>1)-labelOffset,17);
	}

	/**
	 * The left arrow uses frames 0 lit and 2 dark, the right arrow 1 and 3; each follows its nudge
	 * flag in idle like drawStartButton.
	 */
	public final void drawArrowButtons(Graphics graphics,boolean demo,boolean firstFlash,boolean secondFlash)
	{
		int cx=nudgeLeftArea.getCenterX();
		int cy=nudgeLeftArea.getCenterY();
		boolean lit=false;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(firstFlash)
				lit=GameCore.bonusWheel.visible;
				else
				if(secondFlash)
				lit=GameCore.bonusWheel.ready;
				else
				lit=false;
			}
		} else
		if(nudgeLeftLit&&state==0)
		{
			if(introActive)
			lit=true;
			else
			if(!blinkOn)
			lit=true;
		}
		if(lit)
		GameCore.plusButtonSprite.setFrame(0);
		else
		GameCore.plusButtonSprite.setFrame(2);
		GameCore.plusButtonSprite.setPosition(cx-(GameCore.plusButtonSprite.getWidth()>>1),cy-(GameCore.plusButtonSprite.getHeight()>>1));
		GameCore.plusButtonSprite.paint(graphics);
		int cx1=nudgeRightArea.getCenterX();
		int cy1=nudgeRightArea.getCenterY();
		boolean lit1=false;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(firstFlash)
				lit1=GameCore.bonusWheel.visible;
				else
				if(secondFlash)
				lit1=GameCore.bonusWheel.ready;
				else
				lit1=false;
			}
		} else
		if(nudgeRightLit&&state==0)
		{
			if(introActive)
			lit1=true;
			else
			if(!blinkOn)
			lit1=true;
		}
		if(lit1)
		GameCore.plusButtonSprite.setFrame(1);
		else
		GameCore.plusButtonSprite.setFrame(3);
		GameCore.plusButtonSprite.setPosition(cx1-(GameCore.plusButtonSprite.getWidth()>>1),cy1-(GameCore.plusButtonSprite.getHeight()>>1));
		GameCore.plusButtonSprite.paint(graphics);
	}

	/**
	 * High uses frames 0 and 1, low 2 and 3, each following its lit flag in state 2; the labels
	 * move one pixel right below 240x320.
	 */
	public final void drawGambleButtons(Graphics graphics,boolean demo,boolean firstFlash,boolean secondFlash)
	{
		int cx=gambleHighArea.getCenterX();
		int cy=gambleHighArea.getCenterY();
		boolean lit=false;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(firstFlash)
				lit=GameCore.bonusWheel.visible;
				else
				if(secondFlash)
				lit=GameCore.bonusWheel.ready;
				else
				lit=false;
			}
		} else
		if(gambleHighLit&&state==2)
		{
			if(introActive)
			lit=true;
			else
			if(!blinkOn)
			lit=true;
		}
		if(lit)
		GameCore.cardsButtonSprite.setFrame(0);
		else
		GameCore.cardsButtonSprite.setFrame(1);
		GameCore.cardsButtonSprite.setPosition(cx-(GameCore.cardsButtonSprite.getWidth()>>1),cy-(GameCore.cardsButtonSprite.getHeight()>>1));
		GameCore.cardsButtonSprite.paint(graphics);
		int labelShift=0;
		if(Screen.width<240||Screen.height<320)
		labelShift=1;
		GameCore.fontSelected.drawChars(graphics,GameCore.helpText.toCharArray(),cx+labelShift,cy-(GameCore.fontSelected.getHeight()>>1)-labelOffset,17);
		int cx1=gambleLowArea.getCenterX();
		int cy1=gambleLowArea.getCenterY();
		boolean lit1=false;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(firstFlash)
				lit1=GameCore.bonusWheel.visible;
				else
				if(secondFlash)
				lit1=GameCore.bonusWheel.ready;
				else
				lit1=false;
			}
		} else
		if(gambleLowLit&&state==2)
		{
			if(introActive)
			lit1=true;
			else
			if(!blinkOn)
			lit1=true;
		}
		if(lit1)
		GameCore.cardsButtonSprite.setFrame(2);
		else
		GameCore.cardsButtonSprite.setFrame(3);
		GameCore.cardsButtonSprite.setPosition(cx1-(GameCore.cardsButtonSprite.getWidth()>>1),cy1-(GameCore.cardsButtonSprite.getHeight()>>1));
		GameCore.cardsButtonSprite.paint(graphics);
		GameCore.fontSelected.drawChars(graphics,GameCore.descriptionLabel.toCharArray(),cx1+labelShift,cy1-(GameCore.fontSelected.getHeight()>>1)-labelOffset,17);
	}

	/**
	 * The lines button lights on the on phase of the blink, opposite to the other buttons; French
	 * draws its label with font instead of fontSelected.
	 */
	public final void drawBetButton(Graphics graphics,boolean demo,boolean firstFlash,boolean secondFlash)
	{
		int cx=betArea.getCenterX();
		int cy=betArea.getCenterY();
		boolean lit=false;
		if(demo)
		{
			if(GameCore.bonusWheel.active)
			{
				if(firstFlash)
				lit=GameCore.bonusWheel.visible;
				else
				if(secondFlash)
				lit=GameCore.bonusWheel.ready;
				else
				lit=false;
			}
		} else
		if(payTableReady&&(state==0||state==2))
		{
			if(introActive)
			lit=true;
			else
			if(blinkOn)
			lit=true;
		}
		if(lit)
		graphics.drawImage(GameCore.linesButtonOn,cx-(GameCore.linesButtonOn.getWidth()>>1),cy-(GameCore.linesButtonOn.getHeight()>>1),20);
		else
		graphics.drawImage(GameCore.linesButtonOff,cx-(GameCore.linesButtonOn.getWidth()>>1),cy-(GameCore.linesButtonOn.getHeight()>>1),20);
		if(GameAssets.language.compareTo("fr")==0)
		{
			GameCore.font.drawChars(graphics,GameCore.symbolLabel.toCharArray(),cx,cy-(GameCore.font.getHeight()>>1),17);
			return;
		}
		GameCore.fontSelected.drawChars(graphics,GameCore.symbolLabel.toCharArray(),cx,cy-(GameCore.fontSelected.getHeight()>>1),17);
	}

	/**
	 * Tiles cardsBgSprite over the display boxes: -1 all five, 0 the win, 4 the credit, and 1 to 3
	 * info box index-1. Each box is copied into tempArea before tiling.
	 */
	public final void drawDisplayFrame(Graphics graphics,int index)
	{
		if(index==-1)
		{
			tempArea=new Rect(winDisplayArea.x,winDisplayArea.y,winDisplayArea.width,winDisplayArea.height);
			DefaultRenderer.tileSpriteInRect(graphics,GameCore.cardsBgSprite,tempArea);
			for(int i=0; i<infoDisplayAreas.length; i++)
			{
				tempArea=new Rect(infoDisplayAreas[i].x,infoDisplayAreas[i].y,infoDisplayAreas[i].width,infoDisplayAreas[i].height);
				DefaultRenderer.tileSpriteInRect(graphics,GameCore.cardsBgSprite,tempArea);
			}
			tempArea=new Rect(creditDisplayArea.x,creditDisplayArea.y,creditDisplayArea.width,creditDisplayArea.height);
			DefaultRenderer.tileSpriteInRect(graphics,GameCore.cardsBgSprite,tempArea);
			return;
		}
		if(index==0)
		{
			tempArea=new Rect(winDisplayArea.x,winDisplayArea.y,winDisplayArea.width,winDisplayArea.height);
			DefaultRenderer.tileSpriteInRect(graphics,GameCore.cardsBgSprite,tempArea);
			return;
		}
		if(index==4)
		{
			tempArea=new Rect(creditDisplayArea.x,creditDisplayArea.y,creditDisplayArea.width,creditDisplayArea.height);
			DefaultRenderer.tileSpriteInRect(graphics,GameCore.cardsBgSprite,tempArea);
			return;
		}
		tempArea=new Rect(infoDisplayAreas[index-1].x,infoDisplayAreas[index-1].y,infoDisplayAreas[index-1].width,infoDisplayAreas[index-1].height);
		DefaultRenderer.tileSpriteInRect(graphics,GameCore.cardsBgSprite,tempArea);
	}

	/** Clears the pressed looks of the buttons after a key. */
	public final void resetFlags()
	{
		pendingEffect=false;
		requestLines=false;
		requestBetDown=false;
		requestBetUp=false;
		requestGamble=false;
		requestDouble=false;
		requestHalve=false;
		requestInfo=false;
	}

	/** Leaving play stops the bet auto-repeat. */
	public final void cancelSpin()
	{
		upHeld=false;
		downHeld=false;
	}

	/** Locks or frees the hold of every reel. */
	public final void setHold(boolean on)
	{
		for(int i=0; i<3; i++)
		holdLocked[i]=on;
	}

	/**
	 * Checked in order: the result delay, the coin wait and the reel flash swallow keys, and only
	 * a fire key shortens them, to 100 ms or the last flash step. After that, input must be
	 * enabled; the four directions move the cursor and fire acts on menuIndex.
	 */
	public final void keyPressed(int keyCode)
	{
		if(bonusDelayActive)
		{
			if((KeyInput.isFire(keyCode)||KeyInput.isActionHeld(5)||KeyInput.isKeyHeld(53))&&bonusDelay>100)
			bonusDelay=100;
			return;
		}
		if(bonusWaitActive)
		{
			if(holdCountActive&&(KeyInput.isFire(keyCode)||KeyInput.isActionHeld(5)||KeyInput.isKeyHeld(53))&&coinTimer>100)
			coinTimer=100;
			return;
		}
		if(state==2&&substate==1)
		{
			if((KeyInput.isFire(keyCode)||KeyInput.isActionHeld(5)||KeyInput.isKeyHeld(53))&&stepCount<10)
			stepCount=10;
			return;
		}
		if(!inputEnabled)
		return;
		if(KeyInput.isActionHeld(1)||KeyInput.isKeyHeld(50))
		{
			moveSelection(0);
			return;
		}
		if(KeyInput.isActionHeld(2)||KeyInput.isKeyHeld(56))
		{
			moveSelection(1);
			return;
		}
		if(KeyInput.isActionHeld(3)||KeyInput.isKeyHeld(52))
		{
			moveSelection(2);
			return;
		}
		if(KeyInput.isActionHeld(4)||KeyInput.isKeyHeld(54))
		{
			moveSelection(3);
			return;
		}
		if(KeyInput.isFire(keyCode)||KeyInput.isActionHeld(5)||KeyInput.isKeyHeld(53))
		{
			switch(menuIndex)
			{
				case 0:
					requestSpin(true,true);
					return;
				case 1:
					cycleLines();
					return;
				case 2:
					betUp();
					return;
				case 3:
					betDown();
					return;
				case 4:
					collect();
					return;
				case 5:
					guessHigh();
					return;
				case 6:
					guessLow();
					return;
				case 10:
					GameCore.pendingSpin=true;
					return;
				default:
					// Other ids are holds or line cells, both ignored while the reels run. A hold
					// toggles by the same rules as toggleHold; a line cell shows that one line.
					if(!reelsSpinning)
					{
						if(menuIndex>=GameConstants.holdMenuIds[0]&&menuIndex<=GameConstants.holdMenuIds[GameConstants.holdMenuIds.length-1])
						{
							if(state==0)
							{
								int hold=menuIndex-GameConstants.holdMenuIds[0];
								if(!reelsSpinning&&state==0&&betEnabled)
								{
									int heldCount=0;
									for(int i=0; i<3; i++)
									{
										if(holdLocked[i])
										heldCount++;
									}
									// at most two reels may be held
									if(holdLocked[hold])
									holdLocked[hold]=false;
									else
									if(heldCount<2)
									holdLocked[hold]=true;
									stopAfterWin=false;
									for(int i=0; i<3; i++)
									{
										if(holdLocked[i])
										{
											stopAfterWin=true;
											break;
										}
									}
									holdAutoTimer=200;
									holdAutoIndex=-3;
								}
							}
							return;
						}
						if(menuIndex>=GameConstants.lineMenuIds[0]&&menuIndex<=GameConstants.lineMenuIds[GameConstants.lineMenuIds.length-1])
						{
							boolean allowed=false;
							// Line cells answer in idle and in substates 5, -1 and 4.
							if(state==0||state==2&&(substate==5||substate==-1||substate==4))
							allowed=true;
							if(allowed)
							{
								int cell=menuIndex-GameConstants.lineMenuIds[0];
								showLines(false,GameConstants.sequenceA[cell]-1);
								requestInfo=true;
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * Cursor grid: 0 start, 1 lines, 2 bet up, 3 bet down, 4 collect, 5 high, 6 low and 10 pay
	 * table, plus the hold ids from GameConstants. The hold ids are reachable only while holds are
	 * offered. Directions: 0 up, 1 down, 2 left, 3 right.
	 */
	private void moveSelection(int direction)
	{
		// Moves with no neighbour leave the cursor in place; GameCore.resetBlink runs after every
		// move while the reels are still, changed or not.
		if(!reelsSpinning)
		{
			switch(menuIndex)
			{
				case 0:
					if(direction==0)
					{
						// Up from start or lines goes to a hold button while holds are offered,
						// else to the pay table.
						if(betEnabled)
						menuIndex=GameConstants.holdMenuIds[2];
						else
						menuIndex=10;
					} else
					if(direction==2)
					menuIndex=2;
					break;
				case 1:
					if(direction==0)
					{
						if(betEnabled)
						menuIndex=GameConstants.holdMenuIds[1];
						else
						menuIndex=10;
					} else
					if(direction==1)
					menuIndex=2;
					else
					if(direction==3)
					menuIndex=0;
					break;
				case 2:
					if(direction==0)
					menuIndex=1;
					else
					if(direction==2)
					menuIndex=3;
					else
					if(direction==3)
					menuIndex=0;
					break;
				case 3:
					if(direction==0)
					menuIndex=1;
					else
					if(direction==3)
					menuIndex=2;
					break;
				case 4:
					if(direction==2)
					menuIndex=5;
					break;
				case 5:
					if(direction==1)
					menuIndex=6;
					else
					if(direction==3)
					menuIndex=4;
					break;
				case 6:
					if(direction==0)
					menuIndex=5;
					else
					if(direction==3)
					menuIndex=4;
					break;
				case 10:
					if(direction==1)
					{
						if(betEnabled)
						menuIndex=GameConstants.holdMenuIds[0];
						else
						menuIndex=1;
					}
					break;
				default:
					if(menuIndex>=GameConstants.holdMenuIds[0]&&menuIndex<=GameConstants.holdMenuIds[GameConstants.holdMenuIds.length-1])
					{
						if(menuIndex==GameConstants.holdMenuIds[0])
						{
							if(direction==0)
							menuIndex=10;
							else
							if(direction==1)
							menuIndex=1;
							else
							if(direction==3)
							menuIndex=GameConstants.holdMenuIds[1];
							break;
						}
						if(menuIndex==GameConstants.holdMenuIds[1])
						{
							if(direction==0)
							menuIndex=10;
							else
							if(direction==1)
							menuIndex=1;
							else
							if(direction==2)
							menuIndex=GameConstants.holdMenuIds[0];
							else
							if(direction==3)
							menuIndex=GameConstants.holdMenuIds[2];
							break;
						}
						if(menuIndex==GameConstants.holdMenuIds[2])
						{
							if(direction==0)
							menuIndex=10;
							else
							if(direction==1)
							menuIndex=0;
							else
							if(direction==2)
							menuIndex=GameConstants.holdMenuIds[1];
						}
					}
					break;
			}
			GameCore.resetBlink();
		}
	}

	/**
	 * Taps on the machine (moved from 025's copy). Taps during the result delay, the coin wait or
	 * the win steps only speed these up and are otherwise swallowed.
	 */
	public final void pointerPressed(int x,int y)
	{
		if(bonusDelayActive)
		{
			// Cuts the remaining wait instead of skipping it, so the normal update path still
			// scores the spin.
			if(bonusDelay>100)
			bonusDelay=100;
			return;
		}
		if(bonusWaitActive)
		{
			if(holdCountActive&&coinTimer>100)
			coinTimer=100;
			return;
		}
		if(state==2&&substate==1)
		{
			if(stepCount<10)
			stepCount=10;
			return;
		}
		// Buttons are tested before line cells and holds; each button's own method checks whether
		// it may act now.
		if(payTableArea.contains(x,y))
		{
			GameCore.pendingSpin=true;
			return;
		}
		if(startArea.contains(x,y))
		{
			requestSpin(true,true);
			return;
		}
		if(betArea.contains(x,y))
		{
			cycleLines();
			return;
		}
		if(nudgeLeftArea.contains(x,y))
		{
			betDown();
			return;
		}
		if(nudgeRightArea.contains(x,y))
		{
			betUp();
			return;
		}
		if(collectArea.contains(x,y))
		{
			collect();
			return;
		}
		if(gambleHighArea.contains(x,y))
		{
			guessHigh();
			return;
		}
		if(gambleLowArea.contains(x,y))
		{
			guessLow();
			return;
		}
		if(!reelsSpinning)
		{
			boolean cellsEnabled=false;
			if(state==0||state==2&&(substate==5||substate==-1||substate==4))
			cellsEnabled=true;
			if(cellsEnabled)
			{
				for(int cell=0; cell<18; ++cell)
				{
					if(reelCellAreas[cell].contains(x,y))
					{
						showLines(false,GameConstants.sequenceA[cell]-1);
						requestInfo=true;
						return;
					}
				}
			}
			// In state 0 every other tap is consumed here.
			if(state==0)
			{
				for(int pick=0; pick<3; ++pick)
				{
					if(holdButtonAreas[pick].contains(x,y))
					{
						toggleHold(pick);
						return;
					}
				}
				return;
			}
			// Tapping a hold during the hold offer ends the blinking and holds that reel in one
			// go. resetToIdle must come first because toggleHold only works in state 0.
			if(state==2&&substate==0&&betEnabled&&bonusTimer>0)
			{
				for(int pick=0; pick<3; ++pick)
				{
					if(holdButtonAreas[pick].contains(x,y))
					{
						bonusTimer=0;
						bonusBlinksLeft=0;
						bonusBlinkOn=false;
						resetToIdle();
						toggleHold(pick);
					}
				}
			}
		}
	}

	/** Holds or frees a reel, at most two held (moved from 025's copy; keyPressed does the same for a hold id). */
	private void toggleHold(int reel)
	{
		if(!reelsSpinning&&state==0&&betEnabled)
		{
			int held=0;
			for(int n=0; n<3; ++n)
			{
				if(holdLocked[n])
				++held;
			}
			if(holdLocked[reel])
			holdLocked[reel]=false;
			else
			if(held<2)
			holdLocked[reel]=true;
			// stopAfterWin mirrors whether any reel is held, so a losing spin with holds goes to
			// idle without a new hold offer; the chase light restarts.
			stopAfterWin=false;
			for(int n=0; n<3; ++n)
			{
				if(holdLocked[n])
				{
					stopAfterWin=true;
					break;
				}
			}
			holdAutoTimer=200;
			holdAutoIndex=-3;
		}
	}
}
