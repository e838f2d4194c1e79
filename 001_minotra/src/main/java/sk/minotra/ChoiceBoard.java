/*
 * Runs a three-box pick round. layout places three slots across the middle of the screen from the
 * hint sprite's size and screen-size bands. startRound deals each slot a blank, prize or bonus
 * with an amount and resets the shared hero flags. moveSelection steps the cursor, and paint draws
 * the boxes, cursor and result text according to state. The public per-slot arrays (kinds,
 * amounts, frames, animTicks, revealed) are indexed 0 to 2 and read by paint, which places boxes
 * at the slotX and slotY that layout fills. The static tryStart uses the hero's coins to choose
 * between the next round and the boss intro.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.game.GameScreen;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

public final class ChoiceBoard {

/**
 * Base prize amounts; startRound picks one at random and scales it by a prizeMultipliers entry
 * chosen from the hero's score.
 */
private int[] prizeValues = { 100, 300, 500, 800 };
/**
 * Indexes 1, 2 and 3 apply at scores 50 to 99, 100 to 499 and 500 or more; below 50 the base value
 * stays as is. Example: base 300 at score 120 gives 300 × 2.0 = 600.
 */
private double[] prizeMultipliers = { 1.0, 1.5, 2.0, 4.0 };

/**
 * Bonus amounts; paint shows hint frame 1 for an amount of 3 and frame 2 for any other.
 */
private int[] bonusCounts = { 3, 5 };


public int credit = 0;

/**
 * paint draws the instruction and closed boxes in 0, only the selected box opening in 1, and every
 * box in 2; for any other value, such as the -1 that startRound sets, it draws just the dialog.
 */
public int  state = 0; 


public boolean lock = false;
public boolean waiting = false;
public boolean finished = false;


/**
 * -1 marks an undealt slot, set by layout and at the start of startRound.
 */
public int[] kinds = new int[3];// 0 = nic, 1 = vyhra, 2 = bonus
public int[] amounts = new int[3]; // data pre vyhru/bonus
/**
 * Slot under the cursor, kept within 0..2 by moveSelection; paint indexes kinds and amounts with
 * it in states 1 and 2.
 */
public int selected = -1;


private int[] slotX = new int[3];
private int slotY = 0;


/**
 * Closed-box frame for progressSprite, drawn while the slot is not revealed.
 */
public int[] frames = new int[3];
/**
 * While this is zero for a revealed slot, paint shows the empty opened box; any other value shows
 * the result frame.
 */
public int[] animTicks = new int[3];


/**
 * Offset of the prize amount text from the slot centre, set per screen band in layout.
 */
private int textDx = 0;
private int textDy = 0;


public boolean[] revealed = new boolean[3]; 


/**
 * Boxes the size of hintSprite centred on each slot, rebuilt on every layout call.
 */
private Rect[] slotRects = new Rect[3];



public final void layout() {
// The middle slot sits one eighth of the hint sprite width left of screen centre; below 240×320 it
// moves back right by a sixteenth.
int centerX = (MainCanvas.screenWidth >> 1) - (((Layer)GameScreen.hintSprite).getWidth() >> 3);
if ((MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320)) {
	centerX += ((Layer)GameScreen.hintSprite).getWidth() >> 4;
} 
// Slot spacing starts just under one sprite width (width minus a thirty-second) and grows in some
// of the screen bands below.
int gapX = ((Layer)GameScreen.hintSprite).getWidth()
			- (((Layer)GameScreen.hintSprite).getWidth() >> 5);
// Screens of 480×800 or larger skip these tweaks. Example with a 64-pixel sprite on 240×320:
// centerX = 120 − 8 = 112, gapX = 64 − 2 = 62, the 240×320 band adds 64 >> 4 = 4, so slotX becomes
// 46, 112, 178 and slotY is 160. The last band, with its extra width test, only catches width 240
// or more with height 220 to 319.
if ((MainCanvas.screenWidth < 480 || MainCanvas.screenHeight < 800))
{

	if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
		if (MainCanvas.screenWidth >= 480) gapX += ((Layer)GameScreen.hintSprite).getWidth() >> 3; else centerX += ((Layer)GameScreen.hintSprite).getWidth() >> 5;
	} else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
		if (MainCanvas.screenWidth >= 360) gapX += ((Layer)GameScreen.hintSprite).getWidth() >> 4; else centerX += ((Layer)GameScreen.hintSprite).getWidth() >> 4;
	} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
		if (MainCanvas.screenWidth >= 480) gapX += ((Layer)GameScreen.hintSprite).getWidth() >> 2; else if (MainCanvas.screenWidth >= 352) gapX += ((Layer)GameScreen.hintSprite).getWidth() >> 2; else gapX += ((Layer)GameScreen.hintSprite).getWidth() >> 4;
	} else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220 && MainCanvas.screenWidth >= 240) { gapX += ((Layer)GameScreen.hintSprite).getWidth() >> 2; }
} 
slotX[0] = centerX - gapX;
slotX[1] = centerX;
slotX[2] = centerX + gapX;
slotY = MainCanvas.screenHeight >> 1;


