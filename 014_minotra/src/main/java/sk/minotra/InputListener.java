/*
 * Receives the key and pointer events that EventDispatcher forwards.
 */
package sk.minotra;

interface InputListener {
    void handleKey(short type, int key, int repeat);
    void handlePointer(int x, int y);
}
