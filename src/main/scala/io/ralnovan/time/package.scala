package io.ralnovan

import org.joda.time.{Duration, Period}

package object time {

  implicit class PeriodExtensions(p: Period) {
    /**
     * The longest span the period can cover: a year counts as 366 days and a month as 31.
     */
    def toMaxDuration: Duration =
      p.withYears(0).withMonths(0).toStandardDuration.plus(Duration.standardDays(p.getYears * 366L + p.getMonths * 31L))
  }
}
