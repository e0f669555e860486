/*
 * Suspend action returning whatever the holder's processor refresh call yields; the scope is
 * unused.
 */
package app.intent

import kotlinx.coroutines.CoroutineScope

class RefreshSession(val client: ProcessorHolder) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = client.processor.refresh()
}
