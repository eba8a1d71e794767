package util;

import java.util.function.Consumer;

public final class StateHolder {
    public Object value;
    public Object handlerWrapper;
    public Consumer<Object> listener;
}
