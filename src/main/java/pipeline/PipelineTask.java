package pipeline;

public interface PipelineTask {
    void prepare();
}
