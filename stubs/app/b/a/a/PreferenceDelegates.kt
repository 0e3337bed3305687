// Stand-in for the preferences-delegate library the app was built with (not served by any registry):
// an open base class owning a SharedPreferences file, and property delegates that read a key (its
// default when absent) and write it on assignment. Only the members the app calls (Preferences.kt).
package b.a.a

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class c_2(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}

fun a(key: String, default: Boolean): ReadWriteProperty<c_2, Boolean> = object : ReadWriteProperty<c_2, Boolean> {
    override fun getValue(thisRef: c_2, property: KProperty<*>) = thisRef.sharedPreferences.getBoolean(key, default)

    override fun setValue(thisRef: c_2, property: KProperty<*>, value: Boolean) =
        thisRef.sharedPreferences.edit().putBoolean(key, value).apply()
}

fun a(key: String, default: Long): ReadWriteProperty<c_2, Long> = object : ReadWriteProperty<c_2, Long> {
    override fun getValue(thisRef: c_2, property: KProperty<*>) = thisRef.sharedPreferences.getLong(key, default)

    override fun setValue(thisRef: c_2, property: KProperty<*>, value: Long) =
        thisRef.sharedPreferences.edit().putLong(key, value).apply()
}
