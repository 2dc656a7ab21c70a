/*
 * Glide helpers for member avatars and file icons. The public avatar overloads derive a color
 * index from the last digit of the member id and choose a model string and placeholder text from
 * the member's state. They then hand these to a private loader that requests a circle-cropped
 * image into IconFontTextViewTarget. When no real avatar URL exists, the model is a non-http
 * string, and on a failed load the target draws its text-on-oval placeholder. File icons show a
 * deleted icon, a rounded thumbnail, or a drawable looked up by icon code.
 */
package com.sysator.cicada.utils.glide

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.MemberBeanChildren
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * @description 加载用户头像
 */
fun loadAvatar(target: IconFontTextView, memberBean: MemberBeanChildren, useCache: Boolean = true) {
    memberBean.id?.takeIf { it.isNotEmpty() }?.apply {
        try {
            // Only the last character is parsed. For id "1027" the digit is 7, so colorFlag
            // becomes 2. A non-digit lands in the catch and leaves colorFlag unchanged.
            val id = substring(lastIndex, length).toInt()
            memberBean.colorFlag = id % 5
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // Departed members get a fixed prefix plus the id. Members with an empty or default image URL
    // use the bare id. Each case therefore gets its own model and cache entry.
    val key = if (!memberBean.workForce) {
        "离职${memberBean.id}"
    } else {
        if (memberBean.imageUrl.isNullOrEmpty() || memberBean.imageUrl?.contains("https://avatar-store.example/SaaS2017041914184771624.png") == true || memberBean.imageUrl?.contains("https://static.avatar-cdn.example/other/default_head.png") == true) {
            memberBean.id
        } else {
            memberBean.imageUrl
        }
    }
    loadAvatar(
            target = target,
            avatar = key,
            placeText = if (memberBean.workForce) memberBean.name else "离职",
            placeColor = if (!memberBean.workForce) 6 else memberBean.colorFlag,
            useCache = useCache
    )
}

fun loadAvatar(target: IconFontTextView, memberBean: MemberBean, useCache: Boolean = true) {
    // Same last-digit rule. An empty id throws inside the try and is caught, keeping the previous
    // colorFlag.
    memberBean.id?.apply {
        try {
            val id = substring(lastIndex, length).toInt()
            memberBean.colorFlag = id % 5
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    val key = if (!memberBean.workForce) {
        "离职${memberBean.id}"
    } else {
        if (memberBean.isCoWork) {
            "合作${memberBean.id}"
        } else if (memberBean.avatar.isNullOrEmpty() || memberBean.avatar?.contains("https://avatar-store.example/SaaS2017041914184771624.png") == true || memberBean.avatar?.contains("https://static.avatar-cdn.example/other/default_head.png") == true) {
            memberBean.id
        } else {
            memberBean.avatar
        }
    }
    loadAvatar(
            target = target,
            avatar = key,
            placeText = if (!memberBean.workForce) "离职" else if (memberBean.isCoWork) "合作" else memberBean.username,
            placeColor = if (!memberBean.workForce) 6 else if (memberBean.isCoWork) 5 else memberBean.colorFlag,
            useCache = useCache
    )
}

/**
 * A separate JVM name keeps this extension from clashing with the top-level overload, which
 * compiles to the same parameter list.
 */
@JvmName("loadAvatarInto")
fun IconFontTextView.loadAvatar(memberBean: MemberBean, useCache: Boolean = true) = loadAvatar(this, memberBean, useCache)

@JvmName("loadAvatarInto")
fun IconFontTextView.loadAvatar(memberBean: MemberBeanChildren, useCache: Boolean = true) = loadAvatar(this, memberBean, useCache)

private fun loadAvatar(target: IconFontTextView, avatar: String?, placeText: String?, placeColor: Int, useCache: Boolean) {
    val options = RequestOptions().circleCrop()
            .placeholder(R.drawable.icon_circle_place_holder)
            .error(R.drawable.icon_avatar_default_76)
    if (!useCache) {
        options.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
    }
    // Cancels any earlier request on this view before a non-http model is loaded.
    if (!avatar.isNullOrEmpty() && !avatar.startsWith("http")) {
        Glide.with(target).clear(target)
    }
    // Empty or default URLs become a key built from the view's hashCode, the text and the color,
    // such as "12345-Alice-2". The model therefore differs per view, text and color.
    val loadAvatar = if (avatar.isNullOrEmpty() || avatar.contains("https://avatar-store.example/SaaS2017041914184771624.png") || avatar.contains("https://static.avatar-cdn.example/other/default_head.png")) {
        "${target.hashCode()}-$placeText-$placeColor"
    } else {
        avatar
    }
    Glide.with(target).load(loadAvatar)
            .apply(options)
            .into(IconFontTextViewTarget(target, placeText ?: "", placeColor))
}

fun loadFileIcon(target: ImageView, fileBean: FileBean) {
    if (fileBean.deleteStatus == 1) {
        target.setImageResource(R.drawable.ic_file_delete)
    } else {
        // Icon code "2000" loads the thumbnail URL with an image-loading placeholder.
        if (fileBean.icon == "2000") {
            loadFileIcon(target, fileBean.thumbnail, R.drawable.icon_file_image_loading, R.drawable.ic_file_2000)
        } else {
            // Other codes map to a drawable of the same name, for example "2003" to ic_file_2003.
            // getIdentifier returns 0 when no such drawable exists, which falls back to
            // ic_file_2009.
            val id = target.context.resources.getIdentifier("ic_file_${fileBean.icon}", "drawable", target.context.packageName)
            target.setImageResource(if (id > 0) id else R.drawable.ic_file_2009)
        }
    }
}

fun loadFileIcon(target: ImageView, url: String, placeHolder: Int, error: Int) {
    // Center-crops first, then rounds the corners by 5 dp converted to pixels.
    Glide.with(target).load(url)
            .apply(
                    RequestOptions()
                            .error(error)
                            .placeholder(placeHolder)
                            .transforms(CenterCrop(), RoundedCorners(WindowUtils.dip2Px(5F)))
            )
            .into(target)
}

/**
 * Renamed on the JVM for the same clash with the top-level loadFileIcon overloads.
 */
@JvmName("loadFileIconExt")
fun ImageView.loadFileIcon(fileBean: FileBean) = loadFileIcon(this, fileBean)

@JvmName("loadFileIconExt")
fun ImageView.loadFileIcon(url: String, placeHolder: Int, error: Int) = loadFileIcon(this, url, placeHolder, error)
