/*
 * Overrides the SDK's call path to print each request, its raw response and its converted response
 * to standard output, then returns the converted future as is.
 */
package io.ralnovan.sdk

import io.ralnovan.util.rest.{RestClient, RestRequest, RestResponse}

import scala.concurrent.Future

trait Debugger { self: SDK =>
  override protected def makeTheCall[T](req: RestRequest, converter: (RestResponse[String]) => RestResponse[T]): Future[RestResponse[T]] = {
    println(s"SDK DEBUG - $req")
    val resp: Future[RestResponse[String]] = RestClient.get(req)
    resp.map(r => println(s"SDK DEBUG - $r"))
    val conv = resp map converter
    conv.map(c => println(s"SDK DEBUG - $c"))
    conv
  }
}
