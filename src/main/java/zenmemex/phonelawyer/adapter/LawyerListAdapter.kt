/*
 * Splits a semicolon-separated string into TagEntity objects, one per piece in order; for example
 * "a;b" gives two tags.
 */
package zenmemex.phonelawyer.adapter

import zenmemex.phonelawyer.allbean.TagEntity

fun parseTags(tags: String): List<TagEntity> {
    val tagList = mutableListOf<TagEntity>()
    val tagsSplit = tags.split(";")
    for (item in tagsSplit.indices.asSequence().map { tagsSplit[it] }) {
        tagList.add(TagEntity(item))
    }
    return tagList
}
