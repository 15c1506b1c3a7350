/*
 * Checks util helpers against fixed inputs: escaping and templates, case-insensitive replacement,
 * protocol ports, CSV quoting and zip extraction. Each test builds its input in memory or in its
 * own temporary folder, so the tests share no state.
 */
package com.xk72.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.proxy.http.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilRulesTest {

    @Test
    void textHelpers() {
        assertEquals("<b>&lt;x&gt;</b> &lt;x&gt;", TemplateUtil.replace("<b>{t}</b> {t}", "{t}", HtmlEscaper.escape("<x>")));
        // A lone \n or \r becomes \r\n, and an existing \r\n is not doubled.
        assertEquals("a\r\nb\r\nc\r\n", TemplateUtil.normalize("a\nb\r\nc\r"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", TemplateUtil.digest("abc", "SHA-1"));
        // References are decoded once, so &amp;amp; gives &amp;, while an unknown name and a bare
        // & stay as they are.
        assertEquals("<a href=\"x\">&amp; 'é' &bogus; &", XmlEntities.unescape("&lt;a href=&quot;x&quot;&gt;&amp;amp; &apos;&#xe9;&#39; &bogus; &"));
        assertEquals("X.b.X.", StringUtil.replaceAllIgnoreCase("a.b.A.", "a.", "X."));
        // The search text is matched literally, and $ in the replacement is plain text.
        assertEquals("a$b", StringUtil.replaceAllIgnoreCase("a.b", ".", "$"));
    }

    @Test
    void protocolsAndTheirPorts() throws Exception {
        assertEquals(443, ProtocolUtil.getDefaultPort("wss"));
        assertTrue(ProtocolUtil.isDefaultPort(80, "ws") && !ProtocolUtil.isDefaultPort(80, "https"));
        assertTrue(ProtocolUtil.isSecure("HTTPS") && !ProtocolUtil.isSecure("http") && !ProtocolUtil.isSecure(null));
        // ftp has no default port: isDefaultPort answers false where Protocols.defaultPort throws.
        assertFalse(ProtocolUtil.isDefaultPort(21, "ftp"));
        assertThrows(HttpUtils.UnsupportedProtocolException.class, () -> Protocols.defaultPort("ftp"));
    }

    @Test
    void csvQuotesOnlyWhatNeedsIt() {
        StringWriter text = new StringWriter();
        CsvWriter csv = new CsvWriter(new PrintWriter(text));
        csv.field("plain");
        csv.field("a,b");
        csv.field("say \"hi\"");
        csv.emptyField();
        csv.field(42);
        csv.endRecord();
        csv.field("line\nbreak");
        csv.endRecord();
        csv.flush();
        // Quoting happens only for a comma, quote or line break, quotes are doubled, and records
        // end in \r\n even when a field holds \n.
        assertEquals("plain,\"a,b\",\"say \"\"hi\"\"\",,42\r\n\"line\nbreak\"\r\n", text.toString());
    }

    @Test
    void extractKeepsEntriesInsideTheTarget(@TempDir Path dir) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("sub/ok.txt"));
            out.write('x');
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write('y');
        }
        File target = dir.resolve("t").toFile();
        // Extraction fails at the entry that climbs out of the target, after the earlier entry has
        // been written, and writes nothing beside the target.
        assertThrows(IOException.class, () -> ResourceCache.extract(new ByteArrayInputStream(zip.toByteArray()), target));
        assertTrue(new File(target, "sub/ok.txt").isFile());
        assertFalse(dir.resolve("evil.txt").toFile().exists());
    }
}
