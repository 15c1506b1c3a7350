/*
 * Builds the fixed lists of viewers and editors that the transaction GUI works from: four viewer
 * lists and four editor lists, each typed as List<TransactionViewer>. Every factory method creates
 * a fresh ArrayList of fresh instances on each call, so callers share no state and may reorder or
 * trim their list without affecting anyone else. The methods do not call one another. A viewer or
 * editor added to one list must therefore be added by hand to any sibling list that should also
 * offer it, and the comments on each method note where the lists overlap.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.editors.CookieEditor;
import com.xk72.charles.gui.transaction.editors.DefaultEditor;
import com.xk72.charles.gui.transaction.editors.FormDataEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.HeadersTextEditor;
import com.xk72.charles.gui.transaction.editors.CookieListEditor;
import com.xk72.charles.gui.transaction.editors.CookieTextEditor;
import com.xk72.charles.gui.transaction.editors.ImageEditor;
import com.xk72.charles.gui.transaction.editors.TextBodyEditor;
import com.xk72.charles.gui.transaction.editors.HexBodyEditor;
import com.xk72.charles.gui.transaction.editors.RawBodyEditor;
import com.xk72.charles.gui.transaction.editors.amf.AmfEditor;
import com.xk72.charles.gui.transaction.editors.json.JsonEditor;
import com.xk72.charles.gui.transaction.editors.json.JsonTreeEditor;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.URLEncodedBodyEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CookieViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HeadersViewer;
import com.xk72.charles.gui.transaction.viewers.websocket.WebSocketBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.TextBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ImageBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CssBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.JavaScriptBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.PlainTextViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ImageViewer;
import com.xk72.charles.gui.transaction.viewers.gen.JavaScriptBodyViewer2;
import com.xk72.charles.gui.transaction.viewers.gen.RawBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HtmlBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.SWFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ArchiveViewer;
import com.xk72.charles.gui.transaction.viewers.gen.SetCookieViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTreeViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTextViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlEditorViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFRPCBodyViewer;
import com.xk72.charles.gui.transaction.viewers.urlencoded.URLEncodedBodyViewer;
import com.xk72.charles.gui.transaction.viewers.urlencoded.URLEncodedQueryViewer;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonHighlightViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonTreeViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTextViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static factory methods and no fields.
 */
public final class TransactionViewerFactories {
    /**
     * Returns five request viewers: headers, URL-encoded query, cookies, text body and JSON tree.
     * It differs from simpleRequestViewers only in having URLEncodedQueryViewer and CookieViewer
     * where that list has SetCookieViewer.
     */
    public static List<TransactionViewer> formRequestViewers() {
        // A new list on each call, so the caller may change it freely.
        final List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        // HeadersViewer comes first in both request viewer lists.
        viewers.add(new HeadersViewer());
        viewers.add(new URLEncodedQueryViewer());
        viewers.add(new CookieViewer());
        viewers.add(new TextBodyViewer());
        viewers.add(new JsonTreeViewer());
        return viewers;
    }

