// Stand-in for emoji2's loader task: it holds the context to load for.
package emoji

import android.content.Context

class EmojiLoaderTask(val context: Context)
