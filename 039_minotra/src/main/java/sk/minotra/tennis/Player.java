package sk.minotra.tennis;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.ui.Rect;

//the player object - can be used for Team1 (player) or Team2 (enemies)

public final class Player implements Actor {

    /**
     * Also marks "no mode". A real target coordinate of -9999 would read as no target.
     */
    public static int noTarget = -9999; //identifies when a player does not have a target
    private int posX; //position X of the player
    private int posY; //position Y of the player
    private Sprite2 sprite; //the player sprite (animation)
    private Animator animator; //the animator used to animate the player
    /**
     * Hit area of the player.
     */
    private Rect hitRect;
    /**
     * Bounds area of the player.
     */
    private Rect boundsRect;
    /**
     * Guard area of the player.
     */
    private Rect guardRect;
    /**
     * Attack area of the player.
     */
    private Rect attackRect;
    /**
     * Ground area of the player, used to limit its vertical movement.
     */
    private Rect groundRect;
    /**
     * Stays the default until setSpeed or computeSpeed changes it.
     */
    private int speed = 220;
    private int animTimer = 4;
    private int animStep = 0;
    //Set: command which tells the player where to go (player position is set automatically based on animation)
    //Get: get the actual player target (is the player there yet?)
    private int targetX = Player.noTarget;
    private int targetY = Player.noTarget;
    // the actual player mode (action) which is currently running (e.g. attack)
    private int mode = Player.noTarget;
    // Last original position before actual pose was set
    private int originX;
    private int originY;
    //the player side:
    //0 - TEAM1 - YOU
    //1 - TEAM2 - ENEMY
    private int side;
    private int state;

