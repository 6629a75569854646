package o;

/** Stand-in for constraintlayout's shrunk measure spec, used only by data/TypedHolder. */
public class b_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public boolean h;
    public boolean i;
    public int j;
}
