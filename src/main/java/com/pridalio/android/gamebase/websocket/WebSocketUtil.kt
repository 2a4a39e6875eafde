/*
 * Turns a callback-based WebSocket send into a suspend call that returns Either, with the error on
 * the left and the server response on the right, then adds timeout, retry and delay wrappers as
 * higher-order function values. retryWithDelayCallInTimeout composes them as
 * timeoutCall(timeoutMs)(retryCall(f, delayedCall500Ms(f))). The first attempt therefore runs
 * immediately, each retry waits 500 ms, and one timeout bounds the whole sequence, delays
 * included. When the client is null, every layer yields the same code-999 error from
 * makeWebSocketClientNullError.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.andThen
import arrow.core.curried
import arrow.core.left
import arrow.core.right
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.connection.ConnectionInfo
import com.pridalio.android.gamebase.message.Request
import com.pridalio.android.gamebase.message.RequestCallback
import com.pridalio.android.gamebase.message.ServerResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * WebSocket Client를 통해 서버에 Request 를 전송하는 기능
 */

// [1-1] sendRequest - (WebSocketClient, Request)
val sendRequest: suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse> = { webSocketClient, request ->
    suspendCancellableCoroutine { cont ->
        if (webSocketClient != null) {
            // The continuation resumes exactly once, from whichever branch of the callback
            // applies, so the coroutine stays suspended until the client invokes the callback.
            webSocketClient.send(request, object : RequestCallback {
                override fun onCallback(
                    connectionInfo: ConnectionInfo,
                    serverResponse: ServerResponse?,
                    gamebaseException: GamebaseException?
                ) {
                    // When withTimeout has already cancelled this coroutine, a late callback is
                    // dropped here instead of trying to resume a continuation that no longer
                    // waits.
                    if (cont.isActive.not()) return

                    // A non-null exception takes priority even if a response is also present, and
                    // a missing response with no exception becomes a code-999 error.
                    when {
                        // [1-2] 응답 에러
                        gamebaseException != null -> cont.resume(gamebaseException.left())
                        // [1-3] 응답 널
                        serverResponse == null -> cont.resume(
                            GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.websocket.WebSocketUtil",
                                999,
                                "response is null!"
                            )
                                .left()
                        )
                        // [1-4] 응답 성공
                        else -> cont.resume(serverResponse.right())
                    }
                }
            })
        }
        else {
            // [1-5] WebSocket 클라이언트 없음 에러
            cont.resume(makeWebSocketClientNullError().left())
        }
    }
}

// [2] timeoutCall - (Long, (WebSocketClient, Request))
val timeoutCall: (Long, suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse>) -> suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse> = { timeoutMs, f -> { webSocketClient, webSocketRequest ->
    // [2-1] 요청 Timeout Check
    try {
        // The timeout covers everything f does, so with the composed pipeline a slow first attempt
        // plus delayed retries can together exceed timeoutMs.
        withTimeout(timeoutMs) {
            f(webSocketClient, webSocketRequest)
        }
    } catch (e: TimeoutCancellationException) {
        // Only a TimeoutCancellationException raised by this withTimeout is handled here, and any
        // other exception propagates to the caller.
        Logger.w("WebSocketUtil", "Timeout by SDK : No response until ${timeoutMs}ms.")
        // suspendCoroutine is not cancellable, so the caller stays suspended until healthCheck
        // calls back, however long that takes.
        suspendCoroutine<Either<GamebaseException, ServerResponse>> { cont ->
            if (webSocketClient != null) {
                // The health check result is ignored, and the timeout error is returned whatever
                // the check reports.
                webSocketClient.healthCheck(object : GamebaseCallback {
                    // The error carries code 101, the original timeout exception and a
                    // trackingTime extra holding the wall-clock milliseconds at the moment the
                    // health check answered.
                    override fun onCallback(gamebaseException: GamebaseException?) {
                        // [2-3] Timeout 에러
                        GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketUtil", 101, e)
                            .apply { putExtra("trackingTime", System.currentTimeMillis().toString()) }
                            .let { cont.resume(it.left()) }
                    }
                })
            }
            else {
                // [2-4] WebSocket 클라이언트 없음 에러
                cont.resume(makeWebSocketClientNullError().left())
            }
        }
    }
}}

// [3] retryCall - (Request)
val retryCall: (suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse>, suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse>) -> suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse> = { firstFunc, iterableFunc -> { webSocketClient, request ->
    firstFunc(webSocketClient, request).let { result ->
        if (result.isRight()) {
            // [3-1] 요청 성공
            result
        }
        else {
            // [3-2] 요청 실패
            Logger.d("WebSocketUtil", "[${webSocketClient?.connectionInfo?.name ?: request.name}] Request failed")
            // retryCount caps the extra attempts. For example, retryCount 2 with every call
            // failing gives 1 first call plus 2 retries, 3 calls in all, and a value of 0 or less
            // means no retry.
            var retry = request.retryCount

            // [3-3] 재시도 로직
            var lastResult = result
            // The loop stops at the first Right, so a success on retry 1 skips the remaining
            // retries.
            while (!lastResult.isRight() && retry > 0) {
                // The counter is decremented before logging, so with retryCount 2 the logs read
                // "retry (1)" then "retry (0)".
                retry--
                Logger.d("WebSocketUtil", "Request retry ($retry)")
                // Only the last attempt's result is kept, and earlier errors are discarded. In
                // retryWithDelayCallInTimeout, iterableFunc is the delayed version, so each retry
                // waits 500 ms first.
                iterableFunc(webSocketClient, request).also { lastResult = it }
            }

            // [3-4] 재시도 후 결과
            lastResult
        }
    }

}}

// [4] delayedCall500Ms / 500ms
val delayedCall500Ms: (suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse>) -> suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse> = { f -> delayedCall(500, f) }

// [5] delayedCall / custom
val delayedCall: (Long, suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse>) -> suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse> = { delayMs, f -> { webSocketClient, request -> delay(delayMs); f(webSocketClient, request) } }

// [6] makeWebSocketClientNullError / () -> GamebaseException
val makeWebSocketClientNullError: () -> GamebaseException = { GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketUtil", 999, "webSocketClient is null!") }

// [Entire Process] timeoutCall(timeoutMs, retryCall(f, delayedCall500Ms(f)))
val retryWithDelayCallInTimeout: (Long, suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse>) -> suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse> =
    { timeoutMs, f -> (delayedCall500Ms andThen retryCall.curried()(f) andThen timeoutCall.curried()(timeoutMs))(f) }
