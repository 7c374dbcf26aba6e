/*
 * Defines an abstract label carrying a scope and a UUID identity.
 */
package io.ralnovan.sdk

import java.util.UUID

trait LabelType {
  def scope: LabelTypeType

  def id: UUID
}
