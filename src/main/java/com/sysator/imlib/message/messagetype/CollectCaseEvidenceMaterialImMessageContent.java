package com.sysator.imlib.message.messagetype;

/**
 * Evidence-collection card; its info carries the text content like a text message.
 */
public class CollectCaseEvidenceMaterialImMessageContent extends ImMessageContent<TextImMessageContent.Info> {
}
