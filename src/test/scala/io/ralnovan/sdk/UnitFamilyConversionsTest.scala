/*
 * Tests the unit-family conversion model against a JSON catalogue of conversions for each family.
 * The catalogue is parsed once into a UnitFamilyConversionsList, and each test picks one family
 * from it by name. findConversion is expected to return the chain of ConversionExpression steps
 * leading from a source unit to a target unit. combine is expected to nest such a chain into one
 * expression. convert is expected to evaluate the chain on a BigDecimal and fill a per-source map
 * that conversionExpressions exposes. Routes of several hops are tested on copies of the energy
 * family with an extra watt-day conversion, so the shared parsed catalogue is never altered.
 */
package io.ralnovan.sdk

import io.ralnovan.expressions.ConversionExpression
import org.scalatest.FunSuite
import org.scalatest.Matchers._
import play.api.libs.json.Json
import scala.util.Success

class UnitFamilyConversionsTest extends FunSuite {
  /**
   * reads yields a JsResult, and get throws when the JSON does not match the format. A broken
   * TestData.json therefore fails whichever test first touches jObj, not the construction of the
   * suite. Because the val is lazy, the parse happens once, on that first use, and every test then
   * shares the result.
   */
  lazy val jObj = UnitFamilyConversionsList.oFormat.reads(Json.parse(TestData.json)).get

  // Covers four outcomes of findConversion: a one-step route, a two-step route through an
  // intermediate unit, a six-step route through an added conversion, and a failure when no route
  // exists.
  test("testFindConversion") {
    // Collects the family field of every parsed entry. The checks below test membership only, so
    // order, duplicates and extra families would not fail them. They name all seven families in
    // TestData, which confirms that parsing dropped none.
    val families = jObj.data.map(_.family)
    families should contain("counting")
    families should contain("volume")
    families should contain("rop")
    families should contain("temperature")
    families should contain("volume-rate")
    families should contain("power")
    families should contain("energy")

    // head would throw on an empty result, but the contain check above has already proved that a
    // counting entry exists.
    val counting = jObj.data.filter(_.family == "counting").head
    // The first argument is a list of units rather than a single unit, and here it holds only the
    // start unit. The data has a direct counter-to-ticker entry with the expression "value", so
    // the route is one step long.
    counting.findConversion(List("counter"), "ticker") should be (Success(List(ConversionExpression("value"))))
    // The reverse direction also comes out as one step, because TestData lists ticker-to-counter
    // as a separate entry of its own.
    counting.findConversion(List("ticker"), "counter") should be (Success(List(ConversionExpression("value"))))

    // Energy has no direct kilojoule-to-megajoule entry, so the route has to pass through joule.
    val energy = jObj.data.filter(_.family == "energy").head
    // The steps are expected in travel order: kilojoule to joule by "value * 1000", then joule to
    // megajoule by "value / 1000000". One kilojoule thus becomes 1000 joule and then 0.001
    // megajoule.
    energy.findConversion(List("kilojoule"), "megajoule") should be (Success(List(ConversionExpression("value * 1000"), ConversionExpression("value / 1000000"))))

    // The energy data has no watt-day unit. The copy appends one conversion linking watt-day and
    // watt-hour, while the parsed energy entry used elsewhere in this test keeps its original
    // list.
    val energyWithWattDay = energy.copy(conversions = energy.conversions :+ UnitConversion("24 * value", "watt-day", "watt-hour"))
    // The expected route runs from kilojoule through joule, gigawatt-hour, megawatt-hour,
    // kilowatt-hour and watt-hour, and reaches watt-day by the appended "24 * value". It is not
    // the shortest route the data allows, because joule also converts directly to watt-hour. This
    // assertion therefore checks which route the search picks, not only that the target is
    // reached.
    energyWithWattDay.findConversion(List("kilojoule"), "watt-day") should be (
      Success(
        List(
          ConversionExpression("value * 1000"),ConversionExpression("value * 2.7777777778E-13"),
          ConversionExpression("value * 1000"),ConversionExpression("value * 1000"),
          ConversionExpression("value * 1000"),ConversionExpression("24 * value")
        )))

    // From joule, cubic-foot-ng cannot be reached. In the energy data, cubic-foot-ng is entered
    // only from cubic-meter-ng, and cubic-meter-ng only from cubic-foot-ng. Both units have
    // outward entries to joule, but no entry leads back into either of them from another unit.
    val noPath = energy.findConversion(List("joule"), "cubic-foot-ng")
    // Only the Failure itself is checked, not the exception it carries or its message.
    noPath.isFailure should be (true)
  }

