package com.xk72.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stores objects as XML files and reads them back. Classes are named in full, so a file can be
 * read without knowing beforehand what it holds; only the proxy's own classes and the plain Java
 * types may be created from a file. Objects are made with their no-arg constructors, so fields a
 * file leaves out keep their defaults, and elements a class no longer has are skipped.
 */
public final class XmlObjectFiles {

    private static final XStream xstream = new XStream(new PureJavaReflectionProvider());

    static {
        // The double star admits classes in subpackages of com.xk72 as well.
        xstream.allowTypesByWildcard(new String[]{"com.xk72.**"});
        // Without this, a file holding an element the class lacks fails to load.
        xstream.ignoreUnknownElements();
    }

    private XmlObjectFiles() {
    }

    public static Object read(File file) throws IOException {
        // Read as UTF-8 to match write.
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return xstream.fromXML(in);
        }
    }

    public static void write(File file, Object object) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // The declaration names the same encoding the writer uses, so other XML readers decode
            // the file alike.
            out.write("<?xml version='1.0' encoding='UTF-8' ?>\n");
            xstream.toXML(object, out);
        }
    }
}
