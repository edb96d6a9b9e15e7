/*
 * Shared Compose test matchers for the to-do tests: one finds the bottom bar's tab and one checks
 * that no node contains a given text.
 */
package com.rennonex.zhiguan.todo

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule

/** The bottom bar's tab with [label] (other nodes may show the same word). */
fun ComposeTestRule.tab(label: String): SemanticsNodeInteraction =
    onNode(hasText(label) and hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

/**
 * A substring match, so it is true only when no node's text contains the string at all. Callers
 * pair it with waitUntil to wait for content to go away.
 */
fun ComposeTestRule.gone(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()

