/*
 * Names UUID as TenantId; as a type alias it is fully interchangeable with UUID.
 */
package io.ralnovan

import java.util.UUID

package object tenant {
  type TenantId = UUID
}
