/*
 * Stores one of several unrelated pairs of values, with the integer type field telling which pair
 * a constructor stored: type 1 holds color and position arrays, type 0 a work database and its
 * adapter, type 2 an edit text and its watcher, type 4 a map of holder records plus an array of
 * holders, and type 5 a solver row. The record methods cast storage or holder to the type 4 layout
 * without checking type, and getDependentIds casts to the type 0 layout, so each works only on its
 * matching kind.
 */
package app.storage2

import android.content.Context
import android.text.TextWatcher
import android.widget.EditText
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import animation.ItemInfo
import collection.IndexedMap
import collection.LongIndexedArray
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import recycler.HolderRecord
import recycler.ItemHolder
import solver.Row
import solver.Variable
import sql.SqlQuery
import textinput.EditTextWatcher
import textinput.SpanEditableFactory
import java.io.File

/**
 * Holds two values whose meaning depends on [type]; each constructor sets its own kind.
 */
class TypedHolder {

  @JvmField
  val type: Int

  @JvmField
  val holder : Any?

  @JvmField
  var storage : Any?

  constructor(colors: ArrayList<Int>, positions: ArrayList<Float>) {
    this.type = 1
    val size = colors.size
    this.storage = IntArray(size)
    this.holder = FloatArray(size)
    // Copies both lists by index, so positions must have at least colors.size entries or
    // positions[i] throws.
    for (i in 0 until size) {
      (storage as IntArray)[i] = colors[i]
      (holder as FloatArray)[i] = positions[i]
    }
  }

  constructor(db: WorkDatabase_Impl) {
    this.type = 0
    this.storage = db
    val adapter = DatabaseAdapter(db, 0)
    this.holder = adapter
  }

  constructor(startColor: Int, endColor: Int) {
    this.type = 1
    this.storage = intArrayOf(startColor, endColor)
    // Two colors sit at positions 0 and 1; the three-color constructor adds a center stop at 0.5.
    this.holder = floatArrayOf(0.0f, 1.0f)
  }

  constructor(startColor: Int, centerColor: Int, endColor: Int) {
    this.type = 1
    this.storage = intArrayOf(startColor, centerColor, endColor)
    this.holder = floatArrayOf(0.0f, 0.5f, 1.0f)
  }

  constructor(v: EditText) {
    this.type = 2
    this.storage = v
    this.holder = EditTextWatcher(v)
    val textWatcher = holder as TextWatcher
    v.addTextChangedListener(textWatcher)
    // Double-checked locking creates the shared factory once; the second null check keeps two
    // threads that both passed the first check from each installing a factory.
    if (SpanEditableFactory.instance == null) {
      synchronized(SpanEditableFactory.LOCK) {
        if (SpanEditableFactory.instance == null) {
          val factory = SpanEditableFactory()
          try {
            SpanEditableFactory.watcherClass = Class.forName(
                "android.text.DynamicLayout\$ChangeWatcher", false,
                SpanEditableFactory::class.java.classLoader)
          } catch (t: Throwable) {
            // the watcher class stays unset when it cannot be loaded
          }
          SpanEditableFactory.instance = factory
        }
      }
    }
    // Every EditText wrapped this way gets the same factory instance.
    v.setEditableFactory(SpanEditableFactory.instance)
  }

  constructor() {
    this.type = 4
    this.storage = IndexedMap<ItemHolder, HolderRecord?>()
    this.holder = LongIndexedArray<ItemHolder>()
  }
  constructor(config: Row){
    this.type = 5
    this.storage = null
    this.holder = config

  }

  fun putPostAction(updateSession: ItemHolder,
                    action: ItemInfo) {
    val orCreateFlags = run {
      val map = storage as IndexedMap<ItemHolder, HolderRecord?>
      var m: HolderRecord
      // A missing holder gets a pooled record from HolderRecord.obtain, so this method never
      // leaves a null value in the map.
      val existing = map.getOrDefault(updateSession, null) as HolderRecord?
      if (existing == null) {
        m = HolderRecord.obtain()
        map.put(updateSession, m)
      }else
        m = existing
      m }
    orCreateFlags.postInfo = action
    // The OR keeps the other bits, so flags 4 become 12.
    orCreateFlags.flags = orCreateFlags.flags or 8
  }


