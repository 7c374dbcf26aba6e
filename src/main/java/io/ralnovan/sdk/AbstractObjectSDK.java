/*
 * Helpers for subclasses: required checks a value through MissingParameterException.require, and
 * optional turns null into None and anything else into Some.
 */
package io.ralnovan.sdk;

import scala.Option;

public class AbstractObjectSDK {

    protected <T> T required(T value, String name) throws JavaSDK.MissingParameterException {
        return JavaSDK.MissingParameterException.require(value, name);
    }

    protected <T> Option<T> optional(T value) {
        return Option.apply(value);
    }
}