for (int i = 0; i < 3; i++) {
slotRects[i] = new Rect(slotX[i] - (((Layer)GameScreen.hintSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.hintSprite).getHeight() >> 1), ((Layer)GameScreen.hintSprite).getWidth(), ((Layer)GameScreen.hintSprite).getHeight());
}


// Clears every slot so paint has no dealt result until startRound runs.
for (int i = 0; i < 3; i++) {
kinds[i] = -1;
amounts[i] = -1;
frames[i] = 0;
animTicks[i] = 0;
revealed[i] = false; 
}
selected = -1; 
// The cursor starts on the left box.
selected = 0;


// Prize text offsets follow screen bands tested largest first; for example 240×320 with a 64-pixel
// sprite gives textDx 6 and textDy 1.
if ((MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800))
{
textDx = (((Layer)GameScreen.hintSprite).getWidth() >> 4) + 3;
textDy = 1;
}
else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
textDx = (((Layer)GameScreen.hintSprite).getWidth() >> 3) - 1;
textDy = 2;
} else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
textDx = (((Layer)GameScreen.hintSprite).getWidth() >> 3) - 1;
textDy = 3;
} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
textDx = (((Layer)GameScreen.hintSprite).getWidth() >> 4) + 2;
textDy = 1;
}
else
{
textDx = (((Layer)GameScreen.hintSprite).getWidth() >> 3) + 1;
textDy = -1;
}
}
/**
 * Each slot redraws a kind from 0..2 until that kind is under its cap: at most 2 prizes, 2 bonuses
 * and 1 blank. With three slots and caps summing to five, some kind is always open, so the loop
 * ends.
 */
