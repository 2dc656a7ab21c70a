/*
 * Converts a raw input of type T into an ImMessage.
 */
package com.sysator.imlib.parser;

import com.sysator.imlib.message.ImMessage;

/**
 * IM消息解析器
 */

public interface ImParser<T> {
    ImMessage parser(T t);
}
