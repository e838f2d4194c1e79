package sk.minotra.board;

import engine.graphics.Canvas;
import sk.minotra.font.Resources;

/**
 * Fixed pool of 500 particles kept in parallel arrays. A slot's fields count only while its active
 * flag is set.
 */
public final class ParticlePool
{
    // VARIABLES
    private static boolean[] active = new boolean[500];
    private static int[] x = new int[500]; /* x coord */
    private static int[] y = new int[500]; /* y coord */
    private static int[] originX = new int[500]; /* origin x coord */
    private static int[] velocityX = new int[500]; /* x velocity */
    private static int[] velocityY = new int[500]; /* y velocity */
    private static int[] accelX = new int[500]; /* x acceleration */
    private static int[] accelY = new int[500]; /* y acceleration */
    private static int[] frame = new int[500]; /* sprite frame, or fill colour of a plain particle */
    private static int[] size = new int[500]; /* size */
    private static int[] life = new int[500]; /* remaining lifetime */
    private static int[] layer = new int[500];
    private static int[] timer = new int[500]; /* timer */
    private static boolean[] animated = new boolean[500]; /* sprite particle, otherwise a filled square */
    
    private static int cursor = 0; /* ukazuje na dalsi slot na pouzitie */


    // METHODS    
    /**     
     * Pridame novu animovanu castichu.
     * 
     * @param p_x
     *            pozicia na x
     * @param p_y
     *            pozicia na y
     * @param p_Ox
     *            povodna pozicia na x
     * @param p_VX
     *            velocity na x
     * @param p_VY
     *            velocity na y
     * @param p_AX
     *            acceleration na x (nepouziva sa)
     * @param p_AY
     *            acceleration na y (nepouziva sa)
     * @param p_size
     *            velkost casticy
     * @param p_frame
     *            frame casticy
     * @param p_life
     *            zivotnost casticy
     * @param p_timer
     *            nepouziva sa
     * @param p_layer
     *            layer casticy
     */
    public final static void add(int p_x, int p_y, int p_Ox, int p_VX,
            int p_VY, int p_AX, int p_AY, int p_size, int p_frame,
            int p_life, int p_timer, int p_layer)
    {
        // An occupied slot is skipped and the particle dropped, but the cursor still advances, so
        // a full pool discards new particles.
        if (active[cursor] == false)
        {
            active[cursor] = true;
            x[cursor] = p_x;
            y[cursor] = p_y;
            originX[cursor] = p_Ox;
            velocityX[cursor] = p_VX;
            velocityY[cursor] = p_VY;
            accelX[cursor] = 0;
            // Acceleration is always (0, 1), whatever p_AX and p_AY are.
            accelY[cursor] = 1;
            size[cursor] = p_size;
            frame[cursor] = p_frame;
            layer[cursor] = p_layer;
            life[cursor] = p_life;
            timer[cursor] = 0;
            animated[cursor] = true;
        }

        cursor++;
        
        if (cursor >= 500)
        {
            cursor = 0;
        }
    }

    /**
     * Adds a filled square with no acceleration; p_accelX and p_accelY are not used. p_frame is
     * its colour.
     */
    final static void addSimple(int p_x, int p_y, int p_velocityX,
            int p_velocityY, int p_accelX, int p_accelY, int p_size,
            int p_life, int p_frame)
    {
        if (active[cursor] == false)
        {
            active[cursor] = true;
            x[cursor] = p_x;
            y[cursor] = p_y;
            velocityX[cursor] = p_velocityX;
            velocityY[cursor] = p_velocityY;
            accelX[cursor] = 0;
            accelY[cursor] = 0;
            size[cursor] = p_size;
            life[cursor] = p_life;
            frame[cursor] = p_frame;
            animated[cursor] = false;
        }

        cursor++;
        
        if (cursor >= 500)
        {
            cursor = 0;
        }
    }

    /**
     * Removes only sprite particles. Plain squares keep running.
     */
    public final static void stopLooping()
    {
        for (int i = 0; i < 500; i++)
        {
            if (active[i] && animated[i])
            {
                life[i] = 0;
                active[i] = false;
            }
        }
    }
    
    /**
     * A particle with life n moves on n updates and is deactivated on the next one; for example,
     * life 3 is gone on the 4th update.
     */
    public final static void update()
    {
        for (int i = 0; i < 500; i++)
        {
            if (active[i])
            {
                if (life[i] <= 0)
                {
                    active[i] = false;
                }
                else
                {
                    life[i]--;
                                        
                    if (animated[i])
                    {
                        // Moves by a third of x velocity and half of y velocity, truncated toward
                        // zero, so |velocityX| < 3 gives no x movement. Acceleration is added
                        // after moving.
                        x[i] += velocityX[i] / 3;
                        y[i] += velocityY[i] / 2;
                        velocityX[i] += accelX[i];
                        velocityY[i] += accelY[i];
                    }
                    else
                    {
                        x[i] += velocityX[i];
                        y[i] += velocityY[i];        
                    }
                }
            }
        }
    }

    /**
     * Only the flags are reset. The other fields are overwritten when a slot is reused.
     */
    public final static void clear()
    {
        for (int i = 0; i < 500; i++)
        {
            active[i] = false;
        }
    }

    public final static void render(Canvas g)
    {
        for (int i = 0; i < 500; i++)
        {
            if (active[i])
            {
                if (animated[i])
                {
                    Resources.drawFrame(g, Resources.particleSprites[frame[i]], layer[i], x[i],
                            y[i]);
                }
                else
                {
                    g.setColor(frame[i]);
                    g.fillRect(x[i], y[i], size[i], size[i]);
                }
            }
        }
    }
}
