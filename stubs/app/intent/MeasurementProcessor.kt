// Stand-in for the device's ad-measurement service.
package app.intent

import android.net.Uri
import android.view.InputEvent

/** Keeps the sources and triggers it is given; refresh() counts them. */
class MeasurementProcessor {
    @JvmField
    val sources = ArrayList<Pair<Uri, InputEvent>>()
    @JvmField
    val triggers = ArrayList<Uri>()

    fun processInputEvent(uri: Uri, event: InputEvent) {
        sources.add(Pair(uri, event))
    }

    fun processUri(uri: Uri) {
        triggers.add(uri)
    }

    fun refresh(): Int = sources.size + triggers.size
}
