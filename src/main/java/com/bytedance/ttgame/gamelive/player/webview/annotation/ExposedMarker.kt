/*
 * Marker for fields, functions and classes, kept in bytecode but invisible to runtime reflection.
 */
package com.bytedance.ttgame.gamelive.player.webview.annotation

@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS)
annotation class ExposedMarker
