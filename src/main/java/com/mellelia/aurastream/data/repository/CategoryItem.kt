/*
 * Plain immutable value holding a category's id, title and count.
 */
package com.mellelia.aurastream.data.repository

data class CategoryItem(val id: String, val title: String, val count: Int)
