/*
 * Declares an empty class with no fields, so instances carry only their type.
 */
package com.sysator.cicada.cooperate.entity

class FileUploadLayoutEvent
