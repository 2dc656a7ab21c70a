package com.sysator.cicada.http

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 *  @ClassName: SerializationIgnore
 *  @Description: 序列化时根据该注解决定该字段是否被忽略,默认忽略,需要序列化的字段需要设定该注解的值为false
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializationIgnore(val value:Boolean = true)