  // combine turns a list of steps into a single ConversionExpression that can be evaluated
  // directly, as the end of this test does.
  test("testCombine") {
    // Reading value as 2, the two-step case below gives (2 * 1000) / 1000000 = 0.002. That is the
    // same result as applying the two steps one after the other.
    UnitFamilyConversions.combine(List(ConversionExpression("value"))) should be (ConversionExpression("(value)"))
    // The first expression in the list becomes the innermost one, applied to the raw value, and
    // each later one wraps the result. Every step, even a single one, gets its own outer
    // parentheses, as the "(value)" case above shows.
    UnitFamilyConversions.combine(List(ConversionExpression("value * 1000"),ConversionExpression("value / 1000000"))) should be (ConversionExpression("((value * 1000) / 1000000)"))
    // The list is the kilojoule-to-watt-day route from testFindConversion, so the last entry, "24
    // * value", ends up outermost.
    UnitFamilyConversions.combine(List(
      ConversionExpression("value * 1000"),ConversionExpression("value * 2.7777777778E-13"),
      ConversionExpression("value * 1000"),ConversionExpression("value * 1000"),
      ConversionExpression("value * 1000"),ConversionExpression("24 * value")
    )) should be (ConversionExpression("(24 * (((((value * 1000) * 2.7777777778E-13) * 1000) * 1000) * 1000))"))

    // Multiplication and division commute, so the cases above cannot tell nesting order apart.
    // This non-linear pair pins it: the fahrenheit-to-kelvin formula is evaluated first and its
    // result is fed into "value - 273.15", so 212 fahrenheit gives 100 celsius.
    val fahrenheitToCelsius = UnitFamilyConversions.combine(List(ConversionExpression("(value - 32) / 1.8 + 273.15"),ConversionExpression("value - 273.15")))
    // The first step already has parentheses of its own from the temperature data. These are kept,
    // and one more pair is added around the whole step, so the result begins with three opening
    // brackets in a row.
    fahrenheitToCelsius should be (ConversionExpression("(((value - 32) / 1.8 + 273.15) - 273.15)"))
    // With 212 as the input, (212 - 32) / 1.8 + 273.15 gives 373.15, and subtracting 273.15 leaves
    // 100. Scala's BigDecimal equality compares numeric value, so a result carrying a different
    // scale, such as 100.00, also matches.
    fahrenheitToCelsius.value(BigDecimal(212)) should be (BigDecimal(100))
  }

  // Checks the results of convert and the map that conversionExpressions returns for one source
  // unit. The assertions show that a target appears in that map only after a conversion to that
  // target has been made.
  test("testConvert") {
    // headOption.map followed by get throws when energy is missing, just as head would. The result
    // is a new instance, and the assertions below rely on its kilojoule map starting without
    // megajoule or watt-day.
    val energy = jObj.data.filter(_.family == "energy").headOption.map {c =>
      // Adds the same watt-day conversion as testFindConversion, so the multi-hop route checked
      // there can now be evaluated as well.
      c.copy(conversions = c.conversions :+ UnitConversion("24 * value", "watt-day", "watt-hour"))
    }.get

    // Megajoule can be reached from kilojoule, yet it is not in the map at this point. The map is
    // therefore filled by convert and is not built in advance for every reachable unit.
    energy.conversionExpressions("kilojoule").keySet should not contain "megajoule"
    energy.conversionExpressions("kilojoule").keySet should not contain "watt-day"
    // 10 kilojoule times 1000 gives 10000 joule, and dividing by 1000000 gives 0.01 megajoule. The
    // result comes back wrapped in a Success.
    energy.convert(BigDecimal(10), "kilojoule", "megajoule") should be (Success(BigDecimal(0.01)))
    energy.conversionExpressions("kilojoule").keySet should contain ("megajoule")
    // The megajoule conversion added megajoule to the map but not watt-day, so one convert call
    // does not fill in every target the map could hold.
    energy.conversionExpressions("kilojoule").keySet should not contain "watt-day"
    // 10 kilojoule is 10000 joule. Times 2.7777777778E-13 this gives 2.7777777778E-9
    // gigawatt-hour, three further multiplications by 1000 give 2.7777777778 watt-hour, and times
    // 24 the result is 66.6666666672. The expected value keeps the rounding of the
    // 2.7777777778E-13 factor and is not exactly two thirds of 100.
    energy.convert(BigDecimal(10), "kilojoule", "watt-day") should be (Success(BigDecimal(66.6666666672)))
    energy.conversionExpressions("kilojoule").keySet should contain ("megajoule")
    // Both keys are now present: the second call added watt-day and kept the megajoule entry from
    // the first call.
    energy.conversionExpressions("kilojoule").keySet should contain ("watt-day")

    // An expression that fails when evaluated makes the conversion fail, not give zero.
    UnitFamilyConversions("f", "k", List(UnitConversion("value.nothing", "b", "a"))).convert(BigDecimal(1), "a", "b").isFailure should be (true)
  }

}

