/*
 * Wraps the tenant, user and group endpoints of a remote security service as calls that return
 * Futures, and sends every request through the SDK instance given to the constructor. Each call
 * turns its arguments into string form parameters, picks a path and an HTTP verb, and hands a JSON
 * decoder to that SDK. Read calls turn a missing body into None, an empty list or a default value.
 * Most write calls turn a missing body into a failed Future, so a successful Future always carries
 * a decoded object. The implicit ExecutionContext runs every map and flatMap that unwraps a
 * response.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.role.RoleType
import io.ralnovan.sdk.SDK.MessageResponse
import io.ralnovan.util.rest.{RestClient, RestResponse}

import scala.concurrent.{ExecutionContext, Future}

/**
 * sdk performs every request. The three nested objects only build paths and parameters and all
 * reuse this one instance, so its settings apply to each of them.
 */
final class SecuritySDK(val sdk: SDK, private val id: UUID = UUID.randomUUID())(implicit executionContext: ExecutionContext) {

  // drops the pairs whose value is None
  private def keepNonOptional(items: (String, Option[String])*): Seq[(String, String)] = items.map(x => x._2.map(y => (x._1, y))).flatten

  private def failureResponseConv: (RestResponse[String]) => RestResponse[MessageResponse] = RestClient.convertJsonBodyTo[MessageResponse](_)

  object Tenants {

    /**
     * Decodes the raw string body straight into a Tenant. This is used for single-tenant reads.
     */
    private def tenantConv: (RestResponse[String]) => RestResponse[Tenant] = RestClient.convertJsonBodyTo[Tenant](_)
    /**
     * The list endpoint wraps tenants in a TenantList. This decodes that wrapper, replaces the
     * body with its data field and keeps the rest of the response, so callers get a plain Seq.
     */
    private def tenantListConv: (RestResponse[String]) => RestResponse[Seq[Tenant]] = (r) => {
      val resp = RestClient.convertJsonBodyTo[TenantList](r)
      resp.copy(response = resp.response.copy(body = resp.response.body.map(_.data)))
    }

    def all(): Future[Seq[Tenant]] =
      // A response with no decodable body gives an empty Seq instead of a failure, so an empty
      // result and a missing body look the same.
      sdk.doGet("tenants/all", Seq(), tenantListConv) map { _ getOrElse Seq() }

    def get(id: UUID): Future[Option[Tenant]] =
      // A missing body maps to None, so an unknown id is not an error here.
      sdk.doGet(s"tenants/$id", Seq(), tenantConv)

    def add(name: String, description: Option[String], secret: String, domains: Set[String], redirectUris: Option[Set[String]] = None): Future[Tenant] = {
      // Required values are wrapped with Option(...), so only a null one is dropped, while
      // optional ones are dropped when None. For example, domains Set("a.com","b.com") becomes
      // "domains" -> "a.com,b.com" in the Set's iteration order. An empty set still sends an empty
      // string. redirectUris None leaves that key out.
      val params = keepNonOptional(
        "name" -> Option(name), "description" -> description, "secret" -> Option(secret), "domains" -> Option(domains.mkString(",")), "redirectUris" -> redirectUris.map(_.mkString(","))
      )
      (sdk.doPost[Tenant](s"tenants", params)(Tenant._json) flatMap { resp =>
        // A missing body becomes a failed Future carrying a fixed message, so the caller gets no
        // detail from the server.
        resp.body match {
          case None =>
            Future.failed(new Exception("tenant could not be created"))
          case Some(tenant) =>
            Future.successful(tenant)
        }
      })
    }

