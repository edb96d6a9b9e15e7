/*
 * Shows a Compose attachment picker with three sources: a camera shot saved to a cache file, an
 * image from the gallery, or any document. Each route hands its Uri to one local upload routine.
 * That routine calls Repos.Files.upload, appends the returned address to the latest list and
 * passes the new list to onChange. The remembered upload flag, error text and pending camera file
 * and Uri are shared by the launchers, the upload coroutine and the rendering below. The camera
 * route has to store its file and Uri before it launches, because its result callback receives
 * only a success flag.
 */
package com.rennonex.zhiguan.ui.common

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import java.io.File
import kotlinx.coroutines.launch

/**
 * 附件上传组件的 Compose 封装。
 *
 * 提供相机拍照、相册选择和系统文件选择三种上传途径，上传后自动回传文件地址给调用方。
 * 支持最多 [maxCount] 个附件，上传后显示附件序号和文件名。上传过程显示加载状态并禁止重复点击。
 *
 * @param photos 当前已上传的附件地址列表。
 * @param onChange 附件列表变化回调，传入新的完整列表。
 * @param bizDomain 文件所属业务域标识。
 * @param maxCount 最大附件数量，默认 6。
 * @param onToast 操作结果提示回调（成功或失败）。
 */
@Composable
fun PhotoUploader(
    photos: List<String>,
    onChange: (List<String>) -> Unit,
    bizDomain: String = "employee",
    maxCount: Int = 6,
    onToast: (String) -> Unit = {}
) {
    // Every upload path sends its result through onChange, so the caller owns the list and
    // this composable never edits photos itself.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read when an upload ends, so an attachment removed meanwhile stays removed.
    val currentPhotos by rememberUpdatedState(photos)
    // Set before the coroutine starts and cleared in finally, so it resets after success, a blank
    // address or an exception. While it is true every button is disabled, which keeps uploads to
    // one at a time.
    var uploading by remember { mutableStateOf(false) }
    var errorText by remember { mutableStateOf("") }
    // Held across the camera activity, because the TakePicture result reports only a Boolean; the
    // callback and the upload routine both read these and then clear them.
    var pendingCameraFile by remember { mutableStateOf<File?>(null) }
    var pendingCameraUri by remember { mutableStateOf<Uri?>(null) }

    // Clears any earlier error first, so a message stays on screen only until the next attempt
    // starts.
    fun upload(uri: Uri) {
        uploading = true
        errorText = ""
        scope.launch {
            try {
                val record = Repos.Files.upload(context, uri, bizDomain)
                // Prefers fileUrl and falls back to id. If both are null or blank, the list is
                // left unchanged and only the error text is shown.
                val fileId = record.fileUrl ?: record.id
                if (!fileId.isNullOrBlank()) {
                    // Appends to the list as it is when the upload ends, then caps it. For
                    // example, with maxCount 6 and six entries already present, the seventh is cut
                    // by take and the new file is dropped, although the toast still appears.
                    onChange((currentPhotos + fileId).take(maxCount))
                    onToast("照片已上传")
                } else {
                    errorText = "上传成功但未返回文件地址"
                }
            } catch (error: Exception) {
                // Any Exception from the repository call ends here; the shown text comes from
                // friendlyMessage rather than from the raw message.
                errorText = error.friendlyMessage("文件上传")
            } finally {
                uploading = false
                // Runs after the awaited upload, whether it succeeded or failed, so a camera temp
                // file does not stay in the cache. For gallery and file picks the pending file is
                // normally null, so this does nothing.
                pendingCameraFile?.delete()
                pendingCameraFile = null
                pendingCameraUri = null
            }
        }
    }

    // On success with a stored Uri the shot is uploaded. On cancel or failure the cache file is
    // deleted and the pending state is cleared, and no upload happens.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = pendingCameraUri
        if (success && uri != null) {
            upload(uri)
        } else {
            pendingCameraFile?.delete()
            pendingCameraFile = null
            pendingCameraUri = null
        }
    }
    // A null Uri means the user backed out of the picker, so nothing changes.
    val pickImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) upload(uri)
    }
    val pickFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) upload(uri)
    }

    // A failure here, such as a Uri the provider refuses or no camera app, is reported through
    // onToast rather than thrown.
    fun openCamera() {
        runCatching {
            // mkdirs creates the cache subfolder on first use and is a no-op afterwards. The
            // millisecond timestamp in the name keeps successive shots in separate files.
            val dir = File(context.cacheDir, "photos").apply { mkdirs() }
            val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // Stored before launch, since the result callback only has these to find the photo.
            pendingCameraFile = file
            pendingCameraUri = uri
            takePhotoLauncher.launch(uri)
        }.onFailure { error ->
            onToast(error.message ?: "无法打开相机")
        }
    }

    Column {
        if (photos.isNotEmpty()) {
            // The count header and the rows appear only when at least one attachment exists.
            Text("已上传 ${photos.size} 个附件", color = ZMut, style = TCap)
            Spacer(Modifier.height(8.dp))
            photos.forEachIndexed { index, fileId ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFF7F8FB))
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("附件 ${index + 1}", color = ZInk2, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(8.dp))
                    // Shows only the last path segment, cut to 22 characters; for example
                    // "a/b/receipt.jpg" becomes "receipt.jpg". weight(1f) lets the name fill the
                    // free width and pushes the remove link to the row's end.
                    Text(fileId.substringAfterLast('/').take(22), modifier = Modifier.weight(1f), color = ZMut, fontSize = 11.sp)
                    // Removal filters by index, not by value, so when the same address appears
                    // twice only the clicked row is dropped. The result goes to onChange instead
                    // of changing local state.
                    Text(
                        "移除",
                        color = ZDanger,
                        fontSize = 11.5.sp,
                        modifier = Modifier
                            .clickable { onChange(photos.filterIndexed { i, _ -> i != index }) }
                            .padding(4.dp)
                    )
                }
                Spacer(Modifier.height(6.dp))
            }
            Spacer(Modifier.height(4.dp))
        }
        // All three buttons share one enabled flag. It is false while an upload runs or once
        // photos.size reaches maxCount, for example 6 of 6.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 拍照、相册和文件三个入口并列。
            val enabled = !uploading && photos.size < maxCount
            // Each outer Box gets weight(1f), so the row splits into three equal columns.
            Box(Modifier.weight(1f)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .clickable(enabled = enabled) { openCamera() },
                    contentAlignment = Alignment.Center
                ) {
                    // Only the camera label changes to the uploading text. The gallery and file
                    // labels just turn to the faint colour.
                    Text(
                        if (uploading) "上传中…" else "拍照",
                        color = if (enabled) ZPurple else ZFaint,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Box(Modifier.weight(1f)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .clickable(enabled = enabled) { pickImageLauncher.launch("image/*") },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "相册",
                        color = if (enabled) ZInk2 else ZFaint,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Box(Modifier.weight(1f)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .clickable(enabled = enabled) { pickFileLauncher.launch(arrayOf("*/*")) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "文件",
                        color = if (enabled) ZInk2 else ZFaint,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        // Removing an attachment does not clear the error, so the message and the retry hint stay
        // until the next upload begins.
        if (errorText.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                errorText,
                color = ZDanger,
                fontSize = 11.5.sp,
                lineHeight = 16.sp
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "附件未上传成功，可先保存表单其他信息，稍后重试。",
                color = ZFaint,
                fontSize = 10.5.sp
            )
        }
    }
}
