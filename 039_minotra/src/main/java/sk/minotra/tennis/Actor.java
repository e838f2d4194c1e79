package sk.minotra.tennis;

/**
 * An object that an Animator draws: the animator draws at its screen position and tells it when
 * a one-shot animation has ended.
 */
public interface Actor {

    int getScreenX();

    int getScreenY();

    void updateState();
}
