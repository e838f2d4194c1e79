package sk.minotra;

import sk.minotra.util.CardUtils;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

public final class SolitaireCanvas extends Widget {

	// Whether pointer/key input is forwarded to the model
	private boolean inputEnabled = true;

	// Game model
	private SolitaireGame model;

	// Double-tap detection state
	private int lastTapCode = CardUtils.EMPTY;
	private long lastTapTime = 0;

	public SolitaireCanvas(Renderer ui) {
		this(ui, true);
	}

	private SolitaireCanvas( Renderer ui, boolean readOnly) {
		super(ui);
	}

	// ==========================================================
	// Key handler
	// Cursor keys move the cursor, fire selects or drops cards.
	// ==========================================================

	public final boolean handleKey(short state, int keyCode, int action) {
		// Events with state 1 are not handled.
		if( state == 1 )
			return false;

		if( !inputEnabled )
			return false;

		// handled is never set, so direction keys move the cursor yet return false; only fire
		// returns true.
		boolean handled = false;

		// Left (game action or key 4)
		if( action == 2 || keyCode == 52 ) {
			model.handleKey( ( short )0 );

			return handled;
		}
		// Right (game action or key 6)
		if( action == 5 || keyCode == 54 ) {
			model.handleKey( ( short )1 );

			return handled;
		}
		// Up (game action or key 2)
		if( action == 1 || keyCode == 50 ) {
			model.handleKey( ( short )2 );

			return handled;
		}
		// Down (game action or key 8)
		if( action == 6 || keyCode == 56 ) {
			model.handleKey( ( short )3 );

			return handled;
		}

		// Fire (game action, key 5 or the select key)
		if( inputEnabled && ( action == 8 || keyCode == 53 || keyCode == Display2.selectKeyCode ) ) {
			// Double-tap detection (within 1 second, same card)
			if( model.getHandSize() == 1 ) {
				// A second fire within 1000 ms, while the same single card is held, triggers
				// autoMoveToFoundation instead of pickUp.
				if( ( ( System.currentTimeMillis() - lastTapTime ) < 1000 ) && ( lastTapCode == model.hand[0] ) ) {
					model.autoMoveToFoundation();			

					return true;
				}
			}

			// Pick up or drop cards at the cursor
			model.pickUp();

			// Record tap event for double-tap detection
			if( model.getHandSize() == 1 ) {
				// The tap is recorded only if exactly one card is held after pickUp.
				lastTapTime = System.currentTimeMillis();
				lastTapCode = model.hand[0];
			}

			return true;
		}

		return handled;
	}

	// ==========================================================
	// Pointer handlers
	// Touch positions are mapped to board zones by the renderer.
	// ==========================================================

	public final boolean pointerPressed(int x, int y) {
		// Focus moves only while input is enabled, but the tap itself is processed regardless.
		if( getParent() != null && inputEnabled )
			getParent().selectChild( this );

		int part = ( ( BoardRenderer )getSurface() ).findTapZone( x, y );
		int pos = 0;

		// Zones 6 to 12 are tableau columns, so zone 8 reads tableau[2]. pos is the hit face-up
		// card, and -1 skips the tap.
		if( part > 5 )
			pos = ( ( BoardRenderer )getSurface() ).findDropColumn( model.tableau[part - 6], y );

		// Pick up selected cards
		if( part >= 0 && pos >= 0 ) {
			( ( BoardRenderer )getSurface() ).setDragPosition( x, y );

			model.setCursor( part, pos );

			// Pick up or drop cards at the cursor
			model.pickUp();

			// Record tap event for double-tap detection
			if( model.getHandSize() == 1 ) {
				// Unlike the key path, the double tap is checked after pickUp has run.
				if( ( ( System.currentTimeMillis() - lastTapTime ) < 1000 ) && ( lastTapCode == model.hand[0] ) ) {
					model.autoMoveToFoundation();			
				} else {
					lastTapTime = System.currentTimeMillis();
					lastTapCode = model.hand[0];
				}
			}
		}

		return true;
	}

	public final boolean pointerDragged(int x, int y) {
		( ( BoardRenderer )getSurface() ).setDragPosition( x, y );

		return true;
	}

	public final boolean pointerReleased(int x, int y) {
		// Drop held cards at target zone
		if( model.getHandSize() > 0 ) {
			int part = ( ( BoardRenderer )getSurface() ).findTapZone( x, y );

			if( part >= 0 ) {
				// A drop always targets position 0 of the zone. A release outside every zone still
				// calls pickUp at the previous cursor.
				model.setCursor( part, 0 );
			}

			model.pickUp();
		}

		( ( BoardRenderer )getSurface() ).setDragPosition( -1, -1 );

		// The drag position is reset to -1 so paint draws any held cards back at their source
		// pile.
		return true;
	}

	// ==========================================================
	// Accessors
	// ==========================================================

	/** Returns whether input is currently enabled. */
	public final boolean isEnabled() {
		return inputEnabled;
	}

	/** Sets the game model. */
	public final void setModel(SolitaireGame model) {
		this.model = model;
	}

	/** Returns the game model. */
	public final SolitaireGame getModel() {
		return model;
	}
}
