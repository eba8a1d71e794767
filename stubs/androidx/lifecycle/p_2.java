// Stand-in for the androidx lifecycle registry: keeps the last event handled.
package androidx.lifecycle;

public class p_2 {
    public h_2 last;

    public void e(h_2 event) {
        last = event;
    }
}
