package io.ralnovan.sdk

import com.github.benmanes.caffeine.cache.Cache
import io.ralnovan.util.rest.{RestRequest, RestResponse}

import scala.compat.java8.FunctionConverters._
import scala.concurrent.Future

trait Memoizer { self: SDK =>

  /**
   * Supplied by SDK. Shared by every memoized GET on that instance.
   */
  def dict: Cache[String, Future[RestResponse[Any]]]

  /**
   * Returns the cached future for this request's cache key, and makes the call only on a miss.
   */
  def memoize[T](req: RestRequest, converter: Converter[T]): Future[RestResponse[T]] = {

    // Runs only on a cache miss. The result is widened to Any because one cache holds responses of
    // every type.
    def realRequest = asJavaFunction { _: String =>
      makeTheCall(req, converter) map (_.asInstanceOf[RestResponse[Any]])
    }

    // A failed call, such as a timeout, is dropped from the cache once it fails, so the next call
    // for its key asks again.
    def cached = {
      val f = dict.get(req.cacheKey, realRequest)
      f.failed.foreach(_ => dict.asMap.remove(req.cacheKey, f))
      f
    }

    cached.recoverWith {
      // A cached 404 (a future failed with its SDKException) is not trusted. The entry is dropped
      // and the request is issued once more. That second result is returned whatever its status,
      // and cached only if it succeeds.
      case SDK.SDKException(_, hit) if hit.status == 404 =>
        // invalidate the cache entry
        dict.invalidate(req.cacheKey)
        // perform the request again and cache it
        cached
    } map (_.asInstanceOf[RestResponse[T]])
  }
}
