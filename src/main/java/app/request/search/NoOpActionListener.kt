package app.request.search

import e.g.a.a.g.callback.ActionListener

/**
 * 아무 동작도 하지 않는 무연산(no-op) 액션 리스너 구현.
 */
internal class NoOpActionListener : ActionListener {

    /**
     * Ignores every action and position for callers that require a listener.
     */
    override fun performAction(action: String, groupPosition: Int) {
        // no-op
    }
}
