// Stand-in for Play Services' TaskApiCall.Builder: the request that SmsRetrieverClient executes.
package unnamed;

public final class TaskApiCallBuilder {
    public boolean autoResolveMissingFeatures;
    public SmsRetrieverRemoteCall remoteCall;
    public ApiFeature[] features;
    public int methodKey;

    public TaskApiCallBuilder build() {
        // It returns itself, whereas Play Services' builder returns a new TaskApiCall.
        return this;
    }
}
