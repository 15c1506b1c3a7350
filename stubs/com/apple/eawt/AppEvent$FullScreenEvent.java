// Stands in for com.apple.eawt.AppEvent.FullScreenEvent of the macOS Java runtime, which the
// orange-extensions library lacks. A top-level class with the nested class's binary name, so that
// code compiled against it links to the runtime's own class on macOS.
package com.apple.eawt;

public class AppEvent$FullScreenEvent extends AppEvent {
}
