package io.ralnovan.sdk

import enumeratum.{Enum, EnumEntry, PlayJsonEnum}

sealed abstract class PatternAlgorithm(val name: String) extends EnumEntry

/** Usage and format descriptor for reading `PatternAlgorithm`s from
  * string-based formats (JSON)
  */
object PatternAlgorithm extends Enum[PatternAlgorithm] with PlayJsonEnum[PatternAlgorithm] {
  /** Matches on the sequence of values using the
    * Dynamic Time Warping algorithm
    */
  case object DTW extends PatternAlgorithm("DTW")
  /** Variant of `DTW` */
  case object DTWD extends PatternAlgorithm("DTWD")

  /**
   * A new case object must be listed here, or find and the JSON format will not recognise it.
   */
  val values = IndexedSeq(DTW, DTWD)

  /** Attempts to find a `PatternAlgorithm` by the given name
    *
    * @param in the given [[String]] to search by
    * @return Some only if there exists a case object whose name matches the
    *         given input `in` case-insensitively, with underscores removed
    */
  def find(in: String): Option[PatternAlgorithm] = {
    // Option(in) makes a null input return None instead of throwing; underscores are stripped
    // before matching, so "dtw_d" finds DTWD.
    Option(in).flatMap(s => PatternAlgorithm.withNameInsensitiveOption(s.replaceAll("_", "")))
  }
  
}
