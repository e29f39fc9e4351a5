/*
 * Runs a Compose screen listing shared files, with sheets for relays, connections, peer
 * information and an embedded browser, all driven by one ShareViewModel. onCreate gets that view
 * model, registers a network callback that reports connectivity changes to it, keeps the screen
 * on, and hands the model to MainView inside AppTheme. MainView collects the file list from the
 * model, sends picked content URIs and swipe removals back to it, and opens each sheet from a
 * local flag, while the reset dialog's visibility is read from the model. The browser sheet sends
 * requests whose scheme matches ProtocolScheme.PNS through a client from Clients.create, and shows
 * full-screen video over the window's decor view.
 */
package threads.odin.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.work.WorkManager
import client.Clients
import app.peer.PeerAddr
import app.peer.ProtocolScheme
import data.FileInfo
import kotlinx.coroutines.launch
import res.ReachabilityRes
import share.ShareViewModel
import threads.odin.R
import utils.Utils
import web.BaseWebChromeClient
import web.BaseWebViewClient
import web.BrowserView
import web.WebResponses
import web.rememberSaveableWebViewState
import web.rememberWebViewNavigator
import java.net.URI

class Activity : ComponentActivity() {

    /**
     * Listens for networks offering internet over Wi-Fi, cellular or Ethernet and forwards changes
     * to the view model. The callback is returned so the caller can unregister this same object
     * later; registering only listens and does not ask the system to bring any network up.
     */
    private fun watchConnectivity(stateModel: ShareViewModel): ConnectivityManager.NetworkCallback {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // Several transport types in one request are alternatives: a network on any one of them
        // that also has the internet capability matches.
        val networkRequest = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).build()

