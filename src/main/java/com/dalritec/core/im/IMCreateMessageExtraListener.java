package com.dalritec.core.im;

import io.rong.imlib.model.Message;

/**
 * Gives the extra (JSON) that IM puts on a message before it is sent; empty for none.
 */
public interface IMCreateMessageExtraListener {
    String onCreateIMMessageExtra(Message message);
}