  fun clearEntryFlag(itemHolder: ItemHolder) {

    // A holder with no record is a no-op; otherwise only bit 1 is cleared.
    val record = (storage as IndexedMap<ItemHolder, HolderRecord?>).getOrDefault(itemHolder, null) as HolderRecord?
    if (record == null) return
    val flags = record.flags.and(1.inv())
    record.flags = flags

  }
  fun removeEntry(itemHolder: ItemHolder) {
    val entries = holder as LongIndexedArray<ItemHolder>
    // Scans from the end and marks only the first identical (===) match as DELETED. It sets
    // garbage so compaction can happen later rather than shifting entries now.
    var i = entries.size() - 1
    while (i >= 0) {
      if (itemHolder === entries.valueAt(i)) {
        val values = entries.values
        if (values[i] !== LongIndexedArray.DELETED) {
          values[i] = LongIndexedArray.DELETED
          entries.garbage = true
        }
        break
      }
      --i
    }
    // The removed record is reset before it goes back to the pool, so a later obtain starts clean.
    val record = (storage as IndexedMap<ItemHolder, HolderRecord?>).remove(itemHolder)
    if (record != null) {
      record.flags = 0
      record.preInfo = null
      record.postInfo = null
      HolderRecord.pool.release(record)
    }
  }

  // flag 4 takes the pre info, flag 8 the post info
  fun removeFlaggedAction(
      updateSession: ItemHolder, flag: Int): ItemInfo? {
    val map = storage as IndexedMap<ItemHolder, HolderRecord?>
    val index = map.indexOfKey(updateSession)
    if (index < 0) {
    return null
    } else {
      val orCreateFlags = map.valueAt(index) as HolderRecord?
      if (orCreateFlags == null) {
        return null
      } else {
        val flags = orCreateFlags.flags
        // Returns null when the bit is not set, so a second call with the same flag yields
        // nothing.
        if (flags.and(flag) == 0) {
          return null
        } else {
          val newFlags = flags.and(flag.inv())
          orCreateFlags.flags = newFlags
          val value = if (flag == 4) orCreateFlags.preInfo else if (flag == 8) orCreateFlags.postInfo else throw IllegalArgumentException("Must provide flag PRE or POST".toString())
          // 12 is bits 4 and 8 together. With flags 9, clearing 8 leaves 1, and 1 and 12 is 0, so
          // the record is pooled even though bit 1 was set. With flags 13, clearing 8 leaves 5,
          // which still holds 4, so the record stays.
          if (newFlags.and(12) == 0) {
            map.removeAt(index)
            orCreateFlags.flags = 0
            orCreateFlags.preInfo = null
            orCreateFlags.postInfo = null
            HolderRecord.pool.release(orCreateFlags)
          }

          // The value was read before the reset, so clearing preInfo and postInfo does not affect
          // it.
          return value
        }
      }
    }
  }

  fun getDependentIds(prerequisiteId: String?): ArrayList<String?> {
    val query = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
    if (prerequisiteId == null) {
      query.bindNull(1)
    } else {
      query.bindString(1, prerequisiteId)
    }
    val db: WorkDatabase = storage as WorkDatabase_Impl
    db.b()
    val cursor = db.m(query)
    try {
      // The list is presized from the cursor count, and null column values stay as null entries.
      val list = ArrayList<String?>(cursor.count)
      while (cursor.moveToNext()) {
        list.add(if (cursor.isNull(0)) null else cursor.getString(0))
      }
      return list
    } finally {
      // The finally block closes the cursor and releases the query even when reading throws.
      cursor.close()
      query.release()
    }
  }

  override fun toString(): String {
    when (type) {
      5 -> {
        val variable = storage as Variable?
        var s = "[ "

        if (variable != null) {
          // Appends indices 0 through 8, which is nine values, so strengthVector must hold at
          // least nine entries.
          for (i in 0..8) {
            s = s + (storage as Variable).strengthVector[i] + " "
          }
        }
        return "${s}] ${storage}"
      }
    }
    return super.toString()
  }
}
