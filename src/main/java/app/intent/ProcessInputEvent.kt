/*
 * Packages a URI and an input event as a suspend action that forwards both to the holder's
 * processor when invoked; the scope is ignored.
 */
package app.intent

import android.net.Uri
import android.view.InputEvent

import kotlinx.coroutines.CoroutineScope

class ProcessInputEvent(
    val client: ProcessorHolder, val uri: Uri, val event: InputEvent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        client.processor.processInputEvent(uri, event)
    }
}
