/*
 * Enumerates two label scopes, Node and Tree, with Play JSON support and lookup by name.
 */
package io.ralnovan.sdk

import enumeratum._

sealed abstract class LabelTypeType(val name: String) extends EnumEntry

object LabelTypeType extends Enum[LabelTypeType] with PlayJsonEnum[LabelTypeType] {
  case object Node extends LabelTypeType("Node")
  case object Tree extends LabelTypeType("Tree")
  val values = IndexedSeq(Node, Tree)

  /**
   * Option(in) turns a null input into None rather than failing; matching ignores case, so "tree"
   * yields Some(Tree).
   */
  def find(in: String): Option[LabelTypeType] = Option(in).flatMap(withNameInsensitiveOption)
}
