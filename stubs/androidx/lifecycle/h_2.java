// Stand-in for the androidx lifecycle event enum.
package androidx.lifecycle;

public enum h_2 {
    ON_PAUSE,
    ON_STOP
}
