package bandwidth;

import java.util.ArrayList;

public final class SampleWindow {
    public final ArrayList samples = new ArrayList();
    public int lastIndex = -1;
    public int totalWeight;
    public int recycledCount;
}
