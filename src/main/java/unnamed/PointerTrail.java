package unnamed;

/**
 * A mark left where the pointer was dragged; the canvas grows size each frame.
 */
public class PointerTrail {

    public int x;
    public int y;
    public int size;

    public PointerTrail(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
