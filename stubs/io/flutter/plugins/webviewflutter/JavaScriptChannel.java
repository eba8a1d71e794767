// Stand-in for the webview plugin's JavaScriptChannel: a appends the message.
package io.flutter.plugins.webviewflutter;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptChannel {
    public final List<String> messages = new ArrayList<>();

    public static void a(JavaScriptChannel channel, String message) {
        channel.messages.add(message);
    }
}