public final void startRound() {

for (int i = 0; i < 3; i++) {
kinds[i] = -1;
amounts[i] = -1;
frames[i] = 0;
animTicks[i] = 0;
revealed[i] = false; 
}


int prizesUsed = 0;
int blanksUsed = 0;
int bonusesUsed = 0;

for (int i = 0; i < 3; i++) {
boolean accepted = false;
while (!accepted)
 {

kinds[i] = RandomUtil.nextInt(3);


accepted = true;

if (kinds[i] == 2) { // bonus
if (bonusesUsed < 2) {
bonusesUsed++;

// A second bonus is rerolled until it differs from the earlier one, so a round with two bonuses
// holds 3 and 5 in some order.
int idx = RandomUtil.nextInt(bonusCounts.length);
amounts[i] = bonusCounts[idx];
for (int j = 0; j < i; j++) {
if (kinds[j] == 2 && amounts[j] == amounts[i]) { // bonus uz je
idx = RandomUtil.nextInt(bonusCounts.length);
amounts[i] = bonusCounts[idx];	
while (amounts[j] == amounts[i])
 {
idx = RandomUtil.nextInt(bonusCounts.length);
amounts[i] = bonusCounts[idx];
}
}
}
} else accepted = false;
} else if (kinds[i] == 1) { // vyhra

if (prizesUsed < 2) {
prizesUsed++;
int idx = RandomUtil.nextInt(prizeValues.length);
amounts[i] = prizeValues[idx];
// Compound *= with a double casts back to int, so 100 at score 75 becomes 150 and 500 at score 600
// becomes 2000.
if ((GameScreen.hero.score >= 50))
{
	if ((GameScreen.hero.score < 100))
	{
amounts[i] *= prizeMultipliers[1];
	}
	else if ((GameScreen.hero.score < 500))
	{
amounts[i] *= prizeMultipliers[2];
	}
	else
	{
amounts[i] *= prizeMultipliers[3];
	}
}
// A prize equal to an earlier prize is redealt, with the same score scaling, until it differs from
// that slot.
for (int j = 0; j < i; j++) {
if (kinds[j] == 1 && amounts[j] == amounts[i]) { // vyhra uz je
do
 {
idx = RandomUtil.nextInt(prizeValues.length);
amounts[i] = prizeValues[idx];
if ((GameScreen.hero.score >= 50)) {
	if ((GameScreen.hero.score < 100)) {
	amounts[i] *= prizeMultipliers[1];
} else if ((GameScreen.hero.score < 500)) {
	amounts[i] *= prizeMultipliers[2];
} else {
	amounts[i] *= prizeMultipliers[3];
}
}
} while (amounts[j] == amounts[i]);
}
}
} else accepted = false; 
 } else if (kinds[i] == 0) { // nic
// Only one blank per round.
if (blanksUsed < 1) {

blanksUsed++;
} else accepted = false; 
 } 
}
}


selected = -1;
selected = 0;
// Resets the hero's opening timing to 2 and 6 ticks, sets state to -1 so only the dialog is drawn,
// and sets the hero's round flags to false so the round starts from a known state.
GameScreen.hero.openWaitTicks = 2;
GameScreen.hero.openHoldTicks = 6;
state = -1;  
credit = 100;

GameScreen.hero.autoSpin  = false; 
GameScreen.hero.stopped = false;
GameScreen.hero.bonusOpen = false;
GameScreen.hero.coinsActive = false;
GameScreen.hero.win = false;
GameScreen.hero.jackpot = false;
GameScreen.hero.bonusActive = false;
GameScreen.hero.bonusCollected = false;
GameScreen.hero.hintShown = false;
}


/**
 * Starts a round only when the game is not over and openCooldown has run out; otherwise it sets
 * the cooldown-related flags and refreshes the UI.
 */
public static void tryStart() {
if (!GameScreen.hero.gameOver && GameScreen.hero.openCooldown <= 0) {
// Coins plus the pending coinDelta must be above zero. Example: coins 20 and coinDelta −20 give 0,
// which resets streak and openedCount and opens the boss intro instead of a round.
int startCredits = GameScreen.hero.coins + GameScreen.hero.coinDelta;
int minCreditLimit = 0;
if (startCredits <= minCreditLimit) {
GameScreen.hero.streak = 0;
GameScreen.hero.openedCount = 0;
GameScreen.hero.coinBet = false;
GameScreen.startBossIntro();
return;
}
GameScreen.hero.nextRound();
} else {
GameScreen.hero.conditionApplied = true;
GameScreen.hero.cooldown = false;
GameScreen.hero.coinBet = false;
GameScreen.hero.refreshUi();
}
}

