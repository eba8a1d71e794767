// Stand-in for an ads SDK pipeline owner: its counter (an RF) and its task (a PipelineTask).
package com.google.android.gms.internal.ads;

public class NF {
    public Object q;
    public Object r;
}
