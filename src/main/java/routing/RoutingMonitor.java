package routing;

public final class RoutingMonitor {
    public Object handler;
    public Object track;
    public Object owner;
}
