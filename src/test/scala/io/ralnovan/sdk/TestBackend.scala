package io.ralnovan.sdk

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Future}

/**
 * The back-end stand-in, started once per test JVM on a free port, and what a suite needs to sign
 * in to it.
 */
object TestBackend {
  val (clientId, clientSecret, user, password) = ("0b6f8a52-3c1e-4c5e-9a57-2f1d7e0c4b11", "test-secret", "tester", "tester-pass1")
  lazy val server: backend.Backend = backend.Backend.start(0, clientId, clientSecret, user, password)

  def request(user: String = user, password: String = password, secret: String = clientSecret,
              domain: String = "test.example"): SDK.AuthRequest =
    SDK.AuthRequest.construct(server.url, domain, clientId, secret, user, password)
}

/** A suite that signs in once to the stand-in. */
trait BackendSuite {
  implicit val ec: ExecutionContext = ExecutionContext.global

  def await[T](f: Future[T]): T = Await.result(f, 10.seconds)

  lazy val sdk: SDK = await(SDK.authenticate(TestBackend.request()))
}
