package io.ralnovan.util.statistics

/**
 * Marks a value that carries statistical measures.
 */
trait Stats
