package com.xk72.proxy.websocket;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * One complete WebSocket message (its fragments joined) as it passed through the proxy.
 */
public class WebSocketMessage implements Serializable {

	public enum Source {
		CLIENT, SERVER
	}

	public enum Type {
		TEXT("Text"), BINARY("Binary"), CLOSE("Close"), PING("Ping"), PONG("Pong");

		private final String displayName;

		Type(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		/**
		 * Null for continuation frames and unassigned opcodes.
		 */
		static Type forOpcode(int opcode) {
			switch (opcode) {
			case 1:
				return TEXT;
			case 2:
				return BINARY;
			case 8:
				return CLOSE;
			case 9:
				return PING;
			case 10:
				return PONG;
			default:
				return null;
			}
		}
	}

	private final Source source;
	private final Type type;
	private final Date start;
	private final byte[] content;

	/**
	 * The content array is stored as given, not copied.
	 */
	public WebSocketMessage(Source source, Type type, Date start, byte[] content) {
		this.source = source;
		this.type = type;
		this.start = start;
		this.content = content;
	}

	public Source getSource() {
		return source;
	}

	public Type getType() {
		return type;
	}

	/**
	 * When the first frame of the message arrived.
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * Text and control payloads as UTF-8 text, a close frame as its status code and reason, binary
	 * payloads in hexadecimal.
	 */
	public String getStringContent() {
		if (type == Type.BINARY) {
			// Each byte takes two hex digits plus a space; for example, bytes 0x0a 0xff give "0a
			// ff".
			StringBuilder sb = new StringBuilder(content.length * 3);
			for (int i = 0; i < content.length; i++) {
				if (i > 0) {
					sb.append(' ');
				}
				sb.append(Character.forDigit((content[i] >> 4) & 0xf, 16)).append(Character.forDigit(content[i] & 0xf, 16));
			}
			return sb.toString();
		} else if (type == Type.CLOSE && content.length >= 2) {
			// Big-endian status code; for example 0x03 0xe8 gives 1000. The rest is the UTF-8
			// reason.
			int code = ((content[0] & 0xff) << 8) | (content[1] & 0xff);
			return code + " " + new String(content, 2, content.length - 2, StandardCharsets.UTF_8);
		}
		// This also covers a close frame under 2 bytes. Invalid UTF-8 becomes replacement
		// characters.
		return new String(content, StandardCharsets.UTF_8);
	}
}
