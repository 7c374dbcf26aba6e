package io.ralnovan.expressions
