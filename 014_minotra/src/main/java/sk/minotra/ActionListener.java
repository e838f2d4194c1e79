/*
 * Callback that SoftKeyBar invokes when its action is triggered.
 */
package sk.minotra;

public interface ActionListener {
    public void onAction();
}
