/*
 * A key function that returns null for every item.
 */
package com.rennonex.zhiguan.ui.todo

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