    /**
     * Returns four viewers: headers, SetCookieViewer, text body and JSON tree; the first, third
     * and fourth are the same types as in formRequestViewers.
     */
    public static List<TransactionViewer> simpleRequestViewers() {
        final List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new HeadersViewer());
        viewers.add(new SetCookieViewer());
        viewers.add(new TextBodyViewer());
        viewers.add(new JsonTreeViewer());
        return viewers;
    }

    /**
     * Returns 19 response viewers, one instance of each type, from HtmlBodyViewer to
     * RawBodyViewer. extendedResponseViewers repeats this list in the same relative order and adds
     * four more types.
     */
    public static List<TransactionViewer> responseViewers() {
        final List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new HtmlBodyViewer());
        viewers.add(new CssBodyViewer());
        viewers.add(new JavaScriptBodyViewer());
        viewers.add(new PlainTextViewer());
        viewers.add(new ImageViewer());
        viewers.add(new JavaScriptBodyViewer2());
        viewers.add(new XmlTreeViewer());
        viewers.add(new XmlTextViewer());
        viewers.add(new AMFBodyViewer());
        viewers.add(new URLEncodedBodyViewer());
        viewers.add(new MultipartViewer());
        viewers.add(new JsonTextViewer());
        viewers.add(new JsonViewer());
        viewers.add(new JsonHighlightViewer());
        viewers.add(new XmlEditorViewer());
        viewers.add(new ProtobufTreeViewer());
        viewers.add(new ProtobufTextViewer());
        viewers.add(new WebSocketBodyViewer());
        // RawBodyViewer is last here and in extendedResponseViewers, with WebSocketBodyViewer just
        // before it in both.
        viewers.add(new RawBodyViewer());
        return viewers;
    }

    /**
     * Returns 23 viewers: every type in responseViewers, plus ImageBodyViewer after
     * JavaScriptBodyViewer2, AMFRPCBodyViewer just before AMFBodyViewer, and SWFBodyViewer and
     * ArchiveViewer after MultipartViewer. A type added to responseViewers is not picked up here
     * automatically.
     */
    public static List<TransactionViewer> extendedResponseViewers() {
        final List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new HtmlBodyViewer());
        viewers.add(new CssBodyViewer());
        viewers.add(new JavaScriptBodyViewer());
        viewers.add(new PlainTextViewer());
        viewers.add(new ImageViewer());
        viewers.add(new JavaScriptBodyViewer2());
        viewers.add(new ImageBodyViewer());
        viewers.add(new XmlTreeViewer());
        viewers.add(new XmlTextViewer());
        viewers.add(new AMFRPCBodyViewer());
        viewers.add(new AMFBodyViewer());
        viewers.add(new URLEncodedBodyViewer());
        viewers.add(new MultipartViewer());
        viewers.add(new SWFBodyViewer());
        viewers.add(new ArchiveViewer());
        viewers.add(new JsonTextViewer());
        viewers.add(new JsonViewer());
        viewers.add(new JsonHighlightViewer());
        viewers.add(new XmlEditorViewer());
        viewers.add(new ProtobufTreeViewer());
        viewers.add(new ProtobufTextViewer());
        viewers.add(new WebSocketBodyViewer());
        viewers.add(new RawBodyViewer());
        return viewers;
    }

    /**
     * Returns four editors typed as TransactionViewer: HeadersTextEditor, CookieListEditor,
     * CookieEditor and DefaultEditor, ending with DefaultEditor as simpleResponseEditors also
     * does.
     */
    public static List<TransactionViewer> simpleRequestEditors() {
        final List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new HeadersTextEditor());
        viewers.add(new CookieListEditor());
        viewers.add(new CookieEditor());
        viewers.add(new DefaultEditor());
        return viewers;
    }

    /**
     * Returns 13 body editors, identical in types and order to responseBodyEditors. The two
     * methods are separate copies, so a change to one must be repeated in the other wherever both
     * sides should match.
     */
    public static List<TransactionViewer> requestBodyEditors() {
        final List<TransactionViewer> editors = new ArrayList<TransactionViewer>();
        editors.add(new HeadersEditor());
        editors.add(new URLEncodedBodyEditor());
        editors.add(new MultipartBodyEditor());
        editors.add(new ImageEditor());
        editors.add(new TextBodyEditor());
        editors.add(new HexBodyEditor());
        editors.add(new RawBodyEditor());
        editors.add(new AmfEditor());
        editors.add(new JsonEditor());
        editors.add(new JsonTreeEditor());
        editors.add(new ProtocolBuffersBodyEditor());
        editors.add(new ProtocolBuffersTreeBodyEditor());
        editors.add(new FormDataEditor());
        return editors;
    }

    /**
     * Returns three editors: CookieListEditor, CookieTextEditor and DefaultEditor. Unlike
     * simpleRequestEditors it has no headers editor, and it uses CookieTextEditor in place of
     * CookieEditor.
     */
    public static List<TransactionViewer> simpleResponseEditors() {
        final List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new CookieListEditor());
        viewers.add(new CookieTextEditor());
        viewers.add(new DefaultEditor());
        return viewers;
    }

    /**
     * Same 13 editors as requestBodyEditors, built as a separate list of new instances on each
     * call.
     */
    public static List<TransactionViewer> responseBodyEditors() {
        List<TransactionViewer> editors = new ArrayList<TransactionViewer>();
        editors.add(new HeadersEditor());
        editors.add(new URLEncodedBodyEditor());
        editors.add(new MultipartBodyEditor());
        editors.add(new ImageEditor());
        editors.add(new TextBodyEditor());
        editors.add(new HexBodyEditor());
        editors.add(new RawBodyEditor());
        editors.add(new AmfEditor());
        editors.add(new JsonEditor());
        editors.add(new JsonTreeEditor());
        editors.add(new ProtocolBuffersBodyEditor());
        editors.add(new ProtocolBuffersTreeBodyEditor());
        editors.add(new FormDataEditor());
        return editors;
    }
}
