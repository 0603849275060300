// Stand-in for Flutter's FlutterPlugin.
package io.flutter.embedding.engine.plugins;

/**
 * Unlike Flutter's, this interface declares no attach or detach methods.
 */
public interface FlutterPlugin {
}
