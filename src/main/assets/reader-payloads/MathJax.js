/* Books' MathML is shown by the WebView itself; nothing to typeset. */