        // ConnectivityManager calls these methods on its own thread, not on the composition, so
        // the view model methods they call are reached from that thread.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // On a new network the state is set to unknown before reconnect is asked for. Losing
                // a network sets it to 3.
                stateModel.setConnectionType(ReachabilityRes.unknown)
                stateModel.refreshLiteAsync()
            }

            // Fires once for each matching network that goes away, so with Wi-Fi and cellular both
            // up, losing Wi-Fi alone still sets 3.
            override fun onLost(network: Network) {
                stateModel.setConnectionType(3)
            }
        }
        connectivityManager.registerNetworkCallback(networkRequest, callback)
        return callback
    }

    /**
     * Shows the view model's homepage in a BrowserView, with a floating button that reloads the
     * current page through the navigator.
     */
    @Composable
    fun Homepage(stateModel: ShareViewModel) {
        // The navigator and the saveable state are remembered, so recompositions drive the same
        // BrowserView instead of starting a new one.
        val navigator = rememberWebViewNavigator()
        val state = rememberSaveableWebViewState()
        Scaffold(
            floatingActionButton = {
                FloatingActionButton(onClick = { navigator.reload() }) {
                    Icon(Icons.Filled.Refresh, contentDescription = null)
                }
            }
        ) { contentPadding ->
            BrowserView(
                state = state,
                navigator = navigator,
                modifier = Modifier
                    .padding(contentPadding)
                    .fillMaxSize(),
                client = remember { ProxyWebViewClient() },
                chromeClient = remember { VideoChromeClient() }
            )
            // Keyed on the navigator, so the homepage loads once when this content enters
            // composition, not on every recomposition.
            LaunchedEffect(navigator) {
                navigator.loadUrl(stateModel.homepage())
            }
        }
    }

    /**
     * A WebView client that serves PNS-scheme requests itself and leaves every other request to
     * the WebView's normal loading.
     */
    inner class ProxyWebViewClient : BaseWebViewClient() {

        /**
         * One proxy client per ProxyWebViewClient instance; Homepage remembers the instance, so
         * one client serves all of that composition's requests until dispose closes it.
         */
        private val proxyClient = Clients.create()
        /**
         * The base class's cleanup runs first; a failure while closing the proxy client is logged
         * and not rethrown.
         */
        override fun dispose() {
            super.dispose()
            try {
                proxyClient.close()
            } catch (throwable: Throwable) {
                Utils.error(Activity::class.java.simpleName, throwable)
            }
        }

        /**
         * Never throws: a malformed URI from URI.create or any error while loading becomes the
         * response built by WebResponses.failure, so the WebView always gets a response for an
         * intercepted request.
         */
        fun loadUriResponse(uri: Uri): WebResourceResponse {
            try {
                // The Android Uri is turned back into a string and parsed as java.net.URI, the
                // form WebResponses.load takes.
                val url = URI.create(uri.toString())
                return WebResponses.load(proxyClient, url)
            } catch (throwable: Throwable) {
                return WebResponses.failure(throwable)
            }
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val uri: Uri = request.url
            Utils.debug(Activity::class.java.simpleName, "shouldInterceptRequest : $uri")
            // Only an exact scheme match is served here; a page on another scheme, such as https,
            // is loaded by the WebView itself.
            if (uri.scheme == ProtocolScheme.PNS.getSchemeName()) {
                return loadUriResponse(uri)
            } else {
                // Returning null tells the WebView to fetch the resource on its own.
                return null
            }
        }
    }

    /**
     * Handles the WebView's requests for a video poster, new windows and a full-screen view.
     */
    inner class VideoChromeClient : BaseWebChromeClient() {
        /**
         * Set by onShowCustomView and cleared by onHideCustomView; the pair holds the view now
         * covering the window and the callback to notify when it goes.
         */
        private var customView: View? = null
        private var customViewCallback: WebChromeClient.CustomViewCallback? = null
        /**
         * A new 10 by 10 ARGB_8888 bitmap is made on each call and returned in place of the
         * WebView's default poster.
         */
        override fun getDefaultVideoPoster(): Bitmap {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }

        /**
         * Instead of opening a second WebView window, the link under the last hit test is handed
         * to the system as an ACTION_VIEW intent.
         */
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // With no link under the hit (a script's window.open), there is nothing to open.
            val url = view.hitTestResult.extra ?: return false
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            view.context.startActivity(intent)
            // False here means no new WebView window was created, so resultMsg is never sent back
            // with one.
            return false
        }

        /**
         * Undoes onShowCustomView: the full-screen view is taken off the decor first, then the
         * WebView is told through its callback that the view is hidden, and both fields are
         * cleared.
         */
        override fun onHideCustomView() {
            super.onHideCustomView()
            val decor = window.decorView as FrameLayout
            decor.removeView(customView)
            customView = null
            customViewCallback!!.onCustomViewHidden()
            customViewCallback = null
        }

        /**
         * Keeps the view and callback in fields so onHideCustomView can later remove the same view
         * and notify the same callback.
         */
        override fun onShowCustomView(
            view: View,
            callback: WebChromeClient.CustomViewCallback
        ) {
            super.onShowCustomView(view, callback)
            customView = view
            customViewCallback = callback
            val decor = window.decorView as FrameLayout
            // The video's full-screen view goes on top of the window's decor at MATCH_PARENT in
            // both directions, covering all content until onHideCustomView removes it.
            decor.addView(customView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * One row per peer: an icon, the encoded peer id on a single unwrapped line, and the address
     * with its port.
     */
    @Composable
    fun PeerAddrItem(peerAddr: PeerAddr, modifier: Modifier = Modifier) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // The caller's modifier is applied again here, so it affects both this Row and the
            // enclosing Column.
            Row(
                modifier = modifier
                    .padding(16.dp)
                    .fillMaxWidth()
            ) {
                Icon(
                    painterResource(R.drawable.peeraddr),
                    contentDescription = stringResource(android.R.string.untitled),
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterVertically)
                )
                Column(
                    modifier = Modifier
                        .padding(16.dp, 0.dp, 0.dp, 0.dp)
                        .weight(1.0f)
                ) {
                    Text(
                        peerAddr.getPeerId().encoded(),
                        modifier = Modifier.fillMaxWidth(),
                        softWrap = false,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        "${Utils.address(peerAddr)}:${peerAddr.getPort()}",
                        modifier = Modifier.fillMaxWidth(),
                        softWrap = false,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }

    /**
     * Lists the given relays under a centred title; an empty list shows only the title, and the 32
     * dp bottom padding keeps the last row clear of the sheet's edge.
     */
    @Composable
    fun RelaysView(list: List<PeerAddr>) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp, 0.dp, 0.dp, 32.dp)
        ) {
            Text(
                stringResource(R.string.relays),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            LazyColumn {
                items(list) { peerAddr ->
                    PeerAddrItem(peerAddr)
                }
            }
        }
    }

    /**
     * Asks for confirmation before resetting the share. Whether it shows is held in the view
     * model, so every way out of it goes through setResetVisible(false).
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ResetDialog(stateModel: ShareViewModel) {
        // Tapping outside or pressing back counts as dismissal and hides the dialog without a
        // reset.
        BasicAlertDialog(onDismissRequest = { stateModel.setResetVisible(false) }) {
            Surface(shape = MaterialTheme.shapes.large) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.reset_message))
                    Row {
                        TextButton(onClick = { stateModel.setResetVisible(false) }) {
                            Text(stringResource(android.R.string.cancel))
                        }
                        // The reset is started before the dialog is hidden; resetShareAsync
                        // returns at once, so the dialog closes without waiting for the reset to
                        // finish.
                        TextButton(onClick = {
                            stateModel.resetShareAsync()
                            stateModel.setResetVisible(false)
                        }) {
                            Text(stringResource(android.R.string.ok))
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a file row so that swiping it from end to start past half its width removes the file
     * from the view model.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun SwipeFileInfoItem(stateModel: ShareViewModel, fileInfo: FileInfo) {
        val threshold = 0.5f
        // Declared before it is assigned because confirmValueChange reads the state it is helping
        // to create; the lambda only runs after a swipe begins, by which time the variable holds
        // the state.
        var dismissState: SwipeToDismissBoxState? = null
        // Both checks use the same 0.5 threshold: for a row 400 px wide the swipe must pass 200
        // px, and progress must be above 0.5 for the value change to be accepted; returning false
        // lets the row settle back.
        dismissState = rememberSwipeToDismissBoxState(
            confirmValueChange = { value ->
                // only a swipe to the start that passed the threshold removes the file
                if (value == SwipeToDismissBoxValue.EndToStart && dismissState!!.progress > threshold) {
                    stateModel.removeFile(fileInfo)
                    true
                } else {
                    false
                }
            },
            positionalThreshold = { totalDistance -> totalDistance * threshold }
        )
        // Swiping from start to end is turned off, and the delete icon sits at the end where an
        // end to start swipe reveals it; animateContentSize animates the row's size changes.
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Icon(Icons.Filled.Delete, contentDescription = null)
                }
            },
            modifier = Modifier.animateContentSize(),
            enableDismissFromStartToEnd = false,
            enableDismissFromEndToStart = true
        ) {
            FileInfoItem(fileInfo)
        }
    }

    /**
     * From Android 12 (API level S) colours come from the system's dynamic scheme, dark or light
     * according to darkTheme; older versions always get the default light scheme, whatever
     * darkTheme is.
     */
    @Composable
    fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
        val context = LocalContext.current
        val lightColors = lightColorScheme()
        MaterialTheme(
            colorScheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            } else {
                lightColors
            },
            content = content
        )
    }

    /**
     * Same layout as RelaysView, with the connections title, one PeerAddrItem per entry and the
     * same 32 dp bottom padding.
     */
    @Composable
    fun ConnsView(list: List<PeerAddr>) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp, 0.dp, 0.dp, 32.dp)
        ) {
            Text(
                stringResource(R.string.connections),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            LazyColumn {
                items(list) { peerAddr ->
                    PeerAddrItem(peerAddr)
                }
            }
        }
    }

    /**
     * Shows a file's media icon, name and details; while the file has a work id it also shows a
     * progress ring and a button that cancels that work.
     */
    @Composable
    fun FileInfoItem(fileInfo: FileInfo) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
        ) {
            Row(modifier = Modifier.padding(8.dp)) {
                // Read once here and used twice below, so the progress ring and the cancel button
                // appear and disappear together.
                val workId = fileInfo.workId()
                // minimumInteractiveComponentSize enlarges this box beyond the 24 dp icon, giving
                // the progress ring room around it.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .minimumInteractiveComponentSize()
                ) {
                    Icon(
                        painterResource(Utils.mediaIcon(fileInfo.mimeType())),
                        contentDescription = stringResource(android.R.string.untitled),
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center)
                    )
                    // a running work shows its progress around the icon
                    if (workId != null) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                            strokeWidth = 2.dp
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(1.0f)
                ) {
                    Text(
                        Utils.fileName(fileInfo.name()),
                        softWrap = true,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        Utils.fileDetails(fileInfo),
                        softWrap = true,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Cancelling goes straight to WorkManager by id; nothing here changes fileInfo, so
                // the row keeps its ring until the view model sends a FileInfo without a work id.
                if (workId != null) {
                    val context = LocalContext.current
                    IconButton(
                        onClick = { WorkManager.getInstance(context).cancelWorkById(workId) },
                        modifier = Modifier.align(Alignment.CenterVertically)
                    ) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
            }
        }
    }

    /**
     * Shows an information text, a QR image from the view model and the local peer id.
     */
    @Composable
    fun InfoView(stateModel: ShareViewModel) {
        // Both values are computed once, when the view enters composition, and kept across
        // recompositions; closing the sheet drops them, so reopening it computes them again.
        val bitmap by remember { mutableStateOf(stateModel.createRelayQr()) }
        val peerId by remember { mutableStateOf(stateModel.peerId().toString()) }
        Column(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 32.dp)) {
            Text(
                stringResource(R.string.information),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                stringResource(R.string.information_text),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            // Drawn 240 dp square, centred horizontally, with 16 dp of padding inside that size.
            Image(
                bitmap.asImageBitmap(),
                contentDescription = stringResource(R.string.peer_bitmap),
                modifier = Modifier
                    .size(240.dp)
                    .fillMaxWidth()
                    .padding(16.dp)
                    .align(Alignment.CenterHorizontally)
            )
            Row(modifier = Modifier.padding(16.dp)) {
                Icon(
                    painterResource(R.drawable.peer_id),
                    contentDescription = stringResource(android.R.string.untitled)
                )
                Text(
                    peerId,
                    modifier = Modifier
                        .weight(1.0f)
                        .align(Alignment.CenterVertically)
                        .offset(x = 8.dp),
                    textAlign = TextAlign.Start,
                    softWrap = false,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }

    /**
     * Keeps the display on while this composable is in composition and lets it sleep again once it
     * leaves.
     */
    @Composable
    fun KeepScreenOn() {
        val currentView = LocalView.current
        // Keyed on Unit, so the flag is set once on entry and cleared once on disposal, not on
        // each recomposition.
        DisposableEffect(Unit) {
            currentView.keepScreenOn = true
            onDispose {
                currentView.keepScreenOn = false
            }
        }
    }

    /**
     * Lays out the file list with its app bars, pull to refresh and file picking, and opens a
     * bottom sheet for whichever of the four local flags is set.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun MainView(stateModel: ShareViewModel) {
        // These flags use remember, not rememberSaveable, so an open sheet closes if the activity
        // is recreated, for example on rotation.
        var showRelays by remember { mutableStateOf(false) }
        var showConns by remember { mutableStateOf(false) }
        var showInfo by remember { mutableStateOf(false) }
        var showHomepage by remember { mutableStateOf(false) }

        // The picker may return several content URIs; cancelling it gives an empty list, which is
        // still passed to uploadUris.
        val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.GetMultipleContents()
        ) { uris ->
            stateModel.uploadUris(uris)
        }

        var isRefreshing by remember { mutableStateOf(false) }
        val pullToRefreshState = rememberPullToRefreshState()
        // Starts as an empty list until the flow from getStorageInfo emits, so the first frame
        // shows no files.
        val fileInfos by stateModel.getStorageInfo().collectAsState(initial = emptyList())
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        val focusManager = LocalFocusManager.current

        // The indicator shows from the pull until stateModel.refresh() returns inside the
        // coroutine; the scope is tied to this composition, so leaving it cancels a refresh still
        // running.
        val onRefresh: () -> Unit = {
            isRefreshing = true
            scope.launch {
                stateModel.refresh()
                isRefreshing = false
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(getString(R.string.app_name)) },
                    navigationIcon = {
                        IconButton(onClick = { showInfo = true }) {
                            Icon(Icons.Filled.Info, contentDescription = null)
                        }
                    },
                    actions = {
                        IconButton(onClick = { stateModel.setResetVisible(true) }) {
                            // This icon only shows the reset dialog; the reset itself starts when
                            // the dialog's OK button is pressed.
                            Icon(Icons.Filled.Refresh, contentDescription = null)
                        }
                    },
                    scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
                )
            },
            bottomBar = {
                BottomAppBar(
                    actions = {
                        IconButton(onClick = { showRelays = true }) {
                            Icon(Icons.Filled.Share, contentDescription = null)
                        }
                        IconButton(onClick = { showConns = true }) {
                            Icon(Icons.Filled.Person, contentDescription = null)
                        }
                        IconButton(onClick = { showHomepage = true }) {
                            Icon(Icons.Filled.Home, contentDescription = null)
                        }
                    },
                    floatingActionButton = {
                        FloatingActionButton(onClick = { launcher.launch("*/*") }) {
                            Icon(Icons.Filled.Add, contentDescription = null)
                        }
                    }
                )
            },
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState)
            }
        ) { contentPadding ->
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                state = pullToRefreshState,
                modifier = Modifier
                    .padding(contentPadding)
                    .fillMaxSize()
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // A tap anywhere on the list clears keyboard focus.
                            detectTapGestures { focusManager.clearFocus() }
                        }
                ) {
                    items(fileInfos) { fileInfo ->
                        SwipeFileInfoItem(stateModel, fileInfo)
                    }
                }
            }
        }

        // Each sheet is composed only while its flag is true; dismissing it sets the flag back to
        // false, which removes it from composition.
        if (showRelays) {
            ModalBottomSheet(onDismissRequest = { showRelays = false }) {
                // The relay list is fetched from the view model on each composition of the sheet,
                // so it reflects the model at the time the sheet is drawn.
                RelaysView(stateModel.getRelayModel())
            }
        }

        if (showConns) {
            ModalBottomSheet(onDismissRequest = { showConns = false }) {
                ConnsView(stateModel.connections())
            }
        }

        if (showInfo) {
            // skipPartiallyExpanded makes the sheet open fully instead of stopping halfway.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ModalBottomSheet(
                onDismissRequest = { showInfo = false },
                sheetState = sheetState
            ) {
                InfoView(stateModel)
            }
        }

        if (showHomepage) {
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            // The browser sheet fills the height below the status bar and uses black at 30 percent
            // alpha as its container colour.
            val containerColor = Color.Black.copy(alpha = 0.3f)
            ModalBottomSheet(
                onDismissRequest = { showHomepage = false },
                modifier = Modifier
                    .fillMaxHeight()
                    .statusBarsPadding(),
                sheetState = sheetState,
                containerColor = containerColor
            ) {
                Homepage(stateModel)
            }
        }

        // Visibility comes from the view model, not a local flag, so ResetDialog and the top bar
        // button share this one setting.
        if (stateModel.resetVisible()) {
            ResetDialog(stateModel)
        }
    }

    /**
     * Builds the whole UI in Compose; no layout resource is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the content is laid out edge to edge from its first frame.
        enableEdgeToEdge()

        setContent {
            // viewModel() gives the activity-scoped instance, which outlives configuration
            // changes, so the same model is reused after recreation.
            val stateModel: ShareViewModel = viewModel()
            // Watched while this content lives; the Activity's end unregisters the callback.
            DisposableEffect(stateModel) {
                // The callback is created inside the effect and captured by onDispose, so the
                // object unregistered is the one registered; a new model would unregister the old
                // callback and register a fresh one.
                val callback = watchConnectivity(stateModel)
                onDispose { (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(callback) }
            }
            // Called inside setContent, so the screen stays on for as long as this content is
            // shown.
            KeepScreenOn()
            AppTheme {
                MainView(stateModel)
            }
        }
    }
}
