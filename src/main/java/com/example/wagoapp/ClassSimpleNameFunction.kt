/*
 * Function value that maps a Class to its simpleName as a CharSequence.
 */
package com.example.wagoapp

// 辅助函数：获取类的简单名称
internal object ClassSimpleNameFunction : (Class<*>) -> CharSequence {
    override fun invoke(cls: Class<*>): CharSequence = cls.simpleName
}
