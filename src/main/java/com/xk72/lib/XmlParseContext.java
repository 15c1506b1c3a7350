package com.xk72.lib;

/**
 * What XmlTextHandler reports to: the handler that receives each element.
 */
class XmlParseContext {
    /**
     * Set once at construction; every element of a parse goes to this one handler.
     */
    final ElementHandler df;

    XmlParseContext(ElementHandler handler) {
        this.df = handler;
    }
}
