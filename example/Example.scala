package example

import io.ralnovan.sdk.SDK
import io.ralnovan.util.rest.RestClient

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Future}

/**
 * Signs in to a running back end (or its stand-in), adds two assets, finds one by name, moves it,
 * prints the asset list and count, and deletes one.
 * Arguments: URL CLIENT_ID CLIENT_SECRET USER PASSWORD
 */
object Example {
  implicit val ec: ExecutionContext = ExecutionContext.global

  def await[T](f: Future[T]): T = Await.result(f, 10.seconds)

  def main(args: Array[String]): Unit = {
    val Array(url, clientId, clientSecret, user, password) = args
    val sdk = await(SDK.authenticate(SDK.AuthRequest.construct(url, "example", clientId, clientSecret, user, password)))

    await(sdk.Asset.add("boiler", Some("hot water")))
    val chiller = await(sdk.Asset.add("chiller", Some("cold water"))).body.get
    val found = await(sdk.Asset.find("boil")).head
    await(sdk.Asset.move(found.id, 59.91, 10.75))

    await(sdk.Asset.get()).foreach(a => println(s"${a.id} ${a.name} ${a.description.getOrElse("")} ${a.location.getOrElse("")}"))
    println(s"${await(sdk.Asset.count()).map(_.count).getOrElse(0L)} assets")

    await(sdk.Asset.delete(chiller.id))
    println(s"deleted ${chiller.name}; left: ${await(sdk.Asset.get()).map(_.name).mkString(", ")}")
    RestClient.close()
    sys.exit(0)
  }
}
