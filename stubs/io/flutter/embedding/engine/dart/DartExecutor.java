// Stand-in for Flutter's DartExecutor, in memory: Dart calls a channel with call(), and reads
// in toDart what the app sent to it, as "method=arguments".
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor {
    public static final String NOT_IMPLEMENTED = "notImplemented";
    public final List<String> toDart = new ArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Unlike Flutter, a reply made after onMethodCall returns is lost.
     */
    public Object call(String channel, String method) {
        Object[] reply = {null};
        handlers.get(channel).onMethodCall(new MethodCall(method), new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        return reply[0];
    }
}
