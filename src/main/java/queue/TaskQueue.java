package queue;

import java.util.ArrayList;

public final class TaskQueue {
    public final ArrayList pending = new ArrayList();
    public Object blocker;
}
