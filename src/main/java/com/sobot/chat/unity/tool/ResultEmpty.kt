package com.sobot.chat.unity.tool

/** A Result's value before its block has run. */
object ResultEmpty
