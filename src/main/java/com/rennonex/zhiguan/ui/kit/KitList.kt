/*
 * Provides stateless Compose building blocks for list-style screens: plain and settings rows, a
 * stat strip, a timeline, glyph tiles, quick entries, an avatar and a progress bar. Each one takes
 * plain values or slot lambdas and keeps no state, so callers own all data and click handling.
 * They share the theme's colors and text styles. Some reuse each other; for example, the quick
 * entry draws its icon through the glyph tile. Most text that could run long is capped with
 * maxLines, so rows keep a steady shape whatever the content length.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.ui.theme.GradAvatar
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZCard
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZFieldBg
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZLine
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft

/**
 * 列表行：可选前导内容 + 标题 / 副标题 + 尾部内容（在行内排布）；给了 [onClick] 时整行可点。
 */
@Composable
fun ZListRow(
    title: String,
    subtitle: String = "",
    trailing: (@Composable RowScope.() -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // The clickable modifier comes before padding, so the ripple and touch area include the 12dp
    // vertical padding. A null onClick adds an empty Modifier instead, which leaves the row inert
    // and without click semantics.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 10dp gap is added only together with a leading slot, so a row without one starts its
        // title flush at the left edge.
        if (leading != null) {
            leading()
            Spacer(Modifier.width(10.dp))
        }
        // Weight 1f makes the text column take all width left over after leading and trailing.
        // This pushes trailing content to the right end and lets the title ellipsize instead of
        // squeezing trailing.
        Column(Modifier.weight(1f)) {
            Text(title, style = TBodyStrong, color = ZInk, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // isNotBlank skips whitespace-only subtitles as well as the empty default, so a
            // subtitle of " " gives a one-line row without the 2dp gap.
            if (subtitle.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, style = TSmall, color = ZMut, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        // Trailing runs in RowScope, so the caller may apply weight or vertical alignment inside
        // it.
        if (trailing != null) {
            Spacer(Modifier.width(10.dp))
            trailing()
        }
    }
}

/** 设置行：紫色图标块 + 标题 / 说明（空串不显示）+ ›。 */
@Composable
fun ZSettingRow(icon: ImageVector, title: String, sub: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 34dp rounded tile around an 18dp icon leaves 8dp of soft purple on each side.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(ZPurpleSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = ZPurple, modifier = Modifier.size(18.dp))
        }
        Spacer(Modifier.width(12.dp))
        // Unlike ZListRow, the title here has no line cap, while the description is limited to one
        // line with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(title, style = TBodyStrong, color = ZInk)
            if (sub.isNotBlank()) Text(sub, style = TSmall, color = ZMut, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The chevron is auto-mirrored, so it flips to point the other way in right-to-left
        // layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = ZFaint)
    }
}

/** 统计条：每项为 (数值, 说明, 数值颜色)，等分一行。 */
@Composable
fun ZStatStrip(items: List<Triple<String, String, Color>>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(ZCard)
            .border(1.dp, ZLine, RoundedCornerShape(16.dp))
            .padding(vertical = 14.dp),
    ) {
        // Each item gets weight 1f, so columns split the width evenly; three items take a third
        // each, whatever their text length. An empty list draws only the bordered card with its
        // vertical padding.
        items.forEach { (value, label, color) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                Spacer(Modifier.height(2.dp))
                Text(label, style = TSmall, color = ZMut, maxLines = 1)
            }
        }
    }
}

/** 时间线：已完成节点为紫色实心点，未完成为灰色空心点，节点间以竖线相连。 */
@Composable
fun ZTimeline(items: List<TimelineStep>) {
    Column(Modifier.fillMaxWidth()) {
        items.forEachIndexed { index, step ->
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                Column(Modifier.width(18.dp).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The 4dp top spacer moves the 10dp dot down so it sits level with the title's
                    // first line.
                    Spacer(Modifier.height(4.dp))
                    // Done steps get a purple fill and border. Pending ones get a white fill with
                    // a faint border, which reads as a hollow ring.
                    Box(
                        Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(if (step.done) ZPurple else Color.White)
                            .border(2.dp, if (step.done) ZPurple else ZFaint, CircleShape),
                    )
                    // The connector is skipped on the last item, so three steps draw two lines.
                    // Weight 1f fills the height left under the dot, including the text column's
                    // 14dp bottom padding, so the line runs to the next row.
                    if (index < items.lastIndex) {
                        Box(Modifier.width(2.dp).weight(1f).background(ZLine))
                    }
                }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f).padding(bottom = 14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The title takes the remaining width so the time stays at the right edge;
                        // a blank time is left out.
                        Text(step.title, style = TBodyStrong, color = if (step.done) ZInk else ZMut, modifier = Modifier.weight(1f))
                        if (step.time.isNotBlank()) Text(step.time, style = TCap, color = ZMut)
                    }
                    if (step.sub.isNotBlank()) {
                        Spacer(Modifier.height(2.dp))
                        Text(step.sub, style = TSmall, color = ZInk2)
                    }
                }
            }
        }
    }
}

/** 字符图块：色调浅底上的单个字符。 */
@Composable
fun ZGlyphTile(glyph: String, tone: ZTone, size: Dp = 44.dp) {
    // Corner radius and font size both scale with size: at the default 44dp the radius is 13.2dp
    // and the glyph is 17.6sp.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.3f))
            .background(tone.soft),
        contentAlignment = Alignment.Center,
    ) {
        // size.value is the raw dp number reused as sp, so the glyph also scales with the user's
        // font setting while the tile does not.
        Text(glyph, color = tone.fg, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
    }
}

/** 快捷入口：字符图块 + 下方文字，整块可点。 */
@Composable
fun ZQuickEntry(glyph: String, label: String, tone: ZTone, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so any width or weight it sets bounds the tap area. Clip
    // comes before clickable, so the ripple stays inside the 12dp rounded shape.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ZGlyphTile(glyph, tone)
        Spacer(Modifier.height(6.dp))
        Text(label, style = TSmall, color = ZInk2, maxLines = 1)
    }
}

/** 头像：渐变圆底 + 姓名首字。 */
@Composable
fun ZAvatar(name: String, size: Dp = 40.dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(Brush.linearGradient(GradAvatar)),
        contentAlignment = Alignment.Center,
    ) {
        // trim drops leading spaces before take(1), so " Li" shows "L". A blank name yields empty
        // text and leaves only the gradient circle. At the default 40dp the letter is 16sp.
        Text(name.trim().take(1), color = Color.White, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
    }
}

/** 进度条：[progress] 取 0..1，超出部分按端点计。 */
@Composable
fun ZProgress(progress: Float, color: Color = ZPurple) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(ZFieldBg),
    ) {
        // coerceIn clamps out-of-range input, so -0.2 draws no fill and 1.5 draws a full bar.
        // fillMaxWidth then takes that fraction of the outer track's width.
        Box(
            Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .fillMaxHeight()
                .clip(RoundedCornerShape(3.dp))
                .background(color),
        )
    }
}
