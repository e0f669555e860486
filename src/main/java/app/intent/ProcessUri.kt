/*
 * Suspend action that passes its URI to the holder's processor when invoked; the scope is ignored.
 */
package app.intent

import android.net.Uri

import kotlinx.coroutines.CoroutineScope

class ProcessUri(val client: ProcessorHolder, val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        client.processor.processUri(uri)
    }
}
