/*
 * Bundles a REST call's status code, optional message, size, duration and originating request.
 */
package io.ralnovan.sdk

import io.ralnovan.util.rest.RestRequest

import scala.concurrent.duration.Duration

final case class Status(
  code: Int,
  message: Option[String],
  size: Int,
  duration: Duration,
  request: RestRequest
)
