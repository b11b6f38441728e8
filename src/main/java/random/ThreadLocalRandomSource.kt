/*
 * Each delegate() call fetches the Random currently held by threadLocal.
 */
package random

internal class ThreadLocalRandomSource : RandomBase() {
    private val threadLocal = RandomThreadLocal()

    override fun delegate(): java.util.Random = threadLocal.get()
}
