/*
 * A NamedNodeMap backed by an ArrayList that holds nodes in insertion order and supports access
 * and removal only by index. The copying constructor takes a snapshot of another map's items, so
 * later changes to either map do not affect the other. Every lookup, removal or insertion by name
 * throws UnsupportedOperationException.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class NodeMapList implements NamedNodeMap {
   private final List<Node> nodes = new ArrayList<Node>();

   public NodeMapList() {
   }

   public NodeMapList(final NamedNodeMap list) {
      for (int i = 0, len = list.getLength(); i < len; i++)
         addItem(list.item(i));
   }

   @Override
   public final int getLength() {
      return nodes.size();
   }

   @Override
   public final Node getNamedItem(final String name) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Node getNamedItemNS(final String namespaceURI, final String localName) {
      throw new UnsupportedOperationException();
   }

   private void addItem(final Node item) {
      nodes.add(item);
   }

   @Override
   public final Node item(final int index) {
      // An out-of-range index throws IndexOutOfBoundsException from the list rather than returning
      // null.
      return nodes.get(index);
   }

   public final Node removeItemAt(final int index) {
      // Later items shift down one index, so when dropping several items, remove the highest index
      // first.
      return nodes.remove(index);
   }

   @Override
   public final Node removeNamedItem(final String name) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Node removeNamedItemNS(final String namespaceURI, final String localName) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Node setNamedItem(final Node arg) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Node setNamedItemNS(final Node arg) {
      throw new UnsupportedOperationException();
   }
}
