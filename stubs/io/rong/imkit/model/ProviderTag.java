// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: marks a message provider with the
// content class it draws and how the message list lays its item out.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Shows "read" under a sent message once the other side has read it. */
    boolean showReadState() default false;

    /** Centres the item (tips) without portraits. */
    boolean centerInHorizontal() default false;

    boolean showPortrait() default true;

    boolean showSummaryWithName() default true;

    /** Shows a spinner while the message is being sent. */
    boolean showProgress() default true;

    /** Shows a warning icon when sending failed. */
    boolean showWarning() default true;

    /** Leaves the message out of the list. */
    boolean hide() default false;
}