public final void paint(Graphics g) {

// The horizontal centre follows slideX, so the dialog and boxes move together while sliding.
int cx = GameScreen.slideX + (MainCanvas.screenWidth >> 1);
int cy = MainCanvas.screenHeight >> 1;

GameScreen.paintDialog(g, cx, cy, true, false, GameScreen.creditsLabel);

// Instruction
if (state == 0) { // Vyber krabicu
String inst = GameScreen.pageLabel;
// The instruction sits above centre by 1/2 + 1/8 + 1/16 of a hint sprite height and is then nudged
// by a fraction of the medium line height per screen band; 360×640 and larger keep the base
// offset.
int off = (((Layer)GameScreen.hintSprite).getHeight() >> 1) + (((Layer)GameScreen.hintSprite).getHeight() >> 3) + (((Layer)GameScreen.hintSprite).getHeight() >> 4);
if ((MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640))
{
if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
	off -= GameScreen.mediumFont.getLineHeight() >> 3;
} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
	if (MainCanvas.screenHeight >= 400) {
		off += GameScreen.mediumFont.getLineHeight() >> 2;
	} else  {
		off -= GameScreen.mediumFont.getLineHeight() >> 2;
	} 
} else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220) {
if (MainCanvas.screenHeight >= 300)
{
	off += GameScreen.mediumFont.getLineHeight() + (GameScreen.mediumFont.getLineHeight() >> 1);
}
else if (MainCanvas.screenHeight >= 287)
{
	off += GameScreen.mediumFont.getLineHeight() + (GameScreen.mediumFont.getLineHeight() >> 2);
}
else if (MainCanvas.screenHeight >= 260) {
	off += GameScreen.mediumFont.getLineHeight();
} else if (MainCanvas.screenHeight >= 240) {
	off += GameScreen.mediumFont.getLineHeight(); 
} else if (MainCanvas.screenHeight >= 224) {
	off += (GameScreen.mediumFont.getLineHeight() >> 1) + (GameScreen.mediumFont.getLineHeight() >> 2);
} else {
off += GameScreen.mediumFont.getLineHeight() >> 1; 
}
} else {
off += GameScreen.mediumFont.getLineHeight() >> 1; 
}
} 
GameScreen.smallFont.drawText(g, inst.toCharArray(), cx, cy - off, 17); 
} else if (state == 1 || state == 2) {
String status = null;
// Prize and bonus messages put the amount between two labels; any other kind shows only
// settingsLabel.
if (kinds[selected] == 1) { // Vyhra
status = GameScreen.exitLabel + " " + amounts[selected] + " " + GameScreen.statusLabel + "!";
} else if (kinds[selected] == 2) { // Bonus
status = GameScreen.exitLabel + " " + amounts[selected] + " " + GameScreen.timeLabel + "!";
} else { // Nic
status = GameScreen.settingsLabel+ "!";
}
// Vertical nudge of the status text for screens below 360×640; larger screens keep 0.
int btnOffset = 0;
if ((MainCanvas.screenWidth < 480 || MainCanvas.screenHeight < 800) && (MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640)) {
if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
	btnOffset -= GameScreen.mediumFont.getLineHeight() >> 2;
} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
	if (MainCanvas.screenHeight >= 400) {
		btnOffset += GameScreen.mediumFont.getLineHeight() >> 1;
	} else {
		btnOffset -= GameScreen.mediumFont.getLineHeight() >> 1;
	} 
} else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220) {
if (MainCanvas.screenHeight >= 300) {
	btnOffset += GameScreen.mediumFont.getLineHeight() >> 1;
} else if (MainCanvas.screenHeight >= 287) {
	btnOffset += GameScreen.mediumFont.getLineHeight() >> 2;
} else if (MainCanvas.screenHeight >= 260) {

} else {
	btnOffset -= (GameScreen.mediumFont.getLineHeight() >> 1) + 1;
} 
} else {
	btnOffset -= (GameScreen.mediumFont.getLineHeight() >> 1) + 1;
} 
} 