    /**
     * Sends only name, description and secret. Domains and redirect URIs are changed through the
     * calls below.
     */
    def update(id: UUID, name: String, description: Option[String], secret: String): Future[Tenant] = {
      val params = keepNonOptional(
        "name" -> Option(name), "description" -> description, "secret" -> Option(secret)
      )
      (sdk.doPut[Tenant](s"tenants/$id", params)(Tenant._json) flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("tenant could not be updated"))
          case Some(tenant) =>
            Future.successful(tenant)
        }
      })
    }

    /**
     * addDomain and removeDomain share the path tenants/id/domain and differ only in verb: PUT
     * adds and DELETE removes. Both return the tenant from the response body.
     */
    def addDomain(id: UUID, domain: String): Future[Tenant] = {
      val params = keepNonOptional("domain"-> Option(domain))
      (sdk.doPut[Tenant](s"tenants/$id/domain", params)(Tenant._json) flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("tenant could not be updated"))
          case Some(tenant) =>
            Future.successful(tenant)
        }
      })
    }

    def removeDomain(id: UUID, domain: String): Future[Tenant] = {
      val params = keepNonOptional("domain"-> Option(domain))
      (sdk.doDelete[Tenant](s"tenants/$id/domain", params)(Tenant._json) flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("tenant could not be updated"))
          case Some(tenant) =>
            Future.successful(tenant)
        }
      })
    }

    /**
     * Follows the same PUT and DELETE pairing as the domain calls, on tenants/id/redirect with a
     * "url" parameter.
     */
    def addRedirectUrl(id: UUID, url: String): Future[Tenant] = {
      val params = keepNonOptional("url" -> Option(url))
      (sdk.doPut[Tenant](s"tenants/$id/redirect", params)(Tenant._json) flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("tenant could not be updated"))
          case Some(tenant) =>
            Future.successful(tenant)
        }
      })
    }

    def removeRedirectUrl(id: UUID, url: String): Future[Tenant] = {
      val params = keepNonOptional("url" -> Option(url))
      (sdk.doDelete[Tenant](s"tenants/$id/redirect", params)(Tenant._json) flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("tenant could not be updated"))
          case Some(tenant) =>
            Future.successful(tenant)
        }
      })
    }
  }

  object Users {

    /**
     * Decoders passed to doGet. They turn the raw string response into typed bodies.
     */
    private def userConv: (RestResponse[String]) => RestResponse[User] = RestClient.convertJsonBodyTo[User](_)
    private def userListConv: (RestResponse[String]) => RestResponse[Seq[User]] = (r) => {
      val resp = RestClient.convertJsonBodyTo[UserList](r)
      resp.copy(response = resp.response.copy(body = resp.response.body.map(_.data)))
    }
    /**
     * Decodes the result of checking a single address against a user's rules.
     */
    private def ipAllowedConv: (RestResponse[String]) => RestResponse[IpAllowed] = RestClient.convertJsonBodyTo[IpAllowed](_)

    def all(): Future[Seq[User]] =
      sdk.doGet("users/all", Seq(), userListConv) map { _ getOrElse Seq() }

    def get(username: String): Future[Option[User]] =
      sdk.doGet(s"users/$username", Seq(), userConv)

    /**
     * Sends the candidate password with PUT and returns the service's message. A missing body
     * fails the Future.
     */
    def acceptablePassword(password: String): Future[MessageResponse] = {
      val params = keepNonOptional("password" -> Option(password))
      (sdk.doPut[MessageResponse](s"users/acceptable/password", params)(MessageResponse._json) flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("password could not be validated"))
          case Some(msg) =>
            Future.successful(msg)
        }
      })
    }

    def add(username: String, password: String, email: String, fullname: String): Future[User] = {
      val params = keepNonOptional(
        "username" -> Option(username), "password" -> Option(password), "email" -> Option(email), "fullname" -> Option(fullname)
      )
      (sdk.doPost[User](s"users", params)(User._json) map {
        // This map only prints the raw response to standard output and passes it on unchanged. The
        // flatMap after it does the unwrapping.
        r =>
          println(s"User - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("user could not be created"))
          case Some(user) =>
            Future.successful(user)
        }
      })
    }

    def verifyPassword(username: String, password: String) : Future[MessageResponse] =
      // Builds the parameter list directly instead of through keepNonOptional. A missing body
      // fails with a generic message.
      sdk.doPost(s"users/$username/verify", Seq("password" -> password))(MessageResponse._json) flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("No response body"))
          case Some(user) =>
            Future.successful(user)
        }
      }

    def update(username: String, password: Option[String], email: String, fullname: String): Future[User] = {
      // changedPassword is always sent: "true" when password is Some and "false" when it is None.
      // The password key itself is dropped when None.
      val params = keepNonOptional(
        "username" -> Option(username), "password" -> password, "email" -> Option(email), "fullname" -> Option(fullname), "changedPassword" -> Some(password.isDefined.toString())
      )
      (sdk.doPut[User](s"users/$username", params)(User._json) map {
        r =>
          println(s"User - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("user could not be updated"))
          case Some(user) =>
            Future.successful(user)
        }
      })
    }

    /**
     * Decodes the DELETE response here with parseJson instead of passing a decoder in. It returns
     * the body as an Option, so a missing body is None, not a failure.
     */
    def delete(id: UUID): Future[Option[MessageResponse]] =
      sdk.doDelete(s"users/$id") map {
        RestClient.parseJson[MessageResponse](_)
      } map { _.body }

    def changePassword(username: String, password: String): Future[User] = {
      val params = keepNonOptional("password" -> Option(password))
      (sdk.doPut[User](s"users/$username/set-password", params)(User._json) map {
        r =>
          println(s"User - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("user password could not be updated"))
          case Some(user) =>
            Future.successful(user)
        }
      })
    }

    /**
     * Adds a rule with POST on users/name/rules. removeFirewallRule sends the same path and
     * ipRange key with DELETE.
     */
    def addFirewallRule(username: String, ipRange: String): Future[User] = {
      val params = keepNonOptional("ipRange" -> Option(ipRange))
      (sdk.doPost[User](s"users/$username/rules", params)(User._json) map {
        r =>
          println(s"User - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("user password could not be updated"))
          case Some(user) =>
            Future.successful(user)
        }
      })
    }

    def removeFirewallRule(username: String, ipRange: String): Future[User] = {
      val params = keepNonOptional("ipRange" -> Option(ipRange))
      (sdk.doDelete[User](s"users/$username/rules", params)(User._json) map {
        r =>
          println(s"User - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("user password could not be updated"))
          case Some(user) =>
            Future.successful(user)
        }
      })
    }

    def checkAddress(username: String, ipAddress: String): Future[IpAllowed] =
      // With no body, this falls back to IpAllowed(ipAddress, username, false), built locally. A
      // failed lookup therefore looks the same as a denied address.
      sdk.doGet(s"users/$username/rules/$ipAddress/check", Seq(), ipAllowedConv) map {
        _ getOrElse IpAllowed(ipAddress, username, false) }

    def join(username: String, groups: Seq[UUID]): Future[User] = {
      // Option(groups) drops the key only for a null Seq. For example, Seq(a, b) becomes "ids" ->
      // "a,b" with each UUID in string form, and an empty Seq still sends an empty string.
      val params = keepNonOptional("ids" -> Option(groups).map(_.map(_.toString).mkString(",")))
      (sdk.doPost[User](s"users/$username/join", params)(User._json) map {
        r =>
          println(s"User - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("user could not join groups"))
          case Some(user) =>
            Future.successful(user)
        }
      })
    }

    /**
     * Mirrors join on the leave path. Both use POST and return the user from the response.
     */
    def leave(username: String, groups: Seq[UUID]): Future[User] = {
      val params = keepNonOptional("ids" -> Option(groups).map(_.map(_.toString).mkString(",")))
      (sdk.doPost[User](s"users/$username/leave", params)(User._json) map {
        r =>
          println(s"User - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("user could not leave groups"))
          case Some(user) =>
            Future.successful(user)
        }
      })
    }

    def joinTenant(username: String, id: UUID, roles: Option[Set[RoleType]] = None): Future[Option[MessageResponse]] = {
      // roles None leaves the key out, and Some of an empty set sends an empty string. The result
      // is the optional body, so a missing body gives None instead of a failed Future.
      val params = keepNonOptional("tenant" -> Option(id.toString), "roles" -> roles.map(_.map(_.toString).mkString(",")))
      sdk.doPut[MessageResponse](s"users/$username/tenant", params)(MessageResponse._json) map { _.body }
    }
  }

  object Groups {

    private def groupConv: (RestResponse[String]) => RestResponse[Group] = RestClient.convertJsonBodyTo[Group](_)
    private def groupListConv: (RestResponse[String]) => RestResponse[Seq[Group]] = (r) => {
      val resp = RestClient.convertJsonBodyTo[GroupList](r)
      resp.copy(response = resp.response.copy(body = resp.response.body.map(_.data)))
    }
    /**
     * Unwraps the role metadata list in the same way groupListConv unwraps groups.
     */
    private def roleMetadataListConv: (RestResponse[String]) => RestResponse[Seq[RoleMetadata]] = (r) => {
      val resp = RestClient.convertJsonBodyTo[RoleMetadataList](r)
      resp.copy(response = resp.response.copy(body = resp.response.body.map(_.data)))
    }

    def all(tenantOnly: Boolean = false): Future[Seq[Group]] =
      // tenantOnly adds the parameter only when true. False sends no parameter at all rather than
      // "false".
      sdk.doGet("groups/all", (if (tenantOnly) { Seq("tenantOnly" -> "true") } else { Seq() }), groupListConv) map { _ getOrElse Seq() }

    def get(id: UUID): Future[Option[Group]] =
      sdk.doGet(s"groups/$id", Seq(), groupConv)

    def delete(id: UUID): Future[Option[MessageResponse]] =
      sdk.doDelete(s"groups/$id") map {
        RestClient.parseJson[MessageResponse](_)
      } map { _.body }

    def add(name: String, roles: Set[RoleType]): Future[Group] = {
      // Each role is written with its toString and joined by commas. An empty set still sends the
      // key with an empty string.
      val params = keepNonOptional("name" -> Option(name), "roles" -> Option(roles.mkString(",")))
      (sdk.doPost[Group](s"groups", params)(Group._json) map {
        r =>
          println(s"Group - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("group could not be created"))
          case Some(group) =>
            Future.successful(group)
        }
      })
    }

    def rename(id: UUID, name: String): Future[Group] = {
      val params = keepNonOptional("name" -> Option(name))
      (sdk.doPut[Group](s"groups/$id/rename", params)(Group._json) map {
        r =>
          println(s"Group - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("group could not be updated"))
          case Some(group) =>
            Future.successful(group)
        }
      })
    }

    /**
     * addRoles and removeRoles share groups/id/roles: PUT adds and DELETE removes. Both send the
     * roles in the same comma-joined form.
     */
    def addRoles(id: UUID, roles: Set[RoleType]): Future[Group] = {
      val params = keepNonOptional("roles" -> Option(roles.mkString(",")))
      (sdk.doPut[Group](s"groups/$id/roles", params)(Group._json) map {
        r =>
          println(s"Group - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("group could not be updated with roles"))
          case Some(group) =>
            Future.successful(group)
        }
      })
    }

    def removeRoles(id: UUID, roles: Set[RoleType]): Future[Group] = {
      val params = keepNonOptional("roles" -> Option(roles.mkString(",")))
      (sdk.doDelete[Group](s"groups/$id/roles", params)(Group._json) map {
        r =>
          println(s"Group - $r")
          r
      } flatMap { resp =>
        resp.body match {
          case None =>
            Future.failed(new Exception("group could not be updated with roles"))
          case Some(group) =>
            Future.successful(group)
        }
      })
    }

    def forUser(username: String, tenantOnly: Boolean = false): Future[Seq[Group]] =
      // Here the tenantOnly flag goes into the path as a query string, not into the parameter Seq
      // that all() uses.
      sdk.doGet(s"groups/foruser/$username" + (if (tenantOnly) "?tenantOnly=true" else ""), Seq(), groupListConv) map { _ getOrElse Seq() }

    def rolesMetadata: Future[Seq[RoleMetadata]] =
      // A missing body gives an empty Seq.
      sdk.doGet("groups/role/metadata", Seq(), roleMetadataListConv) map { _ getOrElse Seq() }
  }

}
