/*
 * Wraps the Accompanist web view for the app. The state and navigator helpers pass straight
 * through, and BrowserView hands its arguments to WebView unchanged. It also wires the view's
 * disposal to the client's dispose hook, so a BaseWebViewClient subclass can release what it holds
 * when the view leaves composition.
 */
package web

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.WebViewNavigator
import com.google.accompanist.web.WebViewState

/** A web view client that is told through [dispose] when its view leaves the screen. */
open class BaseWebViewClient : AccompanistWebViewClient() {
    /**
     * Does nothing by default; subclasses get this call from BrowserView's onDispose.
     */
    open fun dispose() {}
}

typealias BaseWebChromeClient = AccompanistWebChromeClient

@Composable
fun rememberSaveableWebViewState(): WebViewState = com.google.accompanist.web.rememberSaveableWebViewState()

@Composable
fun rememberWebViewNavigator(): WebViewNavigator = com.google.accompanist.web.rememberWebViewNavigator()

@Composable
fun BrowserView(
    state: WebViewState,
    navigator: WebViewNavigator,
    modifier: Modifier,
    client: BaseWebViewClient,
    chromeClient: BaseWebChromeClient
) {
    WebView(
        state = state,
        modifier = modifier,
        navigator = navigator,
        onDispose = { client.dispose() },
        client = client,
        chromeClient = chromeClient
    )
}