int maxTextWidth = GameScreen.menuPanelWidth - (GameScreen.menuPanelWidth >> 2);
// Width is measured with mediumFont against three quarters of menuPanelWidth. When too wide, the
// text splits at the second space of the whole string, so "Label 300 Word!" becomes "Label 300"
// and "Word!", with the second line one medium line height lower less one pixel.
if (GameScreen.mediumFont.stringWidth(status.toCharArray()) > maxTextWidth)
{
int firstSpace = status.indexOf(" ");
int secondSpaceOffset = firstSpace + 1; 
int secondSpace = secondSpaceOffset + status.substring(secondSpaceOffset, status.length()).indexOf(" ");
String line1 = status.substring(0, secondSpace);
String line2 = status.substring(secondSpace + 1, status.length());
GameScreen.smallFont.drawText(g, line1.toCharArray(), cx, cy + ((Layer)GameScreen.hintSprite).getHeight() - (((Layer)GameScreen.hintSprite).getHeight() >> 2) + btnOffset, 17);
GameScreen.smallFont.drawText(g, line2.toCharArray(), cx, cy + ((Layer)GameScreen.hintSprite).getHeight() - (((Layer)GameScreen.hintSprite).getHeight() >> 2) + GameScreen.mediumFont.getLineHeight() + btnOffset - 1, 17);
}
else
{
int btnY = cy + ((Layer)GameScreen.hintSprite).getHeight() - (((Layer)GameScreen.hintSprite).getHeight() >> 2) + (GameScreen.mediumFont.getLineHeight() >> 2) + btnOffset; 
// Screens below 240×320 push single-line status text down half a line.
if ((MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320))
btnY += GameScreen.mediumFont.getLineHeight() >> 1;
GameScreen.smallFont.drawText(g, status.toCharArray(), cx, btnY, 17);
}
}

// Cursor offset inside the box, used only below 360×640; larger screens centre the cursor on the
// slot.
int cursorExtraX = 0;
int cursorExtraY = 0;

if ((MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640)) {
if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
cursorExtraX = ((Layer)GameScreen.cursorSprite).getWidth() >> 3;
cursorExtraY = (((Layer)GameScreen.cursorSprite).getHeight() >> 4) + (((Layer)GameScreen.cursorSprite).getHeight() >> 5);
} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
cursorExtraX = (((Layer)GameScreen.cursorSprite).getWidth() >> 3) + (((Layer)GameScreen.cursorSprite).getWidth() >> 5) + (((Layer)GameScreen.cursorSprite).getWidth() >> 6);
cursorExtraY = (((Layer)GameScreen.cursorSprite).getHeight() >> 4) + 1;
} else {
cursorExtraX = (((Layer)GameScreen.cursorSprite).getWidth() >> 3) + (((Layer)GameScreen.cursorSprite).getWidth() >> 5);
cursorExtraY = (((Layer)GameScreen.cursorSprite).getHeight() >> 4); 
} 
} 