/**
 * Holds the catalogue that jObj parses, as one JSON string.
 */
object TestData {
  /**
   * Each family lists one-way conversions, each with a from unit, a to unit and an expression in
   * terms of value. A reverse direction exists only where it is listed as an entry of its own, and
   * the joule-to-cubic-foot-ng failure depends on this. Each family here uses the same string for
   * family and key. The energy entries contain no watt-day unit, so the tests add one themselves.
   */
  val json =
"""
{
   "type": "UnitFamilyConversions",
   "data":[
      {
         "family":"counting",
         "key":"counting",
         "conversions":[  
            {
               "expression":"value",
               "from":"counter",
               "to":"ticker"
            },
            {
               "expression":"value",
               "from":"ticker",
               "to":"counter"
            }
         ]
      },
      {
         "family":"volume",
         "key":"volume",
         "conversions":[  
            {
               "expression":"value * 1E6",
               "from":"million-cubic-meters",
               "to":"cubic-meters"
            },
            {
               "expression":"value * 1E6 / 1233.48184",
               "from":"million-cubic-meters",
               "to":"acre-feet"
            },
            {
               "expression":"value / 1E6",
               "from":"cubic-meters",
               "to":"million-cubic-meters"
            },
            {
               "expression":"value * 1233.48184",
               "from":"acre-feet",
               "to":"cubic-meters"
            },
            {
               "expression":"value * 0.00123348184",
               "from":"acre-feet",
               "to":"million-cubic-meters"
            },
            {
               "expression":"value / 1233.48184",
               "from":"cubic-meters",
               "to":"acre-feet"
            }
         ]
      },
      {
         "family":"rop",
         "key":"rop",
         "conversions":[
            {
               "expression":"value / 3.048",
               "from":"meters-per-hour",
               "to":"feet-per-hour"
            },
            {
               "expression":"value * 60",
               "from":"feet-per-second",
               "to":"feet-per-minute"
            },
            {
               "expression":"value * 3600 * 0.3048",
               "from":"feet-per-second",
               "to":"meters-per-hour"
            },
            {
               "expression":"value * 3600",
               "from":"feet-per-second",
               "to":"feet-per-hour"
            },
            {
               "expression":"value / (3.048 * 3600)",
               "from":"meters-per-hour",
               "to":"feet-per-second"
            },
            {
               "expression":"value / (3.048 * 60)",
               "from":"meters-per-hour",
               "to":"feet-per-minute"
            },
            {
               "expression":"value / 60",
               "from":"feet-per-minute",
               "to":"feet-per-second"
            },
            {
               "expression":"value / 3600",
               "from":"feet-per-hour",
               "to":"feet-per-second"
            },
            {
               "expression":"value / 60",
               "from":"feet-per-hour",
               "to":"feet-per-minute"
            },
            {
               "expression":"value * 60",
               "from":"feet-per-minute",
               "to":"feet-per-hour"
            },
            {
               "expression":"value * 60 * 0.3048",
               "from":"feet-per-minute",
               "to":"meters-per-hour"
            },
            {
               "expression":"value * 0.3048",
               "from":"feet-per-hour",
               "to":"meters-per-hour"
            }
         ]
      },
      {
         "family":"temperature",
         "key":"temperature",
         "conversions":[  
            {
               "expression":"(value - 273.15) * 1.8 - 32",
               "from":"kelvin",
               "to":"fahrenheit"
            },
            {
               "expression":"(value - 32) / 1.8 + 273.15",
               "from":"fahrenheit",
               "to":"kelvin"
            },
            {
               "expression":"value * 1.8 - 32",
               "from":"celsius",
               "to":"fahrenheit"
            },
            {
               "expression":"value + 273.15",
               "from":"celsius",
               "to":"kelvin"
            },
            {
               "expression":"(value - 32) / 1.8",
               "from":"fahrenheit",
               "to":"celsius"
            },
            {
               "expression":"value - 273.15",
               "from":"kelvin",
               "to":"celsius"
            }
         ]
      },
      {
         "family":"volume-rate",
         "key":"volume-rate",
         "conversions":[  
            {
               "expression":"value * 35.3147 * 86400 / 1E6",
               "from":"cubic-meters-per-second",
               "to":"mmscfd"
            },
            {
               "expression":"value * 86400 * 1E6/ 35.3147",
               "from":"mmscfd",
               "to":"cubic-meters-per-second"
            },
            {
               "expression":"value * 1E3",
               "from":"mmscfd",
               "to":"mcfd"
            },
            {
               "expression":"value * 448.832566",
               "from":"cubic-feet-per-second",
               "to":"gpm"
            },
            {
               "expression":"value * 35.3147 * 86400 / 1E3",
               "from":"cubic-meters-per-second",
               "to":"mcfd"
            },
            {
               "expression":"value * 86400 * 1E6",
               "from":"mmscfd",
               "to":"cubic-feet-per-second"
            },
            {
               "expression":"value / 448.832566",
               "from":"gpm",
               "to":"cubic-feet-per-second"
            },
            {
               "expression":"value * 86400 / 1E6",
               "from":"cubic-feet-per-second",
               "to":"mmscfd"
            },
            {
               "expression":"value / 86400 / 1E6 / 448.832566",
               "from":"gpm",
               "to":"mmscfd"
            },
            {
               "expression":"value * 86400 / 1E3",
               "from":"cubic-feet-per-second",
               "to":"mcfd"
            },
            {
               "expression":"value * 86400 * 1E3 * 448.832566",
               "from":"mcfd",
               "to":"gpm"
            },
            {
               "expression":"value / 35.3147",
               "from":"cubic-feet-per-second",
               "to":"cubic-meters-per-second"
            },
            {
               "expression":"value / 1E3",
               "from":"mcfd",
               "to":"mmscfd"
            },
            {
               "expression":"value / 15850.37248",
               "from":"gpm",
               "to":"cubic-meters-per-second"
            },
            {
               "expression":"value * 86400 * 1E3",
               "from":"mcfd",
               "to":"cubic-feet-per-second"
            },
            {
               "expression":"value * 15850.37248",
               "from":"cubic-meters-per-second",
               "to":"gpm"
            },
            {
               "expression":"value * 86400 * 1E6 * 448.832566",
               "from":"mmscfd",
               "to":"gpm"
            },
            {
               "expression":"value * 86400 * 1E3/ 35.3147",
               "from":"mcfd",
               "to":"cubic-meters-per-second"
            },
            {
               "expression":"value * 35.3147",
               "from":"cubic-meters-per-second",
               "to":"cubic-feet-per-second"
            },
            {
               "expression":"value / 86400 / 1E3 / 448.832566",
               "from":"gpm",
               "to":"mcfd"
            }
         ]
      },
      {
         "family":"power",
         "key":"power",
         "conversions":[
            {
               "expression":"value * 1000",
               "from":"kilowatt",
               "to":"watt"
            },
            {
               "expression":"value * 1000 / 745.66272",
               "from":"kilowatt",
               "to":"horsepower"
            },
            {
               "expression":"value * 1000000000 / 745.66272",
               "from":"gigawatt",
               "to":"horsepower"
            },
            {
               "expression":"value * 1000",
               "from":"megawatt",
               "to":"kilowatt"
            },
            {
               "expression":"value * 1000",
               "from":"gigawatt",
               "to":"megawatt"
            },
            {
               "expression":"value / 745.66272",
               "from":"watt",
               "to":"horsepower"
            },
            {
               "expression":"value / 1000",
               "from":"watt",
               "to":"kilowatt"
            },
            {
               "expression":"value * 745.66272 / 1000",
               "from":"horsepower",
               "to":"kilowatt"
            },
            {
               "expression":"value / 1000",
               "from":"megawatt",
               "to":"gigawatt"
            },
            {
               "expression":"value * 745.66272 / 1000000000",
               "from":"horsepower",
               "to":"gigawatt"
            },
            {
               "expression":"value * 1000000 / 745.66272",
               "from":"megawatt",
               "to":"horsepower"
            },
            {
               "expression":"value * 1000000000",
               "from":"gigawatt",
               "to":"watt"
            },
            {
               "expression":"value * 1000000",
               "from":"gigawatt",
               "to":"kilowatt"
            },
            {
               "expression":"value * 745.66272",
               "from":"horsepower",
               "to":"watt"
            },
            {
               "expression":"value * 745.66272 / 1000000",
               "from":"horsepower",
               "to":"megawatt"
            },
            {
               "expression":"value / 1000000000",
               "from":"watt",
               "to":"gigawatt"
            },
            {
               "expression":"value / 1000",
               "from":"kilowatt",
               "to":"megawatt"
            },
            {
               "expression":"value / 1000000",
               "from":"kilowatt",
               "to":"gigawatt"
            },
            {
               "expression":"value * 1000000",
               "from":"megawatt",
               "to":"watt"
            },
            {
               "expression":"value / 1000000",
               "from":"watt",
               "to":"megawatt"
            }
         ]
      },
      {
         "family":"energy",
         "key":"energy",
         "conversions":[  
            {  
               "expression":"value / 1000",
               "from":"watt-hour",
               "to":"kilowatt-hour"
            },
            {  
               "expression":"value * 2.7777777778E-10",
               "from":"joule",
               "to":"megawatt-hour"
            },
            {  
               "expression":"value * 3600",
               "from":"watt-hour",
               "to":"joule"
            },
            {  
               "expression":"value * 3600000000",
               "from":"megawatt-hour",
               "to":"joule"
            },
            {  
               "expression":"value",
               "from":"joule",
               "to":"watt-second"
            },
            {  
               "expression":"value * 1000000",
               "from":"megajoule",
               "to":"joule"
            },
            {  
               "expression":"value / 1000000",
               "from":"joule",
               "to":"megajoule"
            },
            {  
               "expression":"value / 1000000000",
               "from":"watt-hour",
               "to":"gigawatt-hour"
            },
            {  
               "expression":"value / 1000000",
               "from":"kilowatt-hour",
               "to":"gigawatt-hour"
            },
            {  
               "expression":"(value * (35.17 * 1000000)) * 35.3147",
               "from":"cubic-foot-ng",
               "to":"joule"
            },
            {  
               "expression":"value * 1000000",
               "from":"gigawatt-hour",
               "to":"kilowatt-hour"
            },
            {  
               "expression":"value * 1000",
               "from":"kilowatt-hour",
               "to":"watt-hour"
            },
            {  
               "expression":"value",
               "from":"watt-second",
               "to":"joule"
            },
            {  
               "expression":"value * 1000000000",
               "from":"gigajoule",
               "to":"joule"
            },
            {  
               "expression":"value * 3600000000000",
               "from":"gigawatt-hour",
               "to":"joule"
            },
            {  
               "expression":"value * 0.00027777777778",
               "from":"joule",
               "to":"watt-hour"
            },
            {  
               "expression":"value * 35.3147",
               "from":"cubic-meter-ng",
               "to":"cubic-foot-ng"
            },
            {  
               "expression":"value / 1000",
               "from":"joule",
               "to":"kilojoule"
            },
            {  
               "expression":"value * 0.0283168",
               "from":"cubic-foot-ng",
               "to":"cubic-meter-ng"
            },
            {  
               "expression":"value * 1000",
               "from":"megawatt-hour",
               "to":"kilowatt-hour"
            },
            {  
               "expression":"value / 1000",
               "from":"megawatt-hour",
               "to":"gigawatt-hour"
            },
            {  
               "expression":"value * 1000000",
               "from":"megawatt-hour",
               "to":"watt-hour"
            },
            {  
               "expression":"value * 1000000000",
               "from":"gigawatt-hour",
               "to":"watt-hour"
            },
            {  
               "expression":"value / 1000000000",
               "from":"joule",
               "to":"gigajoule"
            },
            {  
               "expression":"value * 1000",
               "from":"kilojoule",
               "to":"joule"
            },
            {  
               "expression":"value * 3600000",
               "from":"kilowatt-hour",
               "to":"joule"
            },
            {  
               "expression":"value / 1000",
               "from":"kilowatt-hour",
               "to":"megawatt-hour"
            },
            {  
               "expression":"value / 1000000",
               "from":"watt-hour",
               "to":"megawatt-hour"
            },
            {  
               "expression":"value * 2.7777777778E-7",
               "from":"joule",
               "to":"kilowatt-hour"
            },
            {  
               "expression":"value * (35.17 * 1000000)",
               "from":"cubic-meter-ng",
               "to":"joule"
            },
            {  
               "expression":"value * 2.7777777778E-13",
               "from":"joule",
               "to":"gigawatt-hour"
            },
            {  
               "expression":"value * 1000",
               "from":"gigawatt-hour",
               "to":"megawatt-hour"
            }
         ]
      }
   ]
}
"""

}
