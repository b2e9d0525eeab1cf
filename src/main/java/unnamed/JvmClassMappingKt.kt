/*
 * Maps a KClass to its boxed Java class: a primitive class is matched by name and swapped for its
 * wrapper type, and any other class is returned unchanged.
 */
package unnamed

@Suppress("UNCHECKED_CAST")
val <T> KClass<T>.javaObjectType: Class<T>
    /**
     * The cast to ClassHolder fails with ClassCastException for any KClass that does not implement
     * it.
     */
    @JvmName("getJavaObjectType")
    get() = (this as ClassHolder).heldClass().let { if (it.isPrimitive) when (it.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> java.lang.Void::class.java
        else -> it
    } else it } as Class<T>

fun <T> Class<T>.getKotlinClass(): KClass<T> = Reflection.b(this)
