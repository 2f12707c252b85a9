/*
 * Holds an article's id, titleCn, brief and its JournalModel as one immutable value.
 */
package zenmemex.phonelawyer.allbean

data class Article(
    val id: String,
    val titleCn: String,
    val brief: String,
    val journalModel: JournalModel
)
