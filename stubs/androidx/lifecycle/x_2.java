// Stand-in for the androidx process lifecycle owner: its registry, started and resumed counts and flags.
package androidx.lifecycle;

public class x_2 {
    public p_2 s;
    public int n;
    public int o;
    public boolean p;
    public boolean q;
}
