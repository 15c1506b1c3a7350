/*
 * Holds one RPC call's name, request, response and error as untyped objects that are filled in
 * through setters. Its string form is the name alone, so it is null until setName is called.
 */
package com.xk72.charles.gui.transaction.viewers.rpc;

public final class RPCMethod {
    private String name;
    private Object request;
    private Object response;
    private Object error;

    private String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Object getRequest() {
        return request;
    }

    public final void setRequest(Object request) {
        this.request = request;
    }

    public final Object getResponse() {
        return response;
    }

    public final void setResponse(Object response) {
        this.response = response;
    }

    public final Object getError() {
        return error;
    }

    public final void setError(Object error) {
        this.error = error;
    }

    @Override
    public final String toString() {
        return name;
    }
}
