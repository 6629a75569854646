package n;

/** Stand-in for constraintlayout's shrunk ConstraintWidget, used only by data/TypedHolder. */
public class e_2 {
    public final int[] p0 = new int[2];
    public final int[] t = new int[2];
    public float W;
    public boolean E;
    public int a0;

    public int r() {
        return 0;
    }

    public int l() {
        return 0;
    }

    public void O(int width) {
    }

    public void L(int height) {
    }
}
