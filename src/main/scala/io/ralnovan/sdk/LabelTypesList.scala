package io.ralnovan.sdk

/**
  * A list of label types, exposed as `data`.
  */
trait LabelTypesList[T] {
  def data: Seq[T]
}
