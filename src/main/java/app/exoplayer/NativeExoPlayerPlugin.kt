/*
 * Lets Flutter build native player views: attaching to the engine registers a factory under the
 * name native_exo_player, bound to the engine's messenger. Detaching does nothing.
 */
package app.exoplayer

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Registers the player view factory with the Flutter host under the prefix that both channel
 * names carry.
 */
class NativeExoPlayerPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(
            "native_exo_player",
            PlayerViewFactory(binding.binaryMessenger)
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
