package app.logging

import android.content.Context
import java.io.File
import app.analytics.ErrorCodeException
import app.analytics.HttpStatusException
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * The file of events that could not be sent, kept for a later replay; every access holds [mutex].
 */
class FailedEventStore {

  @JvmField
  val mutex : Mutex

  @JvmField
  var storeFile : File

  constructor(context: Context, fileName: String) {
    this.storeFile = File(context.filesDir, fileName)
    // The file lives under filesDir and is not created until the first write.
    this.mutex = Mutex()  }


  /**
   * Reads under the same mutex as saveEvents and deleteEvents, so these never overlap.
   */
  suspend fun loadEvents(): List<Map<String, Any?>> = mutex.withLock { readFromFile() }

  /**
   * Deleting a missing file does nothing.
   */
  suspend fun deleteEvents() = mutex.withLock {
    val file = storeFile
    if (file.exists()) file.delete()
  }
  /**
   * readFromFile and writeToFile take no lock themselves, so callers outside this class must hold
   * mutex.
   */
  fun readFromFile(): List<Map<String, Any?>> {
    val file = storeFile
    if (!file.exists()) return emptyList()
    val contentResult = runCatching { file.reader().use { it.readText() } }
    val content = contentResult.getOrDefault("")
    // A missing, unreadable or blank file reads as an empty list. Malformed JSON also gives an
    // empty list.
    if (content.isBlank()) return emptyList()
    return runCatching {
      val array = JSONArray(content)
      buildList<Map<String, Any?>>(array.length()) {
        for (i in 0 until array.length()) {
          // getJSONObject throws on an entry that is not an object, which drops the whole list,
          // not just that entry.
          val obj = array.getJSONObject(i)
          val map = LinkedHashMap<String, Any?>()
          for (key in obj.keys()) {
            val value = obj.get(key)
            // Stored JSON nulls come back as Kotlin null, mirroring writeToFile.
            map[key] = if (value == JSONObject.NULL) null else value
          }
          add(map)
        }
      }
    }.getOrDefault(emptyList())
  }

  suspend fun saveEvents(values: List<Map<String, Any?>>) = mutex.withLock {
    // Keeps the last 500 entries. For example, 620 entries drop the first 120.
    val trimmed = if (values.size > 500) values.takeLast(500) else values
    writeToFile(trimmed)
  }

  fun writeToFile(values: List<Map<String, Any?>>) {
    val file = storeFile
    // An empty list deletes the file. readFromFile returns an empty list for a missing file too.
    if (values.isEmpty()) {
      if (file.exists()) file.delete()
      return
    }
    val array = JSONArray()
    values.forEach { row ->
      val obj = JSONObject()
      // Kotlin null is stored as JSONObject.NULL, because put with null would remove the key.
      row.forEach { (key, value) -> obj.put(key, value ?: JSONObject.NULL) }
      array.put(obj)
    }
    // writeText replaces the whole file on every save.
    file.writeText(array.toString())
  }
}

/**
 * A failure that a later attempt may get past: the network failed, or the service could not be
 * reached behind its gateway (HTTP 502, 503, 504).
 */
fun isConnectivityError(error: Throwable): Boolean =
  generateSequence(error) { it.cause }.any {
    // Walks the whole cause chain, so a wrapped IOException or a 502 to 504 status still counts. A
    // null code is never in range.
    it is IOException || (if (it is HttpStatusException) it.statusCode else (it as? ErrorCodeException)?.code) in 502..504
  }
