package com.xk72.amf;

/**
 * A value sent as a reference to an object or array decoded before it.
 */
public final class AMFReference {
    /**
     * The instance decoded first, not a copy; following it may lead back to a container.
     */
    private final AMFReferenceSource source;

    public AMFReference(AMFReferenceSource source) {
        this.source = source;
    }

    public AMFReferenceSource getSource() {
        return source;
    }
}
