// Stand-in for emoji2's font config: it finds the device's emoji font provider, where there is one.
package fontconfig

import android.content.Context
import android.content.Intent
import emojimetadata.FontMetadataLoader

class EmojiConfig(val loader: Any)

object EmojiConfigFactory {
    const val ACTION_LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT"

    /** Null when the device has no emoji font provider. */
    fun create(context: Context): EmojiConfig? {
        // Takes any first provider; emoji2 accepts only system-app providers.
        val provider = context.packageManager.queryIntentContentProviders(Intent(ACTION_LOAD_EMOJI_FONT), 0)
            .firstOrNull()?.providerInfo ?: return null
        return EmojiConfig(FontMetadataLoader(provider.authority))
    }
}
