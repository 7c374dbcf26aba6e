package io.ralnovan.util

package object string {

  implicit class StringExtensions(s: String) {
    /**
     * None for null, empty or blank text, else Some of the text.
     */
    def notBlank: Option[String] = Option(s).filter(_.trim.nonEmpty)
  }
}
