/*
 * Same marker shape as ExposedMarker: binary retention, usable on fields, functions and classes.
 */
package com.bytedance.ttgame.gamelive.player.webview.annotation

@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS)
annotation class RetainedMarker
