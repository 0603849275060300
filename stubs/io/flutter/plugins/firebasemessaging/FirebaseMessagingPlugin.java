// Stand-in for the firebase messaging plugin, without Firebase.
package io.flutter.plugins.firebasemessaging;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FirebaseMessagingPlugin implements FlutterPlugin {
}
