package refs;

public final class ObjectRef {
    public Object value;
}
