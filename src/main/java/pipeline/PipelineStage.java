package pipeline;

import java.util.concurrent.atomic.AtomicReference;

import video.SharedHolder;

public abstract class PipelineStage {
    public final AtomicReference<Object> result = new AtomicReference<>();
    public Object config;

    public abstract Object compute(SharedHolder input, Object config, int attempt);
}
