package io.ralnovan.util

object ClassModifications {

  implicit class Namer(c: Class[_]) {
    /**
     * The plain name of a class: the last part of its name without package, outer classes or the
     * trailing "$" of a companion object, so Asset.getClass gives "Asset".
     */
    def simplerName: String = c.getName.split('.').last.split('$').filter(_.nonEmpty).last
  }
}