    /**
     * x is the initial state and y is the side. Since state starts at 0, an initial state of 0
     * does not start an animation through applyState. If the sprite fails to load, the error is
     * only printed and animator stays null.
     */
    Player(String name, int x, int y) {

        try {
            sprite = Sprite2.create(name, false, ImageLoader.getInstance());

            //create and initialise the animator associated with the sprite
            animator = new Animator(sprite, this);
            //set the initial state
            this.setState(x);
            side = y;
        } catch (Exception e) {
            System.out.println("Error : " + name);
        }
        //a screen sized rectangle is created here but not kept
        new Rect(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public final void markOrigin() {
        //mark the point by which the sprite will move
        originX = posX;
        originY = posY;
        animStep = 0;
    }

    /**
     * The origin and step are reset on every call, but the animation only restarts when the state
     * actually changes.
     */
    public final void setState(int i) {

        markOrigin();

        // set the player state
        if (state != i) {
            applyState(i);
        }
        state = i;
    }

    public final int getState() {
        return state;
    }

    public final void computeSpeed() {
        // Example with baseSpeed 200: stars 0 gives 200 - 20*2 = 160, and stars 2 gives 200; each
        // star above 2 adds another tenth. The tenth uses integer division, so a baseSpeed of 205
        // still steps by 20.
        speed = ArenaScene.baseSpeed - (ArenaScene.baseSpeed / 10) * (2 - GameState.stars);
    }

    public final int getSide() {
        return side;
    }

    public final void setHitRect(int x1, int y1, int x2, int y2) {

        hitRect = new Rect(x1, y1, x2, y2);

    }

    public final void setBoundsRect(int x1, int y1, int x2, int y2) {

        boundsRect = new Rect(x1, y1, x2, y2);

    }

    public final void setAttackRect(int x1, int y1, int x2, int y2) {

        attackRect = new Rect(x1, y1, x2, y2);

    }

    public final void setGuardRect(int x1, int y1, int x2, int y2) {

        guardRect = new Rect(x1, y1, x2, y2);

    }

    public final void setGroundRect(int x1, int y1, int x2, int y2) {

        groundRect = new Rect(x1, y1, x2, y2);

    }

    public final Rect getGroundRect() {
        return groundRect;
    }

    public final Rect getHitRect() {
        return hitRect;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    public final Rect getBoundsRect() {
        return boundsRect;
    }

    public final Rect getAttackRect() {
        return attackRect;
    }

    public final Rect getGuardRect() {
        return guardRect;
    }

    //a new mode restarts the movement from the current position
    public final void setMode(int i) {
        if (i != mode) {
            markOrigin();
        }
        mode = i;
    }

    //The mode can be used to get the target based on the movement animation
    public final int getMode() {
        return mode;
    }

    //The player speed is controlled by the speed variable. Less speed means slower player operations
    public final void setSpeed(int i) {
        speed = i;
    }

    public final void update() {
        int i;
        int j;
        int k;

        //there is an operation running => update the position
        if (mode != noTarget) {
            // Fixed point with 16 units per step. With speed 220, a timer of 4 becomes 224, giving
            // 14 steps and a timer of 0; the next frame gives 13 steps and a timer of 12.
            animTimer += speed;
            animStep += animTimer >> 4;
            animTimer %= 16;

            //move the player
            i = originX + GameState.cosOffset(mode, animStep);
            j = originY + GameState.sinOffset(mode, animStep);

            //if the screen is not locked, limit the player movement
            if (!ArenaScene.scrollLocked) {
                // Only side 0 is limited. Going past the ground limit ends the move in state 0.
                // The other limits only skip this frame's position update, while the step count
                // keeps growing.
                if (side == 0) {
                    //upper limit given by the ground area
                    if (j < groundRect.y + ArenaScene.groundOffset) {
                        markOrigin();
                        this.setState(0);
                        return;
                    }

                    if (j > ArenaScene.ceilingY) {
                        return;
                    }

                    //horizontal limit - three quarters of the background layer width around the screen centre
                    if (i < (GameView.screenWidth >> 1) - (((Layer) ArenaScene.backLayer).getWidth() >> 2) * 3) {
                        return;
                    }

                    // With a screen 320 wide and a back layer 400 wide, the allowed x range is 160
                    // - 300 = -140 to 160 + 300 = 460.
                    if (i > (GameView.screenWidth >> 1) + (((Layer) ArenaScene.backLayer).getWidth() >> 2) * 3) {
                        return;
                    }
                }
            }
            //check if the sprite has reached the target
            //i = moved player position x, targetX = player target position x
            //finish animation
            //move the player final position ( calculate the remaining distance )
            //go to idle state
            if (targetX != noTarget) {
                // Stops when this step would end farther from the target, by Manhattan distance,
                // than the current position, then snaps exactly onto the target so an overshooting
                // step is never shown. Only targetX is tested, since setTarget sets both.
                if (Math.abs(posX - targetX) + Math.abs(posY - targetY) < Math.abs(i - targetX) + Math.abs(j - targetY)) {
                    mode = noTarget;
                    if (side == 1) {
                        this.setState(1);
                    } else {
                        this.setState(0);
                    }
                    posX = targetX;
                    posY = targetY;
                    return;
                }
            }
            // The swap through k ends with posX as the new x and posY as the new y.
            k = i;
            i = j;
            j = k;
            posX = j;
            posY = i;
        }
    }

    //Terminate an animation and return back to default frame
    public final void stopAnimation() {
        animator.stop();
    }

    public final int getAnimFrame() {
        return animator.getFrame();
    }

    public final void setAnimFrame(int i) {
        animator.setFrame(i);
    }

    private void applyState(int i) {
        //set the animation sequence (position and duration)
        animator.playAnimation(i);
    }

    public final void setPosition(int i, int j) {
        //set the position X, Y
        posX = i;
        posY = j;
        //mark the point by which the sprite will move
        originX = posX;
        originY = posY;
    }

    public final void draw(Graphics g) {
        //draw the current animation frame
        animator.draw(g);
    }

    // position of the player in screen coordinates
    public final int getScreenX() {
        // The screen position is the world position plus the shared scroll offset.
        return posX + GameState.cameraX;
    }

    public final int getScreenY() {
        return posY + GameState.cameraY;
    }

    //set state back to the default one of the player side
    public final void updateState() {
        // Finished one-off states return to the idle state of the side: 0 for side 0 and 1 for
        // side 1. State is set directly, so unlike setState the origin and step are kept. The
        // frame is reset to 0 before the idle animation replays. States not listed stay as they
        // are.
        if (side == 0) //TEAM1 YOU
        {
            if (state == 3) {
                this.setAnimFrame(0);
                state = 0;
                applyState(state);
                return;
            }

            if (state == 5) {
                this.setAnimFrame(0);
                state = 0;
                applyState(state);
                return;
            }

            if (state == 13) {
                this.setAnimFrame(0);
                state = 0;
                applyState(state);
                return;
            }

            if (state == 12) {
                this.setAnimFrame(0);
                state = 0;
                applyState(state);
                return;
            }

            if (state == 11) {
                this.setAnimFrame(0);
                state = 0;
                applyState(state);
                return;
            }

            if (state == 9) {
                this.setAnimFrame(0);
                state = 0;
                applyState(state);
                return;
            }

        } else {    //TEAM2 ENEMY
            // Sides other than 0 and 1 are never reset.
            if (side == 1) {
                if (state == 5) {
                    this.setAnimFrame(0);
                    state = 1;
                    applyState(state);
                    return;
                }

                if (state == 6) {
                    this.setAnimFrame(0);
                    state = 1;
                    applyState(state);
                    return;
                }

                if (state == 12) {
                    this.setAnimFrame(0);
                    state = 1;
                    applyState(state);
                    return;
                }

                if (state == 11) {
                    this.setAnimFrame(0);
                    state = 1;
                    applyState(state);
                    return;
                }

                if (state == 8) {
                    this.setAnimFrame(0);
                    state = 1;
                    applyState(state);
                    return;
                }

            }
        }
    }

    // the match scene's names

    public final int getAnimation() {
        return getState();
    }

    public final void setAnimation(int i) {
        setState(i);
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final void moveTo(int x, int y) {
        setTarget(x, y);
    }

    /** The walking direction in degrees, noTarget when standing. */
    public final int getDirection() {
        return mode;
    }

    public final void setDirection(int i) {
        setMode(i);
    }

    /** Stops walking. */
    public final void stop() {
        setMode(noTarget);
    }

    public final void move() {
        update();
    }

    /** Shows the next frame of the animation. */
    public final void animate() {
        if (animator != null) {
            animator.step();
        }
    }

    /** Draws the sprite flipped horizontally. */
    public final void mirror() {
        if (animator != null) {
            animator.setMirrored(true);
        }
    }

    public final void paint(Graphics g) {
        draw(g);
    }

    /** The place the player walks in from. */
    public final void setArea(int x, int y) {
        setPosition(x, y);
    }

    public final Rect getCourtRect() {
        return groundRect;
    }

    public final void setCourtRect(int x, int y, int w, int h) {
        setGroundRect(x, y, w, h);
    }

    public final Rect getForehandBox() {
        return hitRect;
    }

    public final void setForehandBox(int x, int y, int w, int h) {
        setHitRect(x, y, w, h);
    }

    public final Rect getBackhandBox() {
        return guardRect;
    }

    public final void setBackhandBox(int x, int y, int w, int h) {
        setGuardRect(x, y, w, h);
    }

    public final Rect getForehandReach() {
        return attackRect;
    }

    public final void setForehandReach(int x, int y, int w, int h) {
        setAttackRect(x, y, w, h);
    }

    public final Rect getBackhandReach() {
        return boundsRect;
    }

    public final void setBackhandReach(int x, int y, int w, int h) {
        setBoundsRect(x, y, w, h);
    }
}
