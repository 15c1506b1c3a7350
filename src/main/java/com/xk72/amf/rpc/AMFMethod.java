package com.xk72.amf.rpc;

/**
 * One remote call of an AMF request: the method called, its parameters and what came back.
 */
public class AMFMethod {
    private final String methodName;
    /**
     * The body of a Flex message, or the message value itself.
     */
    private final Object parameters;
    /**
     * Also null when the matching reply carried a null value.
     */
    private final Object result;

    public AMFMethod(String methodName, Object parameters, Object result) {
        this.methodName = methodName;
        this.parameters = parameters;
        this.result = result;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object getParameters() {
        return parameters;
    }

    /**
     * Null while no response has come back for the call.
     */
    public Object getResult() {
        return result;
    }

    @Override
    public String toString() {
        return methodName;
    }
}
