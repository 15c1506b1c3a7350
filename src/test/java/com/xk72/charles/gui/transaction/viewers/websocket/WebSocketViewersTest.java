/*
 * Builds a WebSocket transaction with one client and one server text message. It checks that the
 * body viewer accepts only the response side and shows both messages in order. It then checks that
 * a session window opened on the transaction offers a WebSocket tab that shows them.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.selectTab;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.tabTitles;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(GuiFixture.class)
class WebSocketViewersTest {

    @Test
    void messagesOfAWebSocketShownInOrder() throws Exception {
        onEdt(() -> {
            // Upgrade headers on both sides and no bodies; the flag and the messages are added
            // below.
            Transaction t = transaction("GET", "http://example.com/chat", "Upgrade: websocket", null, "Upgrade: websocket", null);
            t.setWebSocket(Boolean.TRUE);
            t.addWebSocketMessage(new WebSocketMessage(WebSocketMessage.Source.CLIENT, WebSocketMessage.Type.TEXT, new Date(1000), "hello server".getBytes(StandardCharsets.UTF_8)));
            // The server message comes one second after the client's and holds angle brackets, so
            // the check sees them as text rather than markup.
            t.addWebSocketMessage(new WebSocketMessage(WebSocketMessage.Source.SERVER, WebSocketMessage.Type.TEXT, new Date(2000), "hello <client>".getBytes(StandardCharsets.UTF_8)));

            WebSocketBodyViewer viewer = new WebSocketBodyViewer();
            assertFalse(viewer.accepts(t, TransactionViewer.REQUEST));
            assertTrue(viewer.accepts(t, TransactionViewer.RESPONSE));
            viewer.view(t, TransactionViewer.RESPONSE);
            // Text content of the rendered XHTML document, with all markup dropped.
            String shown = findOne(viewer.getComponent(), SelectAwareXHTMLPanel.class).getDocument().getDocumentElement().getTextContent();
            // (?s) lets .* cross line breaks, so the match only needs the client message somewhere
            // before the server one.
            assertTrue(shown.matches("(?s).*hello server.*hello <client>.*"), shown);

            Session session = new Session();
            session.addTransaction(t);
            SessionFrame window = GuiFixture.frame.openSession(session, null);
            // Selecting the transaction makes its view frame the window's current view panel.
            window.select(new ModelNode[]{t});
            TransactionViewFrame frame = (TransactionViewFrame) window.getCurrentViewPanel();
            // Index 3 counts titles in find's pre-order across all tab panes, outer panes first.
            assertEquals("WebSocket", tabTitles(frame.getComponent()).get(3));
            String tab = findOne(selectTab(frame.getComponent(), "WebSocket"), SelectAwareXHTMLPanel.class).getDocument().getDocumentElement().getTextContent();
            assertTrue(tab.contains("Text") && tab.contains("hello <client>"), tab);
        });
    }
}
