// Stand-in for the player's DASH source: it reads the MPD for its duration, its track groups and the key
// ids of its protection, for which it opens a DRM session; it loads no segments.
package com.google.android.exoplayer2.source.dash

import B0.c_2
import D2.m_2
import H1.MediaSourceFactory
import H1.a_2
import android.net.Uri
import e1.d0_2
import e1.g_2
import j1.h_2
import media.TrackFormat
import media.TrackGroup
import org.w3c.dom.Element
import java.time.Duration
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads only the MPD on prepare, unlike ExoPlayer's DashMediaSource, which also loads and plays
 * the media segments; each distinct non-empty default_KID opens a DRM session, and a missing
 * contentType falls back to the major type of the first mimeType.
 */
class DashMediaSource(private val dataSource: c_2, private val uri: Uri, private val drm: m_2?) : a_2() {
    override fun prepare(): Pair<Long, List<TrackGroup>> {
        val parser = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
        val mpd = dataSource.open(uri).use { parser.parse(it) }.documentElement
        val keyIds = mpd.elements("ContentProtection").map { it.getAttributeNS(CENC, "default_KID") }
        for (keyId in keyIds.filter { it.isNotEmpty() }.toSet()) {
            (checkNotNull(drm) { "Protected content needs a DRM session manager" }.get() as h_2).open(keyId)
        }
        val duration = mpd.getAttribute("mediaPresentationDuration")
        val groups = mpd.elements("AdaptationSet").map { set ->
            val representations = set.elements("Representation")
            val kind = set.getAttribute("contentType").ifEmpty {
                (listOf(set) + representations).map { it.getAttribute("mimeType") }.firstOrNull { it.isNotEmpty() }
                    .orEmpty().substringBefore('/')
            }
            val formats = representations.map {
                TrackFormat(it.getAttribute("id"), it.number("width"), it.number("height"), it.number("bandwidth"))
            }
            TrackGroup(when (kind) { "video" -> 2; "audio" -> 1; "text" -> 3; else -> -1 }, formats)
        }
        return Pair(if (duration.isEmpty()) g_2.TIME_UNSET else Duration.parse(duration).toMillis(), groups)
    }

    class Factory(private val dataSourceFactory: c_2) : MediaSourceFactory {
        /** Provides the DRM session manager. */
        var c: m_2? = null

        override fun a(item: d0_2) = DashMediaSource(dataSourceFactory, item.localConfiguration!!.uri, c)
    }

    private companion object {
        const val CENC = "urn:mpeg:cenc:2013"

        fun Element.elements(tag: String) =
            getElementsByTagNameNS("*", tag).let { nodes -> List(nodes.length) { nodes.item(it) as Element } }

        fun Element.number(name: String) = getAttribute(name).toIntOrNull() ?: 0
    }
}
