/*
 * An empty package-private final class that declares no members.
 */
package com.xk72.charles.tools;

final class ToolSentinel {

}
