package com.sobot.chat.unity.tool

/** A Result's value when its block threw. */
class Failure(val exception: Throwable)
