/*
 * Room converter that stores a string list as one comma-joined column and reads it back.
 */
package com.lansabex.brity.drive.data.upload

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun toCategories(value: String?): ArrayList<String> {
        return if(value.isNullOrEmpty()) arrayListOf()
        else value.split(",").filter { it.isNotEmpty() } as ArrayList
    }

    @TypeConverter
    fun toString(categories: ArrayList<String>): String {
        var result = ""
        // Each item gets a trailing comma, so [a, b] is stored as "a,b,"; reading drops the empty
        // last piece.
        categories.forEach { category ->
            result += "$category,"
        }
        return result
    }
}
