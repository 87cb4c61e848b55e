/*
 * Callbacks that KeyboardLayoutListener fires when the keyboard is shown or hidden.
 */
package gsdk.impl.webview.isolate

interface KeyboardListener {
   fun onKeyboardShown();

   fun onKeyboardHidden();

}
