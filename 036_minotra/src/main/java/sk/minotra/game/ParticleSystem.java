/*
 * Keeps up to 320 particles in parallel arrays indexed by slot, where px set to -9999999 marks a
 * free slot. The spawn methods take the highest free slot and return its index, or -1 when none is
 * free. updateParticles moves each live particle by its speed, adds its acceleration to the speed
 * and frees the slot once its timer is spent, and paintParticles draws only style 1. reset must
 * run before spawning, since the arrays start at zero and no slot counts as free until then.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameView;

public final class ParticleSystem
{
        private static final int MAX_PARTICLES = 320;
	public ParticleSystem()
	{
	}

	public static void reset()
	{
		TextTable.clearArray(px);
		if (spr != null)
		{
			for (int i = 0; i < spr.length; i++)
			{
				spr[i] = null;
			}
		}
		System.gc();
	}

	// positions and speeds are kept in fixed point with 8 fractional bits
	public static int spawnParticle( int x, int y, int sx, int sy, int nx, int ny, int mode, int c, int t )
	{
		int id;
		for ( id = px.length - 1; id >= 0; id -- )
		{
			if ( px[ id ] == -9999999 )
			{
				// Clearing the sprite stops a sprite left by an earlier user of this slot from
				// being drawn instead of the square.
				spr[ id ] = null;
				sprf[ id ] = 0;
				px[ id ] = x << 8;
				py[ id ] = y << 8;
				// Speeds and accelerations are given in 1/8 pixel units per 240 pixels of screen
				// width, then turned into 8-bit fixed point: sx of 8 on a 240-wide screen gives
				// 256, one pixel per update, and 512 on a 480-wide one.
				rx[ id ] = GameView.screenWidth * ( sx << 5 ) / 240;
				ry[ id ] = GameView.screenWidth * ( sy << 5 ) / 240;
				rcx[ id ] = GameView.screenWidth * ( nx << 5 ) / 240;
				rcy[ id ] = GameView.screenWidth * ( ny << 5 ) / 240;
				mdf[ id ] = 3;
				col[ id ] = c;
				tmr[ id ] = t;
				// Style 1 is the one paintParticles draws; without a sprite it fills the square.
				style[ id ] = 1;
				return id;
			}
		}
		return -1;
	}

	public static int spawnSpriteParticle( int x, int y, int sx, int sy, int nx, int ny, Sprite sprite, int frame, int t, int st )
	{
		int id;
		for ( id = px.length - 1; id >= 0; id -- )
		{
			if ( px[ id ] == -9999999 )
			{
				spr[ id ] = sprite;
				sprf[ id ] = frame;
				px[ id ] = x << 8;
				py[ id ] = y << 8;
				rx[ id ] = GameView.screenWidth * ( sx << 5 ) / 240;
				ry[ id ] = GameView.screenWidth * ( sy << 5 ) / 240;
				rcx[ id ] = GameView.screenWidth * ( nx << 5 ) / 240;
				rcy[ id ] = GameView.screenWidth * ( ny << 5 ) / 240;
				mdf[ id ] = 0;
				col[ id ] = 0;
				tmr[ id ] = t;
				style[ id ] = st;
				return id;
			}
		}
		return -1;
	}

	public static void updateParticles()
	{
		int i;
		for ( i = px.length - 1; i >= 0; i -- )
		{
			if ( px[ i ] != -9999999 )
			{
				// A particle spawned with t of 3 moves three times and is freed on the fourth
				// update.
				if ( tmr[ i ] > 0 )
				{
					tmr[ i ] --;
					px[ i ] += rx[ i ];
					py[ i ] += ry[ i ];
					rx[ i ] += rcx[ i ];
					ry[ i ] += rcy[ i ];
				}
				else
				{
					px[ i ] = -9999999;
				}
			}
		}
	}

	public static void paintParticles( Graphics g, int offsetY )
	{
		int i;
		for ( i = px.length - 1; i >= 0; i -- )
		{
			if ( px[ i ] != -9999999 )
			{
				if ( style[ i ] == 1 )
				{
					int x = px[ i ] >> 8;
					int y = ( py[ i ] >> 8 );

					if ( spr[ i ] != null )
					{
						spr[ i ].setPosition( x - spr[ i ].getWidth() / 2, y - spr[ i ].getHeight() / 2 );
						spr[ i ].setFrame( sprf[ i ] );
						spr[ i ].paint( g );
					}
					else
					{
						// mdf is 3 for plain particles, so the square is 3 pixels wide, from x-1
						// to x+1.
						int size = mdf[ i ] / 2;
						g.setColor( col[ i ] );
						g.fillRect( x - size, y - size, mdf[ i ], mdf[ i ] );
					}
				}
			}
		}
	}

	private static int[] px = new int[ MAX_PARTICLES ];
	private static int[] py = new int[ MAX_PARTICLES ];
	private static int[] rx = new int[ MAX_PARTICLES ];
	private static int[] ry = new int[ MAX_PARTICLES ];
	private static int[] rcx = new int[ MAX_PARTICLES ];
	private static int[] rcy = new int[ MAX_PARTICLES ];
	private static int[] col = new int[ MAX_PARTICLES ];
	private static int[] mdf = new int[ MAX_PARTICLES ];
	private static int[] tmr = new int[ MAX_PARTICLES ];
	private static Sprite[] spr = new Sprite[ MAX_PARTICLES ];
	private static int[] sprf = new int[ MAX_PARTICLES ];
	private static int[] style = new int[ MAX_PARTICLES ];
}
