/*
 * Shows a tag with the record's signature type label, purple when signatureType is exactly "seal"
 * and cyan for any other value.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.remote.SignatureRecord
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

@Composable
internal fun RowScope.SignatureTypeTag(record: SignatureRecord) {
        ZTag(
                signatureTypeLabel(record.signatureType),
                if (record.signatureType == "seal") ZTone.Purple else ZTone.Cyan,
        )
    }
