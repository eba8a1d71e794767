package player;

import analytics.AnalyticsDispatcher;

public class InternalPlayer {
    public AnalyticsDispatcher analytics = new AnalyticsDispatcher();
}
