/*
 * Draws the sample-receiving screen: a top bar with back navigation, then a scrolling area that
 * shows either a result card or the receiving form, depending on `received`. Every value comes in
 * as a MutableState holder owned by the caller. The section objects built here get those same
 * holders, so form edits land in the state that submitReceive later reads. Content is an extension
 * on ColumnScope and must run inside a Column, because the scroll area uses weight.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZFaint
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to the caller's state holders and the list of types, and keeps no state of
 * its own. A fresh instance therefore shares every value with the screen that created it.
 */
internal class SampleReceiveScreenContent(
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val received: MutableState<Boolean>,
    private val sampleName: MutableState<String>,
    private val acceptedNo: MutableState<String>,
    private val quantity: MutableState<String>,
    private val testItems: MutableState<String>,
    private val photos: MutableState<List<String>>,
    private val commissions: MutableState<List<Pair<String, String>>>,
    private val loadingCommissions: MutableState<Boolean>,
    private val commissionsError: MutableState<String>,
    private val types: List<Pair<String, String>>,
    private val commissionLabel: MutableState<String>,
    private val showCommissionPicker: MutableState<Boolean>,
    private val sampleType: MutableState<String>,
    private val unit: MutableState<String>,
    private val testStandards: MutableState<String>,
    private val location: MutableState<String>,
    private val storageCondition: MutableState<String>,
    private val toast: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val commissionId: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content() {
        // Back calls popBackStack on the injected controller, leaving the screen regardless of
        // whether a submit is busy.
        ZTopBar(
            title = "\u6837\u54c1\u63a5\u6536",
            onBack = {
                nav.popBackStack()
            },
            subtitle = "\u767b\u8bb0\u5e76\u786e\u8ba4\u6536\u6837"
        )
        // weight(1f) gives this column the height left below the top bar, so only the body
        // scrolls. rememberScrollState keeps the scroll offset across recompositions.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
        ) {
            Spacer(modifier = Modifier.height(12.dp))
            // Reading received.value here makes this branch recompose whenever any holder of that
            // state changes it. The screen then swaps between the result card and the form.
            if (received.value) {
                ZCard(
                    padding = 18.dp,
                    content = @Composable {
                        // The wrapper is rebuilt on every recomposition, which is cheap because it
                        // only stores references. Its invoke runs with the wrapper as receiver.
                        with(SampleReceiveContent(
                            nav = nav,
                            sampleName = sampleName,
                            acceptedNo = acceptedNo,
                            received = received,
                            quantity = quantity,
                            testItems = testItems,
                            photos = photos
                        )) { invoke() }
                    }
                )
                Spacer(modifier = Modifier.height(20.dp))
            } else {
                // No open commission to attach the sample to: show the load error or a default hint
                if (commissions.value.isEmpty() && !loadingCommissions.value) {
                    // A blank error, whether empty or whitespace only, selects the fixed hint
                    // text. Otherwise the stored error text is shown as is.
                    val error = commissionsError.value
                    ZBanner(
                        text = if (error.isBlank()) "\u5f53\u524d\u6ca1\u6709\u5f85\u6536\u6837\u7684\u59d4\u6258\u5355\uff08\u6536\u6837\u5fc5\u987b\u6302\u5728\u59d4\u6258\u5355\u4e0b\uff09\uff0c\u8bf7\u5148\u5728\u5e73\u53f0\u53d7\u7406\u59d4\u6258\u540e\u518d\u6536\u6837\u3002" else error,
                        tone = ZTone.Orange
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                ZCard(
                    padding = 16.dp,
                    content = @Composable {
                        with(SampleReceiveFormColumn(
                            types = types,
                            commissionLabel = commissionLabel,
                            loadingCommissions = loadingCommissions,
                            commissions = commissions,
                            showCommissionPicker = showCommissionPicker,
                            sampleName = sampleName,
                            sampleType = sampleType,
                            quantity = quantity,
                            unit = unit
                        )) { invoke() }
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                ZCard(
                    padding = 16.dp,
                    content = @Composable {
                        // The section object is built and then called directly with `this`, the
                        // receiver in scope inside the card's content lambda.
                        SampleReceiveFieldsSection(
                            testItems = testItems,
                            testStandards = testStandards,
                            location = location,
                            storageCondition = storageCondition
                        )(this)
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                ZCard(
                    padding = 16.dp,
                    content = @Composable {
                        // The photo section gets the toast holder as well as the photos, so it can
                        // post messages through the same state the submit path uses.
                        SamplePhotosSection(
                            photos = photos,
                            toast = toast
                        )(this)
                    }
                )
                Spacer(modifier = Modifier.height(18.dp))
                val loading = busy.value
                // Submit is allowed only when no request is running and at least one commission is
                // loaded. With busy=false and 2 commissions the button is enabled; with busy=true
                // it is disabled and shows loading.
                val enabled = !busy.value
                        && commissions.value.isNotEmpty()
                // The holders themselves are passed, not their current values. submitReceive can
                // therefore read the field values as they stand at click time and update busy,
                // toast, acceptedNo or received afterwards.
                val onSubmit: () -> Unit =
                    {
                        submitReceive(
                            scope = scope,
                            commissionId = commissionId,
                            toast = toast,
                            sampleName = sampleName,
                            busy = busy,
                            sampleType = sampleType,
                            quantity = quantity,
                            unit = unit,
                            testItems = testItems,
                            testStandards = testStandards,
                            location = location,
                            storageCondition = storageCondition,
                            photos = photos,
                            acceptedNo = acceptedNo,
                            received = received
                        )
                    }
                ZPrimaryButton(
                    text = "确认收样",
                    enabled = enabled,
                    loading = loading,
                    onClick = onSubmit
                )
                Spacer(modifier = Modifier.height(10.dp))
                // The fixed caption under the button is shown only in the form branch, not after
                // receiving.
                Text(
                    text = "\u63d0\u4ea4\u540e\u6837\u54c1\u8fdb\u5165\u5f85\u5236\u5907\u72b6\u6001\uff0c\u53ef\u5728\u300c\u626b\u7801\u8ffd\u6eaf\u300d\u6309\u7f16\u53f7\u67e5\u8be2\u6d41\u8f6c\u8bb0\u5f55\u3002",
                    color = ZFaint,
                    lineHeight = 16.sp,
                    style = TCap
                )
                // The bottom spacer keeps the caption clear of the scroll edge when scrolled fully
                // down.
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}
