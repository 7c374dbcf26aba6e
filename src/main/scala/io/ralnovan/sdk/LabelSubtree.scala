package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.json.util.LazyHelper

final case class LabelSubtree(node: Label, children: Seq[LabelSubtree], assets: Seq[Asset])

object LabelSubtree {

  // The children format refers back to the format being built, so it is resolved lazily
  implicit val oFormat: OFormat[LabelSubtree] = new LazyHelper[OFormat, LabelSubtree] {
    override lazy val lazyStuff: OFormat[LabelSubtree] = {
      import play.api.libs.functional.syntax._

      (
        (JsPath \ "node").format[Label] ~
        (JsPath \ "children").lazyFormat[Seq[LabelSubtree]](Reads.seq[LabelSubtree](lazyStuff), Writes.seq(lazyStuff)) ~
        (JsPath \ "assets").format[Seq[Asset]]
      )(LabelSubtree.apply, unlift(LabelSubtree.unapply))
    }
  }.lazyStuff
}