// Choosing: every box is closed at frame 0 and the cursor, using the shared cursorFrame, is drawn
// over the selected one.
if (state == 0) {
for (int i = 0; i < 3; i++) {
GameScreen.progressSprite.setFrame(0);
((Layer)GameScreen.progressSprite).setPosition(GameScreen.slideX + slotX[i] - (((Layer)GameScreen.progressSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.progressSprite).getHeight() >> 1));
GameScreen.progressSprite.paint(g);

if (selected == i) {

GameScreen.cursorSprite.setFrame(GameScreen.cursorFrame);
((Layer)GameScreen.cursorSprite).setPosition(GameScreen.slideX + slotX[i] - (((Layer)GameScreen.cursorSprite).getWidth() >> 1) + cursorExtraX, slotY - (((Layer)GameScreen.cursorSprite).getHeight() >> 1) + cursorExtraY);
GameScreen.cursorSprite.paint(g);
}
}
} else if (state == 1) {
// Opening: only the selected box animates or shows its result; the other two stay closed at frame
// 0.
for (int i = 0; i < 3; i++) {

if (selected == i) {

if (!revealed[i]) {
GameScreen.progressSprite.setFrame(frames[i]);
((Layer)GameScreen.progressSprite).setPosition(GameScreen.slideX + slotX[i] - (((Layer)GameScreen.progressSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.progressSprite).getHeight() >> 1));
GameScreen.progressSprite.paint(g);
} else {
// Reveal logic
if (animTicks[i] == 0) {
// Blank opened box before the result is shown
GameScreen.hintSprite.setFrame(0);
((Layer)GameScreen.hintSprite).setPosition(GameScreen.slideX + slotX[i] - (((Layer)GameScreen.hintSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.hintSprite).getHeight() >> 1));
GameScreen.hintSprite.paint(g);
} else
{
// Result frame: a prize gives 4, a bonus of 3 gives 1, any other bonus 2, anything else 3.
if (kinds[i] == 1) {
GameScreen.hintSprite.setFrame(4); // Vyhodny
} else if (kinds[i] == 2) {
if (amounts[i] == 3) {
GameScreen.hintSprite.setFrame(1); // Bonus
} else {
GameScreen.hintSprite.setFrame(2); // Bonus
}
} else {
GameScreen.hintSprite.setFrame(3);
}

((Layer)GameScreen.hintSprite).setPosition(GameScreen.slideX + slotX[i] - (((Layer)GameScreen.hintSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.hintSprite).getHeight() >> 1));
GameScreen.hintSprite.paint(g);

if (kinds[i] == 1) {
String amt = amounts[i] + "";
// The prize amount is drawn over the box, shifted by textDx and textDy and centred vertically on
// slotY by half the title line height.
GameScreen.titleFont.drawText(g, amt.toCharArray(), GameScreen.slideX + slotX[i] + textDx, slotY - (GameScreen.titleFont.getLineHeight() >> 1) + textDy, 17);
}
}
}
} else {
GameScreen.progressSprite.setFrame(0);
((Layer)GameScreen.progressSprite).setPosition(GameScreen.slideX + slotX[i] - (((Layer)GameScreen.progressSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.progressSprite).getHeight() >> 1));
GameScreen.progressSprite.paint(g);
}
}
} else if (state == 2) {
// Every box is shown: unrevealed ones keep their current closed frame, and revealed ones show
// their result as in state 1, except that a kind outside 0..2 falls back to frame 4.
for (int i = 0; i < 3; i++) {

int qx = slotX[i];

if (!revealed[i]) {

GameScreen.progressSprite.setFrame(frames[i]);
((Layer)GameScreen.progressSprite).setPosition(GameScreen.slideX + qx - (((Layer)GameScreen.progressSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.progressSprite).getHeight() >> 1));
GameScreen.progressSprite.paint(g);
} else {
// Reveal logic
if (animTicks[i] == 0) {
// Blank opened box before the result is shown
GameScreen.hintSprite.setFrame(0);
((Layer)GameScreen.hintSprite).setPosition(GameScreen.slideX + qx - (((Layer)GameScreen.hintSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.hintSprite).getHeight() >> 1));
GameScreen.hintSprite.paint(g);
} else {
if (kinds[i] == 1) {
GameScreen.hintSprite.setFrame(4); // Vyhodny
} else if (kinds[i] == 2) {
if (amounts[i] == 3) {
GameScreen.hintSprite.setFrame(1); // Bonus
} else {
GameScreen.hintSprite.setFrame(2); // Bonus
}
} else if (kinds[i] == 0) {
GameScreen.hintSprite.setFrame(3);
} else {
GameScreen.hintSprite.setFrame(4);
}

((Layer)GameScreen.hintSprite).setPosition(GameScreen.slideX + qx - (((Layer)GameScreen.hintSprite).getWidth() >> 1), slotY - (((Layer)GameScreen.hintSprite).getHeight() >> 1));
GameScreen.hintSprite.paint(g);

if (kinds[i] == 1) {
String amt = amounts[i] + "";
GameScreen.titleFont.drawText(g, amt.toCharArray(), GameScreen.slideX + slotX[i] + textDx, slotY - (GameScreen.titleFont.getLineHeight() >> 1) + textDy, 17);
}
}
}
}
}
}


 /**
  * Only the sign of the argument matters: negative moves one slot left, positive one slot right,
  * zero does nothing. selected stays within 0..2, so moving left at 0 keeps 0.
  */
 public final void moveSelection(int rawKeyCode) {
if (rawKeyCode < 0) { 
if (selected > 0) {
selected--;

if (selected < 0) selected = 0;
}
} else if (rawKeyCode > 0) { 
if (selected < 2) {
selected++;

if (selected > 2) selected = 2;
}
}
}
}
