/*
 * Describes a collection category with an optional name and count, a type code, and a mutable
 * selection flag.
 */
package zenmemex.phonelawyer.allbean

data class CollectionType(
    val name: String?,
    val count: Int?,
    val type: Int,
    /**
     * 用于手动控制选中状态
     */
    var select: Boolean
)
