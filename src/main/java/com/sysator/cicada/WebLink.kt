/*
 * Builds the web page addresses that the app opens in its embedded browser. Five of the builders
 * add the current access token and client logo from TokenProvider, each passed through Uri.encode,
 * so each call reads the token as it is at that moment. The last three return fixed addresses with
 * no query.
 */
package com.sysator.cicada

import android.net.Uri
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.MsgEventBean

/**
 * OCR识别页面
 */
fun ocrPreview(ocrId: String): String =
    "https://work.portal.example/ocrApp.html?id=${ocrId.replace("OCR_", "")}" +
            "&token=${Uri.encode(TokenProvider.get().accessToken, "utf-8")}" +
            "&client_logo=${Uri.encode(TokenProvider.get().clientLogo, "utf-8")}"

/**
 * Both case pages take the same query (caseId, token, state, a fixed type=a, client_logo) and
 * differ only in path. projectId and action are inserted as given, without Uri.encode.
 */
fun projectInformation(projectId: String, action: String): String =
    "https://work.portal.example/caseInfoApp.html?caseId=${projectId}" +
            "&token=${Uri.encode(TokenProvider.get().accessToken, "utf-8")}" +
            "&state=${action}" +
            "&type=a" +
            "&client_logo=${Uri.encode(TokenProvider.get().clientLogo, "utf-8")}"

fun projectInformationV2(projectId: String, action: String): String =
    "https://work.portal.example/case-info-h5/?caseId=${projectId}" +
            "&token=${Uri.encode(TokenProvider.get().accessToken, "utf-8")}" +
            "&state=${action}" +
            "&type=a" +
            "&client_logo=${Uri.encode(TokenProvider.get().clientLogo, "utf-8")}"

/**
邀请页面
 */
fun teamInviteUser(messageId: String, msgEventBean: MsgEventBean): String =
    "https://work.portal.example/member_invite.html?userID=${Uri.encode("${msgEventBean.toUser}")}&orgID=${Uri.encode("${msgEventBean.invitOrgID}")}&phone=${Uri.encode("${msgEventBean.phone}")}&msgID=${Uri.encode(messageId)}" +
            "&token=${Uri.encode(TokenProvider.get().accessToken, "utf-8")}" +
            "&client_logo=${Uri.encode(TokenProvider.get().clientLogo, "utf-8")}"

/**
 * As in the team invite link, each MsgEventBean field is placed in a string template before
 * encoding, so a null field turns into the text null rather than being left out.
 */
fun lawFirmInviteUser(msgEventBean: MsgEventBean): String =
    "https://work.portal.example/lawfirm_invite.html?userID=${Uri.encode("${msgEventBean.toUser}")}&inviteID=${Uri.encode("${msgEventBean.inviteID}")}" +
            "&token=${Uri.encode(TokenProvider.get().accessToken, "utf-8")}" +
            "&client_logo=${Uri.encode(TokenProvider.get().clientLogo, "utf-8")}"

/**
 * 功能介绍
 */
fun functionDescription(): String {
    return "https://www.portal.example/"
}

fun userAgreement(): String {
    return "https://work.portal.example/agreement.html"
}

fun userPrivacy(): String {
    return "https://work.portal.example/privacy.html"
}
