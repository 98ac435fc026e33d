/*
 * Builds the native player view for Flutter: each create call gives a new NativeExoPlayerView the
 * shared messenger, the view id and the decoded creation arguments.
 */
package app.exoplayer

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class PlayerViewFactory(
    val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return NativeExoPlayerView(
            context = context,
            messenger = messenger,
            id = viewId,
            creationParams = args as Map<String, Any?>?
        )
    }
}
