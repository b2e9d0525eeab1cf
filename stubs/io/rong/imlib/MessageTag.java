// Stand-in for the io.rong IM SDK (IMLib), which no registry serves: the annotation that names a message
// content type (its object name) and says whether it is stored and counted as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageTag {
    /** Neither stored nor counted (commands). */
    int NONE = 0;
    /** Stored in the conversation's message list. */
    int ISPERSISTED = 1;
    /** Counted as unread when received (use together with ISPERSISTED). */
    int ISCOUNTED = 2;

    /** The object name that identifies this content type on the wire. */
    String value();

    int flag() default NONE;
}
